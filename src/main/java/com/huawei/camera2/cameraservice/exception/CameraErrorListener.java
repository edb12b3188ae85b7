package com.huawei.camera2.cameraservice.exception;

/**
 * The camera error listener.
 */
public interface CameraErrorListener {
    /**
     * The error occurred.
     * 
     * @param error
     *            the exception code
     */
    void onError(int error);

    /**
     * Called when an exception occurred.
     * 
     * @param exception
     *            the exception
     * @param isFatal
     *            is fatal error
     */
    void onException(Exception exception, boolean isFatal);

    /**
     * Called on destroy.
     */
    void onDestroy();

    /**
     * Called when the camera is disconnected.
     */
    void onDisconnected();
}
