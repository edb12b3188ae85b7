/*
 * A single Consumer class that stands for several callbacks, picking by kind which static method
 * receives the stored target and the accepted value. Kind 0 stops the switch stream for a device
 * service, kind 1 resets the selected device info to local using a string, and any other kind sets
 * a Hitop id on a TemplateInfo. Target and argument must match the types that kind expects, or the
 * casts throw ClassCastException.
 */
package com.huawei.camera.controller.hm;

import com.huawei.camera2.shared.story.template.TemplateInfo;
import com.huawei.camera2.shared.story.template.TemplateManager;
import com.huawei.dmsdpsdk.DMSDPDeviceService;

import java.util.function.Consumer;

public final class ServiceCallbackDispatcher implements Consumer{
    public final int kind;
    public final Object target;

    public ServiceCallbackDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        int kind = this.kind;
        Object t = this.target;
        // Any value other than 0 and 1 takes the default branch, so a wrong kind silently routes
        // to TemplateManager.
        switch (kind) {
            case 0:
                HmCameraControllerService.stopSwitchStreamForService((HmCameraControllerService) t, (DMSDPDeviceService) obj);
                return;
            case 1:
                HmCameraControllerService.resetSelectedDeviceInfoToLocal((HmCameraControllerService) t, (String) obj);
                return;
            default:
                TemplateManager.setHitopId((TemplateInfo) t, (String) obj);
                return;
        }
    }

}
