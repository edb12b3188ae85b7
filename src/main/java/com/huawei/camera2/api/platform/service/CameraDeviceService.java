package com.huawei.camera2.api.platform.service;

/**
 * Interface used to query and manager the camera status.
 */
public interface CameraDeviceService {

    /**
     * Adds a camera_device callback.
     *
     * @param callback The camera_device callback instance.
     */
    void addCallback(CameraDeviceCallback callback);

    /**
     * Removes a camera_device callback.
     *
     * @param callback The camera_device callback instance.
     */
    void removeCallback(CameraDeviceCallback callback);

    /**
     * Callback used to notify camera_device status.
     */
    abstract class CameraDeviceCallback {

        /**
         * notify when the camera_device closed.
         */
        public abstract void onCloseCamera();
    }
}
