package com.huawei.camera2.api.plugin.core;

import android.hardware.camera2.TotalCaptureResult;

/**
 *
 * A no operation implement of {@link Mode.CaptureFlow.CaptureProcessCallback}, so that every plugin that
 * register it's callback won't have to implement every interface method
 *
 */
public class CameraCaptureProcessCallback implements Mode.CaptureFlow.CaptureProcessCallback{

    /**
     * Every method does nothing, so a subclass overrides only the capture stages it needs.
     */
    @Override
    public void onCaptureProcessPrepare() {
        // noop
    }

    @Override
    public void onCaptureProcessStarted(Mode.UserEventType eventType) {
        // empty implement
    }

    @Override
    public void onCaptureProcessConfirmed() {
        // noop
    }

    @Override
    public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult result) {
        // noop
    }

    @Override
    public void onCaptureProcessFailed(CaptureFailure failure) {
        // noop
    }

    @Override
    public void onCaptureProcessFinished() {
        // noop
    }

    @Override
    public void onCaptureProcessPrepareFailed() {
        // noop
    }

    @Override
    public void onCaptureProcessCanceled() {
        // noop
    }

    @Override
    public void onCapturePostProcessCompleted() {
        // noop
    }

    @Override
    public void onCapturePostProcessCanceled() {
        // noop
    }
}
