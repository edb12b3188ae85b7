package com.huawei.camera2.function.mireno;

/**
 * Prepare and start set capturing in AbstractMireNoService; cancel and finish clear it.
 */
public interface CaptureEventListener {
    void onCaptureCanceled();

    void onCaptureFinished();

    void onCapturePrepare();

    void onCaptureStart();

    void onCaptureStop();

    void onFakeDataReport(int width, int height);
}
