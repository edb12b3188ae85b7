/*
 * Holds a Boolean auto white balance lock flag that apply writes to the device only once
 * queryCapability has found the lock supported; until a query runs, the support flag stays false
 * and apply does nothing.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;

public class AutoWhiteBalanceLockParameter extends AbstractParameter<Boolean>
        implements DeviceOperation {

    private boolean mAutoWhiteBalanceLockSupported = false;

    public AutoWhiteBalanceLockParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera device) {
        if (mAutoWhiteBalanceLockSupported) {
            device.setAutoWhiteBalanceLock(mValue);
        }
    }

    @Override
    public void queryCapability(ICamera device) {
        mAutoWhiteBalanceLockSupported = device.isAutoWhiteBalanceLockSupported();
    }
}
