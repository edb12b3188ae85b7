/*
 * Sends the metering-mode menu value to the device, with the supported list taken as-is from the
 * device capability query.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.List;

public class MeteringModeParameter extends AbstractMenuParameter implements DeviceOperation {

    private List<String> mDeviceSupported;

    public MeteringModeParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void queryCapability(ICamera camera) {
        mDeviceSupported = camera.getSupportedMeteringModes();
    }

    @Override
    public void apply(ICamera camera) {
        // Nothing is sent until queryCapability has stored a non-null list.
        if (mDeviceSupported != null) {
            camera.setMeteringMode(get());
        }
    }

    @Override
    public List<String> getSupportedValues() {
        return mDeviceSupported;
    }
}
