/*
 * Hardware video frame rate. queryCapability takes the device's list of supported rates, and apply
 * passes the current value to setHwVideoFPS whenever one is set.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.ArrayList;
import java.util.List;

public class SlowMotionParameter extends AbstractMenuParameter implements DeviceOperation {
    protected List<String> mDeviceSupports = new ArrayList<String>();

    public SlowMotionParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera device) {
        if (get() != null) {
            device.setHwVideoFPS(get());
        }
    }

    @Override
    public List<String> getSupportedValues() {
        return mDeviceSupports;
    }

    @Override
    public void queryCapability(ICamera device) {
        // The list reference is replaced outright by whatever the device returns, not copied into
        // the initial empty list.
        mDeviceSupports = device.getHwVideoFpsSupported();
    }
}
