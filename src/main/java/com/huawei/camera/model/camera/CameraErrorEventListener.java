package com.huawei.camera.model.camera;

/**
 * Receives camera errors as a code or as an exception.
 */
public interface CameraErrorEventListener {
    /**
     * On camera error.
     *
     * @param error the error
     */
    public void onCameraError(int error);

    /**
     * On camera exception.
     *
     * @param ex the exception
     */
    public void onCameraException(Exception ex);
}
