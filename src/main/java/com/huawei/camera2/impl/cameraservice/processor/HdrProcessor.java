/*
 * Builds HDR capture requests and leaves the capture itself to BaseCaptureProcessor.
 * setSmartAeHdrMode stores the per-frame modes, and setRequestList turns them into exposure
 * requests or falls back to the default HDR request set.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;

import java.util.List;

public final class HdrProcessor extends BaseCaptureProcessor {
    /**
     * Null until setSmartAeHdrMode is called; the array is stored as passed.
     */
    private float[] smartAeHdrModes = null;
    @Override
    void onCameraReady() {
        previewJsonName = "pipeline4fd.json";
        captureJsonName = "pipeline4hdrcap.json";
    }

    @Override
    void onCharacteristicsSet() {

    }

    @Override
    public void setSmartAeHdrMode(float[] hdrMode) {
        this.smartAeHdrModes = hdrMode;
    }

    @Override
    public void setRequestList(CaptureRequestBuilder captureRequestBuilder, List<CaptureRequest> captureRequestList) {
        // A null or empty mode array, such as new float[0], selects the default HDR requests, and
        // a non-empty one selects exposure requests built from it; neither path is raw.
        final boolean isRaw = false;
        List<CaptureRequest> requestList =
            (smartAeHdrModes == null || smartAeHdrModes.length <= 0) ?
            buildDefaultHdrRequests(captureRequestBuilder, isRaw) :
            buildHdrExposureRequests(captureRequestBuilder, isRaw, smartAeHdrModes);
        captureRequestList.addAll(requestList);
    }

    @Override
    public int capture(@NonNull CaptureRequestBuilder captureRequestBuilder,
                       CameraCaptureSession.CaptureCallback callback,
                       @NonNull List<CaptureRequest> captureRequestList, Context context) {
        // Adds nothing to the base capture.
        return super.capture(captureRequestBuilder, callback, captureRequestList, context);
    }

    @Override
    public boolean isSingleFrameCapture() {
        // HDR capture takes several frames, so it is never a single-frame capture.
        return false;
    }
}
