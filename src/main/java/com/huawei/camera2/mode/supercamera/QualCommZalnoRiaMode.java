/*
 * Drives a super camera capture with exposure, countdown, loading animation and capture sound,
 * using state flags shared between camera callbacks and UI-thread runnables. onExposureBegin
 * starts the capture, and onExposureEnd shows loading while a capture is still running. The
 * capture-process callback, attached in active and detached in deactive, calls completeLoading to
 * reset the finish-capture request flag and finish the UI. stopCapture sets that flag to 1, while
 * the try-AE pair first enables try-AE in preview and then sends the JPEG rotation.
 */
package com.huawei.camera2.mode.supercamera;

import common.support.log.util.LogHelper;

import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;

import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PostProcessUtil;
import com.huawei.camera2ex.CaptureRequestEx;

public class QualCommZalnoRiaMode extends SuperCameraMode {
    private static final String TAG = "QualCommZalnoRiaMode";
    /**
     * Invoked when capture processing completes; completeLoading is the only place in this class
     * that clears isCapturing.
     */
    private CameraCaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult result) {
            QualCommZalnoRiaMode.this.completeLoading();
        }
    };
    private boolean isCapturing = false;
    private boolean isExposureEnd = true;
    private boolean isInCountDown;
    /**
     * Gates playCaptureSoundAndAnimation: it is reset to false when exposure begins and set to
     * true only in completeLoading, so the sound plays only for a finished capture.
     */
    private boolean isPlayingSound = false;

    public QualCommZalnoRiaMode(Context context) {
        super(context);
    }

    private void completeLoading() {
        Log.info(TAG, "completeLoading");
        this.mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SUPER_CAMERA_FINISH_CAPTURE, (byte) 0);
        this.mode.getPreviewFlow().capture(null);
        // UI state is changed on the UI thread, so the flags read here may have been changed by
        // camera callbacks before it runs.
        ActivityUtil.runOnUiThread(this.context, new Runnable() {
            public void run() {
                if (QualCommZalnoRiaMode.this.isInCountDown) {
                    QualCommZalnoRiaMode.this.slowShutterCaptureDrawableElement.stop();
                    QualCommZalnoRiaMode.this.setCaptureStoppable();
                }
                // Processing can finish before onExposureEnd; in that case the loading animation
                // is started here before it is completed below.
                if (!QualCommZalnoRiaMode.this.isExposureEnd) {
                    QualCommZalnoRiaMode.this.slowShutterCaptureDrawableElement.startLoading();
                    QualCommZalnoRiaMode.this.isExposureEnd = true;
                }
                UiController uiController = QualCommZalnoRiaMode.this.uiController;
                if (uiController != null) {
                    uiController.hideFullScreenView();
                    QualCommZalnoRiaMode.this.slowShutterCaptureDrawableElement.completeLoading();
                    // Set before the call so the overridden playCaptureSoundAndAnimation lets the
                    // sound through; a deactivated mode still sets it but plays nothing.
                    QualCommZalnoRiaMode.this.isPlayingSound = true;
                    if (!QualCommZalnoRiaMode.this.isDeactived) {
                        QualCommZalnoRiaMode.this.playCaptureSoundAndAnimation();
                    }
                }
                QualCommZalnoRiaMode.this.isCapturing = false;
            }
        });
    }

    private void startLoading() {
        ActivityUtil.runOnUiThread(this.context, new Runnable() {
            public void run() {
                if (QualCommZalnoRiaMode.this.uiController != null) {
                    QualCommZalnoRiaMode.this.slowShutterCaptureDrawableElement.startLoading();
                }
            }
        });
    }

    public void active() {
        super.active();
        this.mode.getCaptureFlow().addCaptureProcessCallback(this.captureProcessCallback);
    }

    public void deactive() {
        this.mode.getCaptureFlow().removeCaptureProcessCallback(this.captureProcessCallback);
        super.deactive();
        // The callback is removed before the base deactivation, and afterwards the exposure and
        // countdown flags return to their idle values.
        this.isExposureEnd = true;
        this.isInCountDown = false;
    }

    protected void onExposureBegin() {
        super.onExposureBegin();
        this.isExposureEnd = false;
        this.isPlayingSound = false;
        this.isCapturing = true;
        this.mode.getCaptureFlow().doCapture();
    }

    protected void onExposureEnd(boolean isSuccess) {
        // After deactivation only the full-screen view is hidden; the flags keep their values and
        // no loading starts.
        if (this.isDeactived) {
            LogHelper.logWithFlag(LogHelper.newBuilder("onExposureEnd isDeactived=").append(this.isDeactived).append(", isOnCapture="), this.isOnCapture, TAG);
            this.uiController.hideFullScreenView();
            return;
        }
        setSceneMode();
        // isCapturing is still true only if completeLoading has not run yet, so loading is not
        // restarted for a capture that is already processed.
        if (this.isCapturing) {
            startLoading();
        }
        this.isShowSavingPage = true;
        this.isExposureEnd = true;
    }

    protected void onTimerStart() {
        super.onTimerStart();
        this.isInCountDown = true;
    }

    protected void onTryAeEffected() {
        // The rotation is derived from the current orientation and the camera characteristics; it
        // goes into the preview request and is logged before the preview capture.
        int rotation = CameraUtil.getJpegRotation(this.orientation, this.cameraService.getCameraCharacteristics());
        this.mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_ROTATION_VALUE, Integer.valueOf(rotation));
        LogHelper.logWithValue("huawei rotation jpegOrientation=", rotation, TAG);
        this.mode.getPreviewFlow().capture(null);
        this.isSettingTryAe = false;
    }

    protected void onTryAeOn() {
        PostProcessUtil.closeImagePostProcess(this.mode);
        setSceneMode();
        Log.info(TAG, "onTryAeOn,set tryAE on in preview request");
        this.mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SUPER_CAMERA_TRYAE, (byte) 1);
        this.mode.getPreviewFlow().capture(null);
        this.isSettingTryAe = true;
    }

    protected void playCaptureSoundAndAnimation() {
        if (this.isPlayingSound) {
            super.playCaptureSoundAndAnimation();
        }
    }

    protected void setCaptureStoppable() {
        super.setCaptureStoppable();
        this.isInCountDown = false;
    }

    protected void stopCapture() {
        super.stopCapture();
        // The finish-capture flag is set to 1 in the preview request; completeLoading writes 0
        // back once processing completes.
        this.mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SUPER_CAMERA_FINISH_CAPTURE, (byte) 1);
        this.mode.getPreviewFlow().capture(null);
    }
}
