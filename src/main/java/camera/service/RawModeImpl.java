/*
 * Passes RAW mode changes on to listeners. The class is itself a mode-changed callback, and each
 * status it receives goes to every callback registered through addStateCallback, in registration
 * order.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.RawService;

import java.util.concurrent.CopyOnWriteArrayList;

public final class RawModeImpl extends RawService.RawModeChangedCallback implements RawService {

    private CopyOnWriteArrayList<RawService.RawModeChangedCallback> callbacks
            = new CopyOnWriteArrayList<>();

    @Override
    public final void onRawModeChanged(RawMode curStatus) {
        for (RawService.RawModeChangedCallback callback : callbacks) {
            callback.onRawModeChanged(curStatus);
        }
    }

    @Override
    public final void addStateCallback(RawService.RawModeChangedCallback callback) {
        // Duplicate registrations are ignored, so a listener gets each change once.
        if (callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
    }

    @Override
    public final void removeStateCallback(RawService.RawModeChangedCallback callback) {
        callbacks.remove(callback);
    }

}
