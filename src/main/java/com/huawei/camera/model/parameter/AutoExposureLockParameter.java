/*
 * Holds a Boolean auto-exposure lock flag and writes it to the camera device only when
 * queryCapability has reported support; before any query the support flag is false, so apply sends
 * nothing.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;

public class AutoExposureLockParameter extends AbstractParameter<Boolean>
        implements DeviceOperation {

    private boolean mAutoExposureLockSupported = false;

    public AutoExposureLockParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera device) {
        if (mAutoExposureLockSupported) {
            device.setAutoExposureLock(mValue);
        }
    }

    @Override
    public void queryCapability(ICamera device) {
        mAutoExposureLockSupported = device.isAutoExposuresLockSupported();
    }
}
