/*
 * Relays flash mode changes, given as a string, to every registered FlashModeChangedCallback in
 * registration order; the class is both the service and a callback.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.FlashService;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Flash broadcaster
 */
public final class FlashModeBroadcaster extends FlashService.FlashModeChangedCallback implements FlashService {
    /**
     * Has no access modifier, so other classes in camera.service can reach the list directly.
     */
    CopyOnWriteArrayList<FlashModeChangedCallback> callbacks = new CopyOnWriteArrayList<>();

    @Override
    public void addStateCallback(FlashModeChangedCallback callback) {
        // A callback that is already registered is not added a second time.
        if (callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
    }

    @Override
    public void removeStateCallback(FlashModeChangedCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onFlashModeChanged(String flashMode) {
        for (FlashModeChangedCallback callback : callbacks) {
            callback.onFlashModeChanged(flashMode);
        }
    }
}
