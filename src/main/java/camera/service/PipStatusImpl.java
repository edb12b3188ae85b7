/*
 * Broadcasts picture-in-picture open, close and click events. The class is itself a status
 * callback, and each event it receives is repeated to every registered callback in registration
 * order.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.PipService;

import java.util.concurrent.CopyOnWriteArrayList;

public final class PipStatusImpl extends PipService.PipStatusChangedCallback implements PipService {

    /**
     * Dispatch walks a snapshot of this copy-on-write list, so changes a callback makes during an
     * event take effect from the next event.
     */
    private CopyOnWriteArrayList<PipService.PipStatusChangedCallback> callbacks = new CopyOnWriteArrayList<>();

    @Override
    public final void onPipOpen() {
        for (PipService.PipStatusChangedCallback callback : callbacks) {
            callback.onPipOpen();
        }
    }

    @Override
    public final void onPipClosed() {
        for (PipService.PipStatusChangedCallback callback : callbacks) {
            callback.onPipClosed();
        }

    }

    @Override
    public final void onPipClick() {
        for (PipService.PipStatusChangedCallback callback : callbacks) {
            callback.onPipClick();
        }
    }

    @Override
    public final void addPipStatusChangedCallback(PipService.PipStatusChangedCallback callback) {
        // A callback that is already registered is not added again.
        if (callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
    }

    @Override
    public final void removePipStatusChangedCallback(PipService.PipStatusChangedCallback callback) {
        callbacks.remove(callback);
    }
}
