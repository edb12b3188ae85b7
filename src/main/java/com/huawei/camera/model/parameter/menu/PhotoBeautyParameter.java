/*
 * Photo beauty on/off parameter whose capability query refills the inherited mDeviceSupports list
 * with "on" and "off" when the camera reports photo beauty support, and leaves it empty otherwise.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;

/**
 * Photo beauty on/off parameter.
 */
public class PhotoBeautyParameter extends BeautyParameter {

    public PhotoBeautyParameter(CameraContext context) {
        super(context);
    }

    @Override
    public void queryCapability(ICamera camera) {
        mDeviceSupports.clear();

        boolean support = camera.isPhotoBeautySupported();
        if (support) {
            mDeviceSupports.add("on");
            mDeviceSupports.add("off");
        }
    }
}
