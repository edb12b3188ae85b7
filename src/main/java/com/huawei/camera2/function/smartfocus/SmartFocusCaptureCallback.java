/*
 * Ends smart focus when a capture finishes or fails, by posting message 3 to the extension's
 * handler while its focusing flag is set. On completion it also reports the finished-video count,
 * quit method 1 and the time elapsed since the extension's focusStartTime, measured on the
 * elapsedRealtime clock. The remaining capture callbacks do nothing. All state it reads (focusing,
 * handler, focusStartTime) belongs to the SmartFocusExtension passed to the constructor.
 */
package com.huawei.camera2.function.smartfocus;

import android.hardware.camera2.TotalCaptureResult;
import android.os.SystemClock;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;

/**
 * Capture process callback that quits smart focus when a capture completes or fails.
 *
 */
final class SmartFocusCaptureCallback extends CameraCaptureProcessCallback {
    private static final String TAG = "a";

    /**
     * Creates the callback.
     *
     * @param extension extension
     */
    SmartFocusCaptureCallback(SmartFocusExtension extension) {
        this.outer = extension;
    }

    @Override
    public final void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult result) {
        // The quit message and reports are sent only while focusing, so a capture taken outside
        // smart focus does not end it or count as a quit.
        if (outer.focusing) {
            outer.handler.sendEmptyMessage(3);
            ReporterWrap.reportSmartFocusFinishVideoCount();
            ReporterWrap.reportSmartFocusQuitMethod(String.valueOf(1));
            // Elapsed milliseconds as a string. For example, start 10000 and now 12500 reports
            // "2500".
            ReporterWrap.reportAutoQuitSmartFocusTime(String.valueOf(
                    SystemClock.elapsedRealtime() - outer.focusStartTime));
        }
        Log.debug(TAG, "onCaptureProcessCompleted");
    }

    @Override
    public final void onCaptureProcessStarted(Mode.UserEventType userEventType) {
        HwCaptureCallback callback = SmartFocusExtension.captureCallback;
        Log.debug(TAG, "onCaptureProcessStarted");
    }

    @Override
    public final void onCaptureProcessFailed(CaptureFailure captureFailure) {
        // A failed capture posts the same quit message but records none of the statistics that
        // completion reports.
        if (outer.focusing) {
            outer.handler.sendEmptyMessage(3);
        }
        Log.warn(TAG, "onCaptureProcessFailed");
    }

    @Override
    public final void onCaptureProcessCanceled() {

    }

    @Override
    public final void onCapturePostProcessCompleted() {

    }

    @Override
    public final void onCaptureProcessPrepare() {

    }

    @Override
    public final void onCaptureProcessPrepareFailed() {

    }

    @Override
    public final void onCapturePostProcessCanceled() {

    }

    /**
     * Extension whose handler, focusing flag and start time this callback reads; it is fixed at
     * construction.
     */
    final SmartFocusExtension outer;
}
