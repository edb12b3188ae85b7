package com.huawei.camera.model.camera;

/**
 * Listener to receive notification that capturing is starting, stoping or ready to take next picture.
 */
public interface CaptureEventListener {

    void onCapturePrepare();

    void onCaptureStart();

    void onCaptureCanceled();

    void onCaptureFinished();

    void onCaptureStop();

    /**
     * Reports a color type and the count of frames left.
     */
    void onFakeDataReport(int colorType, int remainFrames);
}
