/*
 * Relays wide-aperture switch requests to every registered SwitchWideApertureCallback in
 * registration order; the class is both the service and a callback.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.SwitchWideApertureService;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Broadcast implementation of switch wide aperture
 */
public final class SwitchWideApertureBroadcaster extends SwitchWideApertureService.SwitchWideApertureCallback implements SwitchWideApertureService {
    private CopyOnWriteArrayList<SwitchWideApertureCallback> callbacks = new CopyOnWriteArrayList<>();

    @Override
    public void addSwitchWideApertureCallback(SwitchWideApertureCallback callback) {
        // Returns early for a callback that is already registered, so it is not triggered twice
        // per request.
        if (callbacks.contains(callback)) {
            return;
        }

        callbacks.add(callback);
    }

    @Override
    public void removeSwitchWideApertureCallback(SwitchWideApertureCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void switchWideAperture() {
        // Iteration uses a snapshot, so a callback may unregister itself during the switch without
        // breaking the loop.
        for (SwitchWideApertureCallback callback : callbacks) {
            callback.switchWideAperture();
        }
    }
}
