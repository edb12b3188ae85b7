/*
 * Extends SuperCameraMode with a capture sequence tracked by four flags and driven by exposure,
 * timer and capture-process events. Exposure begin clears loadingStarted and captureCompleted,
 * arms showLoadingOnEnd and starts the capture; exposure end starts loading on the UI thread while
 * that flag is armed. When the capture flow reports completion, handleCaptureCompleted clears
 * superCameraFinishCapture on the preview flow and posts a UiDispatchTask. finishCapture stops the
 * timer, completes loading and lets the capture sound and animation play. deactive removes the
 * callback and resets loadingStarted and timerStarted.
 */
package com.huawei.camera2.mode.supercamera;

import app.ui.CaptureMetadataKeys;

import android.hardware.camera2.TotalCaptureResult;

import com.huawei.camera.controller.LogHelper;
import com.huawei.camera.controller.UiDispatchTask;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PostProcessUtil;

/**
 * SlowShutterCaptureMode for capture operation.<br>
 */
public final class SlowShutterCaptureMode extends SuperCameraMode {
    /**
     * Starts true, so finishCapture starts no loading unless an exposure has begun. deactive
     * restores it to true.
     */
    private boolean loadingStarted = true;
    private boolean timerStarted;
    private boolean captureCompleted = false;
    /**
     * Set on exposure begin and cleared by finishCapture, so onExposureEnd starts loading only
     * while the capture has not yet been finished.
     */
    private boolean showLoadingOnEnd = false;
    /**
     * Callback for capture process.
     */
    private CameraCaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult) {
            handleCaptureCompleted(SlowShutterCaptureMode.this);
        }
    };

    public SlowShutterCaptureMode() {
        super(null);
    }

    @Override
    public void active() {
        super.active();
        mode.getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
    }

    @Override
    public void deactive() {
        // The callback is removed before super.deactive. loadingStarted and timerStarted then
        // return to their initial values, while captureCompleted and showLoadingOnEnd keep theirs
        // until the next exposure begins.
        mode.getCaptureFlow().removeCaptureProcessCallback(captureProcessCallback);
        super.deactive();
        loadingStarted = true;
        timerStarted = false;
    }

    @Override
    protected void onExposureBegin() {
        super.onExposureBegin();
        loadingStarted = false;
        // capture started and not completed.
        captureCompleted = false;
        showLoadingOnEnd = true;
        mode.getCaptureFlow().doCapture();
    }

    @Override
    protected void onExposureEnd(boolean isOnLeftHandMode) {
        // After deactivation, only the full-screen view is hidden; scene mode, loading and the
        // saving-page flag are skipped.
        if (isDeactived) {
            LogHelper.logInfoWithBuilder(
                new StringBuilder().append("onExposureEnd isDeactived=").append(isDeactived).append(", isOnCapture="),
                isOnCapture, "b");
            uiController.hideFullScreenView();
            return;
        }
        setSceneMode();
        if (showLoadingOnEnd) {
            startLoadingAsync();
        }
        isShowSavingPage = true;
        loadingStarted = true;
    }

    @Override
    protected void onTimerStart() {
        super.onTimerStart();
        timerStarted = true;
    }

    @Override
    protected void onTryAeEffected() {
        int jpegRotationValue = CameraUtil.getJpegRotation(orientation, cameraService.getCameraCharacteristics());
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.hwRotationValue, jpegRotationValue);
        Log.debug("b", "huawei rotation jpegOrientation=" + jpegRotationValue);

        mode.getPreviewFlow().capture(null);
        // Cleared only after the rotation has been sent with a preview request, closing the flag
        // that onTryAeOn set.
        isSettingTryAe = false;
    }

    @Override
    protected void onTryAeOn() {
        PostProcessUtil.closeImagePostProcess(mode);
        setSceneMode();
        Log.info("b", "onTryAeOn,set tryAE on in preview request");
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.superCameraTryAe, (byte) 1);
        mode.getPreviewFlow().capture(null);
        isSettingTryAe = true;
    }

    @Override
    protected void playCaptureSoundAndAnimation() {
        // Sound and animation are held back until finishCapture marks the capture complete.
        // onExposureBegin clears that mark for each new capture.
        if(captureCompleted){
            super.playCaptureSoundAndAnimation();
        }
    }

    @Override
    protected void setCaptureStoppable() {
        super.setCaptureStoppable();
        timerStarted = false;
    }

    @Override
    protected void stopCapture() {
        super.stopCapture();
        // Sets superCameraFinishCapture to 1. handleCaptureCompleted writes it back to 0 when the
        // capture flow reports completion.
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.superCameraFinishCapture,(byte) 1);
        mode.getPreviewFlow().capture(null);
    }

    /**
     * finish capture:stop timer or loading progress.
     *
     * @param obj SlowShutterCaptureMode
     */
    public static void finishCapture(SlowShutterCaptureMode mode) {
        // The timer is stopped only if it was started and not yet made stoppable, since
        // setCaptureStoppable clears timerStarted.
        if (mode.timerStarted) {
            mode.slowShutterCaptureDrawableElement.stop();
            mode.setCaptureStoppable();
        }

        if (!mode.loadingStarted) {
            // start loading.
            mode.slowShutterCaptureDrawableElement.startLoading();
            mode.loadingStarted = true;
        }
        // Without a UI controller, completion is not marked, so captureCompleted stays false and
        // no sound plays. showLoadingOnEnd is still cleared.
        if (mode.uiController != null){
            mode.uiController.hideFullScreenView();
            mode.slowShutterCaptureDrawableElement.completeLoading();
            // capture finished and completed.
            mode.captureCompleted = true;
            if (!mode.isDeactived) {
                mode.playCaptureSoundAndAnimation();
            }
        }
        mode.showLoadingOnEnd = false;
    }
    private void startLoadingAsync() {
        ActivityUtil.runOnUiThread(context, new Runnable () {
            @Override
            public void run() {
                // The controller is checked when the task runs on the UI thread, not when it is
                // posted.
                if(uiController != null) {
                    slowShutterCaptureDrawableElement.startLoading();
                }
            }
        });
    }

    static void handleCaptureCompleted(SlowShutterCaptureMode mode) {
        Log.info("b","completeLoading");
        // The preview parameter and capture run where the callback is delivered; only the
        // UiDispatchTask is posted to the UI thread.
        mode.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.superCameraFinishCapture,(byte) 0);
        mode.mode.getPreviewFlow().capture(null);
        ActivityUtil.runOnUiThread(mode.context, new UiDispatchTask(mode, 10));
    }
}
