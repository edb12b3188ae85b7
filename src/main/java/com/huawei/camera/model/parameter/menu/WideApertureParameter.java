/*
 * Wide-aperture menu parameter. queryCapability offers "on" and "off" only when the camera reports
 * support, and the device default is "off". apply passes any non-null value straight to
 * setWideApertureMode.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.ArrayList;
import java.util.List;

public class WideApertureParameter extends AbstractMenuParameter implements DeviceOperation {
    private List<String> mSupports;

    public WideApertureParameter(CameraContext cameraContext) {
        super(cameraContext);
        mSupports = new ArrayList<String>();
    }

    @Override
    public void apply(ICamera camera) {
        // A null value sends nothing, so the camera keeps its current aperture mode.
        if (get() != null) {
            camera.setWideApertureMode(get());
        }
    }

    @Override
    public void queryCapability(ICamera camera) {
        mSupports.clear();
        if (camera.isWideApertureSupported()) {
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
        return "off";
    }

}
