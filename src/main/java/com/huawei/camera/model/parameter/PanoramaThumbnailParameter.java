/*
 * Holds a panorama result bitmap and a show flag used to signal thumbnail updates. The flag can
 * only become true while the camera context is not paused.
 */
package com.huawei.camera.model.parameter;

import android.graphics.Bitmap;

import com.huawei.camera.model.CameraContext;

/**
 * Notify thumbnail updating
 */
public class PanoramaThumbnailParameter extends AbstractParameter<String> {

    protected Bitmap mResultImage = null;
    private boolean mNeedShow = false;

    public PanoramaThumbnailParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    /**
     * Set the result thumbnail.
     */
    public void setResultImage(Bitmap image) {
        mResultImage = image;
    }

    /**
     * Get the result thumbnail.
     */
    public Bitmap getResultImage() {
        return mResultImage;
    }

    public void setNeedShowThumbnail(boolean need) {
        // The pause state is read at call time. A request made while paused stores false and is
        // not retried on resume.
        if (need && !mCameraContext.isPaused()) {
            mNeedShow = true;
        } else {
            mNeedShow = false;
        }
    }

    public boolean getNeedShow() {
        return mNeedShow;
    }
}
