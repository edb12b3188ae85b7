/*
 * Timer capture values for remote control. The device's timer values are offered only while the
 * activity reports remote control. Otherwise mDeviceSupports is set to null, leaving no supported
 * values.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.controller.ActivityBase;
import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;

public class RemoteFrontTimerCaptureParameter extends TimerCaptureParameter
{

    public RemoteFrontTimerCaptureParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void queryCapability(ICamera device) {
        // The activity must be an ActivityBase, or this cast throws ClassCastException.
        if (!((ActivityBase) mCameraContext.getActivity()).isRemoteControl()) {
            mDeviceSupports = null;
        }
        else {
          super.queryCapability(device);
        }
    }

}
