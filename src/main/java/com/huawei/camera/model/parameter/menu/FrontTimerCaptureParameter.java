/*
 * Timer capture parameter that drops its device support list under remote control. When the
 * activity reports remote control, queryCapability sets mDeviceSupports to null instead of
 * querying the camera; otherwise the inherited query runs.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.controller.ActivityBase;
import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;

public class FrontTimerCaptureParameter extends TimerCaptureParameter {

    public FrontTimerCaptureParameter(CameraContext context) {
        super(context);
    }

    @Override
    public void queryCapability(ICamera camera) {
        ActivityBase activity = (ActivityBase) mCameraContext.getActivity();
        if (activity.isRemoteControl()) {
            mDeviceSupports = null;
        } else {
            super.queryCapability(camera);
        }
    }
}
