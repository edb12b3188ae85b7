/*
 * Target-tracking menu parameter that only lists choices. queryCapability offers "on" and "off"
 * when the camera reports support, and the device default is "off". apply sends nothing to the
 * camera.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.ArrayList;
import java.util.List;

public class VideoTargetTrackingParameter extends AbstractMenuParameter implements DeviceOperation {
    private List<String> mDeviceSupports;

    public VideoTargetTrackingParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera camera) {
    }

    @Override
    public void queryCapability(ICamera camera) {
        // Created on the first query. getSupportedValues returns null before any query, and an
        // empty list after a query on a camera without support.
        if (mDeviceSupports == null) {
            mDeviceSupports = new ArrayList<String>();
        }
        mDeviceSupports.clear();
        if (camera.isTargetTrackingSupported()) {
            mDeviceSupports.add("on");
            mDeviceSupports.add("off");
        }
    }

    @Override
    public List<String> getSupportedValues() {
        return mDeviceSupports;
    }

    @Override
    public String getDeviceDefaultValue() {
        return "off";
    }

}
