/*
 * Keeps a Zsl on/off flag and whether the device supports it, both read from the device in
 * queryCapability. setZslOn and apply do nothing until support has been reported, so
 * queryCapability must run first.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;

public class ZslParameter extends AbstractParameter implements
        DeviceOperation {
    private boolean mIsZslOn = false;
    private boolean mIsZslSupported = false;

    public ZslParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera devive) {
        if (mIsZslSupported){
            devive.setZslOn(mIsZslOn);
        }
    }
    public boolean isZslOn(){
        return mIsZslOn;
    }

    public void setZslOn(boolean isZslOn){
        if(mIsZslSupported){
            mIsZslOn = isZslOn;
        }
    }

    @Override
    public void queryCapability(ICamera device) {
        mIsZslOn = device.isZslOn();
        mIsZslSupported = device.isZslSupported();
    }
}
