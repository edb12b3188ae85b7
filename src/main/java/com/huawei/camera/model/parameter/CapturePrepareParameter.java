/*
 * Holds an on/off capture-prepare value that starts as "off" and is written to the camera by
 * apply(). Setting "on" marks mSet, so reset() can switch the value back to "off" once and report
 * whether it changed.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;

public class CapturePrepareParameter extends AbstractParameter<String> implements DeviceOperation {
    private boolean mSet = false;

    public CapturePrepareParameter(CameraContext context) {
        super(context);
        set("off");
    }

    @Override
    public void apply(ICamera camera) {
        camera.setCapturePrepare(get());
    }

    @Override
    public void queryCapability(ICamera camera) {
    }

    @Override
    public void set(String value) {
        super.set(value);
        // Only "on" marks the flag; setting "off" through set() leaves mSet as it was.
        if ("on".equals(value)) {
            mSet = true;
        }
    }

    public boolean reset() {
        boolean isChanged = false;
        if (mSet) {
            set("off");
            mSet = false;
            isChanged = true;
        }
        return isChanged;
    }
}
