/*
 * Beauty on/off menu setting. apply opens beauty on the device for "on" and closes it for any
 * other value, including null. Supported values come from mDeviceSupports, which starts empty;
 * this class never adds to it.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.ArrayList;
import java.util.List;

public abstract class BeautyParameter extends AbstractMenuParameter implements DeviceOperation {
    protected List<String> mDeviceSupports = new ArrayList<String>();

    public BeautyParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera device) {
        if ("on".equals(get())) {
            device.openBeauty();
        } else {
            device.closeBeauty();
        }
    }

    @Override
    public List<String> getSupportedValues() {
        return mDeviceSupports;
    }

}
