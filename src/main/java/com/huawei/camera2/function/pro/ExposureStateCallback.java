/*
 * Sorts each completed preview frame's exposure value into dark, normal or bright, and pushes any
 * change into the shared ProExposureTip. It reads and writes the tip's frameCount, zoomSmoothing,
 * tipView and context fields directly, and it stores the new state through the tip's synchronized
 * setter. It then calls ProExposureTip.updateTipView, which posts the matching show or hide
 * runnable to the UI thread. While zoom smoothing is on, a visible tip is hidden and no state is
 * computed.
 */
package com.huawei.camera2.function.pro;

import static com.huawei.camera2.function.pro.ProExposureTip.STATE_BRIGHT;
import static com.huawei.camera2.function.pro.ProExposureTip.STATE_DARK;
import static com.huawei.camera2.function.pro.ProExposureTip.STATE_NORMAL;

import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.view.View;

import androidx.annotation.NonNull;

import app.ui.CaptureResultKeys;

import com.huawei.camera.controller.CameraEnvUtil;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.utils.ActivityUtil;

/**
 * Functional class for handling exposure state changes reported by capture results
 *
 */
final class ExposureStateCallback extends HwCaptureCallback {
    private static final String TAG = "ProExposureTip";
    /**
     * frameCount is incremented before this limit is checked, so frames 1 to 5 after
     * registerActionCallback resets the count are ignored and sorting starts at frame 6.
     */
    private static final int LIMIT_COMPLETED_COUNT = 5;
    private static final int LIMIT_BRIGHT_VALUE = 25;
    private static final int LIMIT_DARK_VALUE = 100;

    final ProExposureTip tip;

    ExposureStateCallback(ProExposureTip tip) {
        this.tip = tip;
    }

    @Override
    public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                   @NonNull TotalCaptureResult result) {
        super.onCaptureCompleted(session, request, result);
        tip.frameCount++;
        if (tip.frameCount <= LIMIT_COMPLETED_COUNT) {
            return;
        }
        if (tip.zoomSmoothing) {
            if (tip.tipView.getVisibility() == View.VISIBLE) {
                // Hiding has to be posted through an Activity, so with any other context the tip
                // is left as it is for this frame.
                if (!(tip.context instanceof Activity)) {
                    return;
                }
                ActivityUtil.runOnUiThread((Activity) tip.context, new HideExposureTipRunnable(this));
            }
            return;
        }
        Integer exposureValue = result.get(CaptureResultKeys.exposureStateValue);
        if (exposureValue != null) {
            int tempState;
            // Worked example: a value of 20 is below 25 and gives STATE_DARK, 150 is above 100 and
            // gives STATE_BRIGHT, and any value from 25 to 100 inclusive gives STATE_NORMAL.
            if (exposureValue < LIMIT_BRIGHT_VALUE) {
                tempState = STATE_DARK;
            } else if (exposureValue > LIMIT_DARK_VALUE) {
                tempState = STATE_BRIGHT;
            } else {
                tempState = STATE_NORMAL;
            }
            final int exposureState = tip.getExposureState();
            // Only a change of state logs and posts to the UI, so a steady scene costs one
            // comparison per frame.
            if (tempState != exposureState) {
                CameraEnvUtil.logConcatenated("exposure state is changed, old state is: ", exposureState,
                        " new state is: ", tempState, TAG);

                tip.setExposureState(tempState);
                ProExposureTip.updateTipView(tip.tipView, tempState, tip.context);
            }
        }
    }
}
