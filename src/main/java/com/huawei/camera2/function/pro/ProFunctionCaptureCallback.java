/*
 * Tells ProFunctionExtension when an AF mode change has to wait for a capture. onCaptureStarted
 * sets afValueDeferred. Completion and failure both clear it and, when pendingAfValue is not the
 * text "null", apply that AF mode and then run the extension's pending actions. Sharing the same
 * path for success and failure means a failed capture does not leave the flag set.
 */
package com.huawei.camera2.function.pro;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.utils.Log;

/**
 * Pro capture callback helper class
 *
 */
final class ProFunctionCaptureCallback extends HwCaptureCallback {
    private static final String TAG = "ProFunctionExtension";

    final ProFunctionExtension extension;

    ProFunctionCaptureCallback(ProFunctionExtension extension) {
        this.extension = extension;
    }

    @Override
    public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                   @NonNull TotalCaptureResult result) {
        Log.info(TAG, "on Capture Completed");
        extension.afValueDeferred = false;
        if (!"null".equals(extension.pendingAfValue)) {
            // The AF mode is applied before the queued actions run, so those actions see the new
            // mode.
            extension.setAfMode(extension.pendingAfValue, false);
            extension.runPendingActions();
        }
    }

    @Override
    public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                @NonNull CaptureFailure failure) {
        Log.info(TAG, "on Capture failed");
        extension.afValueDeferred = false;
        if (!"null".equals(extension.pendingAfValue)) {
            extension.setAfMode(extension.pendingAfValue, false);
            extension.runPendingActions();
        }
    }

    @Override
    public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                 long timestamp, long frameNumber) {
        Log.info(TAG, "on Capture Started");
        extension.afValueDeferred = true;
    }
}
