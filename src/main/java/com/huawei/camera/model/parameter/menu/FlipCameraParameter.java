/*
 * Exposes an on/off choice for the flip sensor only on devices where FlipController reports one;
 * elsewhere the supported list stays empty. Nothing is sent to the camera on apply, and on is the
 * default.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.controller.FlipController;
import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.ArrayList;
import java.util.List;

public class FlipCameraParameter extends AbstractMenuParameter implements DeviceOperation {
    private List<String> mSupports = new ArrayList<String>();

    public FlipCameraParameter(CameraContext context) {
        super(context);
    }

    @Override
    public void apply(ICamera camera) {
    }

    @Override
    public void queryCapability(ICamera camera) {
        // Cleared on each query so an empty list is left when the sensor is absent.
        mSupports.clear();
        if (FlipController.isSupportFlipSensor()) {
            mSupports.add("on");
            mSupports.add("off");
        }
    }

    @Override
    public List<String> getSupportedValues() {
        return mSupports;
    }

    @Override
    public String getDeviceDefaultValue() {
        return "on";
    }
}
