/*
 * Feeds each completed capture result back to the focus controller. It records the lens focus
 * distance the result reports, reapplies that distance and announces it when a manual focus is
 * pending, and then hands the whole result to the controller's result handler while holding the
 * controller's monitor.
 */
package com.huawei.camera2.function.focus.operation.focus;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;

final class FocusCaptureCallback extends HwCaptureCallback {
    final FocusController controller;

    FocusCaptureCallback(FocusController controller) {
        this.controller = controller;
    }

    @Override
    public final void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
        // The distance is stored even when the result lacks the key, so it can be null; the
        // pending check below skips a null value.
        controller.manualFocusDistance = result.get(CaptureResult.LENS_FOCUS_DISTANCE);
        if (controller.manualFocusPending && controller.manualFocusDistance != null) {
            controller.setFocusDistance(controller.manualFocusDistance);
            FocusController.notifyFocusDistanceUpdated(controller);
        }
        synchronized (controller) {
            FocusController.handleCaptureResult(controller, result);
        }
    }
}
