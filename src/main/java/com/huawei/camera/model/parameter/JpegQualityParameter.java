/*
 * Reads a JPEG quality for the current camera id during capability query and pushes it to the
 * camera on apply. Nothing is sent while the value is null.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.util.CustomConfigurationUtil;

/**
 * This {@link Parameter} indicates which quality of jpeg it sets.
 *
 */
public class JpegQualityParameter extends AbstractParameter<Integer> implements
        DeviceOperation {

    public JpegQualityParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera camera) {
        // Skips the call when no quality was found, so the device is left unchanged.
        if (mValue != null) {
            camera.setJpegQuality(mValue);
        }
    }

    @Override
    public void queryCapability(ICamera camera) {
        // Overwrites any value set earlier, so call this before apply for the active camera.
        mValue = CustomConfigurationUtil.getJpegQuality(camera.getCameraId());
    }
}
