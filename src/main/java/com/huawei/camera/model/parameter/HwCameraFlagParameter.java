package com.huawei.camera.model.parameter;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;

/**
 * Whenever this parameter is applied to the camera, the flag is set to on.
 */
public class HwCameraFlagParameter extends AbstractParameter<String> implements
        DeviceOperation {

    public HwCameraFlagParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    /**
     * Always sends "on" and ignores the stored string value.
     */
    @Override
    public void apply(ICamera camera) {
        camera.setHwCameraFlag("on");
    }

    /**
     * Has no capability to query.
     */
    @Override
    public void queryCapability(ICamera camera) {
    }
}
