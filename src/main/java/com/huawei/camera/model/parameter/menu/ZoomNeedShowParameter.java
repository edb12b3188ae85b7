/*
 * Menu parameter with a fixed "on" and "off" choice list that does not depend on the camera. It
 * defaults to "on", and apply does nothing.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.ArrayList;
import java.util.List;

public class ZoomNeedShowParameter extends AbstractMenuParameter implements DeviceOperation {

    private ArrayList<String> mSupports;

    public ZoomNeedShowParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera camera) {

    }

    @Override
    public void queryCapability(ICamera camera) {
        // Created on the first query, so getSupportedValues returns null until queryCapability has
        // run once.
        if (mSupports == null) {
            mSupports = new ArrayList<String>();
        }
        mSupports.clear();
        mSupports.add("on");
        mSupports.add("off");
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
