/*
 * Timer capture setting that drops its supported values while the activity is under remote
 * control, and otherwise uses TimerCaptureParameter's capability query.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.controller.ActivityBase;
import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;

public class BackTimerCaptureParameter extends TimerCaptureParameter{

    public BackTimerCaptureParameter(CameraContext cameraContext) {
        super(cameraContext);

    }

    @Override
    public void queryCapability(ICamera camera) {
        // The context's activity must be an ActivityBase, or this cast throws.
        ActivityBase activity = (ActivityBase) mCameraContext.getActivity();
        if (activity.isRemoteControl()) {
            mDeviceSupports = null;
        } else {
            super.queryCapability(camera);
        }
    }

}
