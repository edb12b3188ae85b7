package com.huawei.camera.model.parameter;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;

/**
 * This class is used for the parameter of the BEST_CAMERA
 */
public class BestPhotoParameter extends AbstractParameter<Boolean> implements DeviceOperation {
    /**
     * Stays false until queryCapability has run.
     */
    boolean mSupportedBestPhoto = false;

    /**
     * create the parameter of the BestPhotoParameter
     * 
     * @param cameraContext set the cameraContext
     */
    public BestPhotoParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera device) {
        // Written without checking support, and get() is unboxed, so a null value throws
        // NullPointerException.
        device.setBestPhotoModeEnabled(get());
    }

    @Override
    public void queryCapability(ICamera device) {
        mSupportedBestPhoto = device.isSupportedBestPhoto();
    }

    /**
     * check the best photo is supported
     * 
     * @return return the best photo is supported or not
     */
    public boolean isSupportedBestPhoto() {
        return mSupportedBestPhoto;
    }

}
