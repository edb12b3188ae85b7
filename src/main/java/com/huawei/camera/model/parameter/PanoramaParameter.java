package com.huawei.camera.model.parameter;

import android.graphics.Bitmap;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;

/**
 * Base panorama parameter holding the guide bar image and save progress.
 */

public abstract class PanoramaParameter extends AbstractParameter<String> implements
DeviceOperation {
    protected Bitmap mGuideBarImage;
    protected int mSaveProgress;

    public PanoramaParameter(CameraContext cameraContext) {
        super(cameraContext);
        // Panorama starts off.
        mValue = "off";
    }

    /**
     * No device settings here; FrontPanoramaParameter adds rotation.
     */
    @Override
    public void apply(ICamera camera) {
    }

    @Override
    public void queryCapability(ICamera camera) {
    }

    /**
     * To display panorama guide image
     *@param image Guide image
     */
    public void setGuideBarImage(Bitmap image) {
        mGuideBarImage = image;
    }

    /**
     * Get panorama guide image
     */
    public Bitmap getGuideBarImage() {
        return mGuideBarImage;
    }

    /**
     * Set image save progress
     *@param progress save progress flag
     */
    public void setSaveProgress(int progress) {
        mSaveProgress = progress;
    }

    /**
     * Get current image save progress
     */
    public int getSaveProgress() {
        return mSaveProgress;
    }

    /**
     * Clear self
     */
    public void clear() {
        // Save progress is kept; only the bitmap reference is dropped.
        mGuideBarImage = null;
    }
}
