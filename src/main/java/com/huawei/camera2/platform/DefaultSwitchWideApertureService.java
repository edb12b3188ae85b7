/*
 * Relays a wide-aperture switch request to every registered SwitchWideApertureCallback. The
 * service extends that callback, so calling switchWideAperture on it invokes the same method on
 * each listener in registration order.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.SwitchWideApertureService;
import com.huawei.camera2.api.platform.service.SwitchWideApertureService.SwitchWideApertureCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * switch wide aperture callback service
 *
 */
public class DefaultSwitchWideApertureService extends SwitchWideApertureCallback implements SwitchWideApertureService {
    private List<SwitchWideApertureCallback> callbackList = new CopyOnWriteArrayList<>();

    @Override
    public void addSwitchWideApertureCallback(SwitchWideApertureCallback callback) {
        // An equal callback already present is skipped, so each one runs once per switch.
        if (callbackList.contains(callback)) {
            return;
        }
        callbackList.add(callback);
    }

    @Override
    public void removeSwitchWideApertureCallback(SwitchWideApertureCallback callback) {
        callbackList.remove(callback);
    }

    @Override
    public void switchWideAperture() {
        for (SwitchWideApertureCallback listener : callbackList) {
            listener.switchWideAperture();
        }
    }
}
