/*
 * Menu parameter with a fixed set of timer choices: "0", "2", "5" and "10". queryCapability
 * ignores the camera, and apply does nothing.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.ArrayList;
import java.util.List;

public class TimerCaptureParameter extends AbstractMenuParameter implements DeviceOperation {
    protected List<String> mDeviceSupports;

    public TimerCaptureParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera camera) {
    }

    @Override
    public void queryCapability(ICamera camera) {
        // The list is created on the first query, so getSupportedValues returns null until
        // queryCapability has run.
        if (mDeviceSupports == null) {
            mDeviceSupports = new ArrayList<String>();
        }
        mDeviceSupports.clear();
        mDeviceSupports.add("0");
        mDeviceSupports.add("2");
        mDeviceSupports.add("5");
        mDeviceSupports.add("10");
    }

    @Override
    public List<String> getSupportedValues() {
        return mDeviceSupports;
    }

}
