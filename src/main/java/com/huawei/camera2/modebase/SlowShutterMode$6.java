/*
 * Watches each preview result of a slow-shutter mode and moves the mode's capture state forward
 * from it. It reports the first preview frame once. When the vendor preview-state key reads 1
 * while the saving page shows, it posts a main-thread task and clears the saving-page flag. It
 * forwards the lens focus distance and records each result's sequence id for the mode's
 * pre-capture check. While a try-AE request is pending, it reads the exposure time, updates the
 * shutter's accessibility text and the stored times, applies the follow-up parameters and then
 * lets the parked capture through the mode's semaphore.
 */
package com.huawei.camera2.modebase;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;

import app.ui.CaptureResultKeys;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

class SlowShutterMode$6 extends HwCaptureCallback {
    /**
     * Mode whose flags and fields each preview result reads and updates.
     */
    final SlowShutterMode slowShutterMode;

    SlowShutterMode$6(SlowShutterMode mode) {
        super();
        slowShutterMode = mode;
    }

    // Entry point for the main-thread task posted once the saving page can be closed.
    public static void doCompletedAction(SlowShutterMode$6 callback) {
        callback.runDoCompleted();
    }

    /**
     * Delegates to doCompleted, which closes the full-screen view unless lightning is active,
     * stops the recorder timer and finishes the shutter loading animation.
     */
    private void runDoCompleted() {
        slowShutterMode.doCompleted();
    }

    @Override
    public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                   @NonNull TotalCaptureResult result) {
        super.onCaptureCompleted(session, request, result);
        if (!slowShutterMode.isGotFirstPreviewFrame) {
            slowShutterMode.onFirstPreviewFrame();
        }

        // A result that rejects the vendor key throws IllegalArgumentException, so previewState
        // stays null and the saving-page branch is skipped.
        Byte previewState = null;
        try {
            previewState = result.get(CaptureResultKeys.previewState);
        } catch (IllegalArgumentException ignored) {
            Log.pass();
        }
        if (previewState != null && previewState == 1 && slowShutterMode.isShowSavingPage) {
            Log.debug(SlowShutterMode.TAG, "preview state: " + previewState + "isShowSavingPage: "
                    + slowShutterMode.isShowSavingPage);
            HandlerThreadUtil.runOnMainThread(new PhotoModeRunnable(this, 0));
            // Clearing the flag right after posting limits it to one completion task per saving
            // page, even though later results keep reporting state 1.
            slowShutterMode.isShowSavingPage = false;
        }

        Float focusDistance = result.get(CaptureResult.LENS_FOCUS_DISTANCE);
        if (focusDistance != null) {
            slowShutterMode.onFocusDistanceGet(focusDistance);
        }
        // Stored for every result; the pre-capture handler cancels a capture while this id is
        // still below the id of the last try-AE-off request.
        slowShutterMode.tyeAeOffReturnSequenceId = result.getSequenceId();
        Integer exposureTime = slowShutterMode.getExposureTime(result);
        // onTryAeOn sets isSettingTryAe and onTryAeEffected clears it, so this branch runs only on
        // the first result with an exposure time after each try-AE request.
        if (exposureTime != null && slowShutterMode.isSettingTryAe) {
            if (slowShutterMode.longExposureShutter != null) {
                // Night modes announce the exposure-specific text without interrupting and put the
                // fixed capturing text on the shutter; other modes put getCaptureStopDescription,
                // which then yields that fixed text, on the shutter.
                if (slowShutterMode.isNightMode()) {
                    AccessibilityUtil.announceWithoutInterrupt(slowShutterMode.context, slowShutterMode.getCaptureStopDescription(exposureTime));
                    slowShutterMode.longExposureShutter.setContentDescription(slowShutterMode.context.getResources().getString(R.string.acc_super_night_capturing));
                } else {
                    slowShutterMode.longExposureShutter.setContentDescription(slowShutterMode.getCaptureStopDescription(exposureTime));
                }
            }
            slowShutterMode.exposureTime = exposureTime;
            // The base getSimpleExposureTime returns 0, meaning no separate value, so the full
            // time is used: exposureTime 8 with 0 gives simpleExposureTime 8.
            slowShutterMode.simpleExposureTime = slowShutterMode.getSimpleExposureTime(result) == 0
                    ? slowShutterMode.exposureTime : slowShutterMode.getSimpleExposureTime(result);
            Log.debug(SlowShutterMode.TAG, "super exposureTime={}, simpleExposureTime={}",
                    slowShutterMode.exposureTime, slowShutterMode.simpleExposureTime);

            // Relayout and rotation parameters are set on the flows before semaphoreProcess
            // completes the parked pre-capture promise and marks the mode as capturing.
            slowShutterMode.onTryAeEffected();
            slowShutterMode.semaphoreProcess();
        }
        slowShutterMode.checkLightning(result);
    }
}
