/*
 * Builds the refocus mode's preview and capture flows and, while active, records on the refocus
 * capture flow the focus region of each completed capture. The capture callback reads the vendor
 * AF region result first, falls back to the standard AF regions and hands the region to
 * RefocusFlowImpl.
 */
package com.huawei.camera2.mode.refocus;

import common.support.log.util.LogHelper;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.internal.BaseMode;
import com.huawei.camera2.api.internal.RefocusFlowImpl;
import com.huawei.camera2.api.internal.RefocusPreviewFlowImpl;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CaptureResultEx;

public class RefocusModeImpl extends BaseMode {
    private static final String TAG = "RefocusModeImpl";
    private final HwCaptureCallback captureCallback = new HwCaptureCallback() {
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            MeteringRectangle[] rects = null;
            int[] values = null;
            // The vendor key may be rejected by result.get; the exception is logged and values
            // stays null.
            try {
                values = result.get(CaptureResultEx.HUAWEI_CONTROL_AF_REGIONS);
            } catch (IllegalArgumentException e) {
                LogHelper.error(e, LogHelper.newBuilder("IllegalArgumentException "), RefocusModeImpl.TAG);
            }
            RectRegion focusRect = RectRegion.fromIntArray(values);
            // When the vendor array yields no region, only the first standard metering rectangle
            // is used; a missing or empty array leaves focusRect null.
            if (focusRect == null) {
                try {
                    rects = result.get(CaptureResult.CONTROL_AF_REGIONS);
                } catch (IllegalArgumentException e1) {
                    Log.error(RefocusModeImpl.TAG, "get " + CaptureResult.CONTROL_AF_REGIONS + " failed." + CameraUtil.getExceptionMessage(e1));
                }
                if (rects != null && rects.length > 0) {
                    focusRect = RectRegion.fromMeteringRectangle(rects[0]);
                }
            }
            Mode.CaptureFlow captureFlow = RefocusModeImpl.this.getCaptureFlow();
            if (captureFlow instanceof RefocusFlowImpl) {
                RefocusFlowImpl refocusFlow = (RefocusFlowImpl) captureFlow;
                // A capture without any region still updates the flow, with an all-zero region in
                // place of null; a capture flow of any other type gets nothing.
                if (focusRect == null) {
                    focusRect = new RectRegion(0, 0, 0, 0, 0);
                }
                refocusFlow.setFocusRect(focusRect);
            }
        }
    };

    public RefocusModeImpl(Context context, CameraService cameraService, StartPreviewInterface startPreviewInterface, CameraEnvironment environment) {
        // The preview flow is created first because the capture flow constructor takes it.
        this.previewFlow = new RefocusPreviewFlowImpl(cameraService, startPreviewInterface, 1);
        this.captureFlow = new RefocusFlowImpl(context, cameraService, environment, this.previewFlow);
    }

    public void active() {
        super.active();
        // The focus callback is added to the capture flow each time the mode becomes active.
        getCaptureFlow().addCaptureCallback(this.captureCallback);
    }
}
