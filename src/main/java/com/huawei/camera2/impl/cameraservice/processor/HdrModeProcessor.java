/*
 * HDR mode always reports multi-frame capture. After the base capture, it appends HDR requests
 * built with the smart AE values stored by setSmartAeHdrMode, when there are any.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;

import java.util.List;

/**
 * HDR capture/preview mode
 *
 */
public class HdrModeProcessor extends AbstractProcessor {

    private float[] smartAeValue = null;

    @Override
    public boolean isSingleFrameCapture() {
        return false;
    }

    @Override
    void initJsonFile() {
        previewJsonName = "pipeline4fd.json";
        captureJsonName = "pipeline4hdrcap.json";
    }

    @Override
    void initParameters() {
    }

    @Override
    public void setSmartAeHdrMode(float[] values) {
        smartAeValue = values;
    }

    @Override
    public int capture(@NonNull CaptureRequestBuilder requestBuilder, CameraCaptureSession.CaptureCallback listener,
                       @NonNull List<CaptureRequest> requestList,
                       Context context) {
        // The base capture runs first and its status is returned unchanged; HDR requests are
        // appended whatever that status is.
        int captureStatus = super.capture(requestBuilder, listener, requestList, context);
        // A null or empty array falls back to the overload without AE values. Example: values of
        // length 3 take the first branch, and a length of 0 takes the second.
        if (smartAeValue != null && smartAeValue.length > 0) {
            requestList.addAll(genCapRequestsHdr(requestBuilder, false, smartAeValue));
        } else {
            requestList.addAll(genCapRequestsHdr(requestBuilder, false));
        }
        return captureStatus;
    }
}
