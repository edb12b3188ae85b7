/*
 * Offers target tracking as an "off"/"on" menu choice, listed only when the camera supports it,
 * with "off" as the device default. apply sends nothing to the camera, so setting this value
 * changes no camera setting here.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * define target track (tracked object status, off or on)parameter.
 */
public class PhotoTargetTrackingParameter extends AbstractMenuParameter implements DeviceOperation {
    private List<String> mDeviceSupports;

    public PhotoTargetTrackingParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera camera) {
        // do nothing
    }

    @Override
    public void queryCapability(ICamera camera) {
        // Created on first query, so getSupportedValues returns null before queryCapability runs.
        if (mDeviceSupports == null) {
            mDeviceSupports = new ArrayList<String>();
        }
        mDeviceSupports.clear();

        // Without support the list stays empty after the clear above.
        boolean support = camera.isTargetTrackingSupported();
        if (support) {
            mDeviceSupports.add("off");
            mDeviceSupports.add("on");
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
