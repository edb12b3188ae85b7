package com.huawei.camera2.impl.cameraservice.device;

/**
 * Opened Camera Callback
 */
public interface IOpenCallback {
    /**
     * Open camera failed.
     *
     * @param e - exception.
     */
    void onFailure(Exception e);
}
