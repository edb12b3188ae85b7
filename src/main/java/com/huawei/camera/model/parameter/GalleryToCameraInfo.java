/*
 * Holds a flash mode string and a camera id string, both fixed at construction and exposed only
 * through getters.
 */
package com.huawei.camera.model.parameter;

/**
 * All the info from intent to be upate.
 */

public class GalleryToCameraInfo {
    private String mFlashMode;
    private String mCameraId;

    public GalleryToCameraInfo(String flashValue, String cameraId) {
        mFlashMode = flashValue;
        mCameraId = cameraId;
    }

    public String getFlashMode() {
        return mFlashMode;
    }

    public String getCameraId() {
        return mCameraId;
    }
}
