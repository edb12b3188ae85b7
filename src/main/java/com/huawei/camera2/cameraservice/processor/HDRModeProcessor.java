/*
 * Handles HDR capture: after the base capture runs, one extra CaptureRequest per exposure value
 * from CameraUtil.getHDRExposureParam is appended to the caller's captureList. Preview uses the
 * same pipeline4fd.json as PhotoModeProcessor, and the mode adds no request keys of its own.
 */
package com.huawei.camera2.cameraservice.processor;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.ArrayList;
import java.util.List;

/**
 *deal the hdr mode.
 */
public class HDRModeProcessor extends AbstractProcessor {

    @Override
    void initParameters() {
    }

    @Override
    void initJsonFile() {
        mPreviewJsonName = "pipeline4fd.json";
        mCaptureJsonName = "pipeline4hdrcap.json";
    }

    @Override
    public int capture(CaptureRequestBuilder captureRequestBuilder,
        CameraCaptureSession.CaptureCallback captureCallback, List<CaptureRequest> captureList,
        Context applicationContext) {
        // The base capture runs first, so the bracketed requests come after anything it added, and
        // its id is the one returned.
        int captureId = super.capture(captureRequestBuilder, captureCallback, captureList, applicationContext);
        List<CaptureRequest> captureRequestList = genCaptureRequest(captureRequestBuilder);
        captureList.addAll(captureRequestList);
        return captureId;
    }



    /**
     * Builds a request after each exposure compensation value is set on the shared builder, so the
     * builder keeps the last value afterwards. Example: three values give three requests in array
     * order; an empty array gives none.
     */
    private List<CaptureRequest> genCaptureRequest(CaptureRequestBuilder captureRequestBuilder) {
        float[] HDR_EXPOSURE_VALUES = CameraUtil.getHDRExposureParam();

        List<CaptureRequest> requestList = new ArrayList<CaptureRequest>();
        for (int i = 0; i < HDR_EXPOSURE_VALUES.length; i++) {
            captureRequestBuilder.set(CaptureRequestEx.HUAWEI_EXPOSURE_COMP_VALUE, Float.valueOf(HDR_EXPOSURE_VALUES[i]));
            CaptureRequest request = captureRequestBuilder.build();
            requestList.add(request);
        }

        return requestList;
    }
}
