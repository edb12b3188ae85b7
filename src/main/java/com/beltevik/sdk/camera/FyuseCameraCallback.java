package com.beltevik.sdk.camera;

/**
 * Receives camera lock and readiness results. Lock failures come back as a false status with a
 * message, not as exceptions.
 */
public interface FyuseCameraCallback {
    /**
     * Called when image exposure is locked.
     *
     * @param status  true if exposure lock successful.
     * @param message status message string.
     */
    void onExposureLock(boolean status, String message);

    /**
     * Called when camera auto focus is locked.
     *
     * @param status  true if auto focus lock successful.
     * @param message status message string.
     */
    void onAutoFocus(boolean status, String message);

    /**
     * Called once camera is ready to capture images.
     */
    void cameraReady();

    /**
     * Called when the device's Camera2 support is insufficient.
     */
    void insufficientCamera2Support();
}
