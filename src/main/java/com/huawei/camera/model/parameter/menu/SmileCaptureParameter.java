/*
 * Smile capture toggle. "off" and "on" are offered only when the device reports smile support.
 * apply sends nothing to the device, and set defers entirely to the base class.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.ArrayList;
import java.util.List;

public class SmileCaptureParameter extends AbstractMenuParameter implements DeviceOperation {

    private List<String> mDeviceSupports;

    public SmileCaptureParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera device) {
    }

    @Override
    public void queryCapability(ICamera device) {
        // The list is created lazily and reused, so getSupportedValues returns null only before
        // the first query.
        if (mDeviceSupports == null) {
            mDeviceSupports = new ArrayList<String>();
        }
        // Cleared on every query, so a device without smile support ends up with an empty list.
        mDeviceSupports.clear();
        if (device.isSmileSupported()) {
            mDeviceSupports.add("off");
            mDeviceSupports.add("on");
        }
    }

    @Override
    public List<String> getSupportedValues() {
        return mDeviceSupports;
    }

    @Override
    public void set(String value) {
        super.set(value);
    }
}
