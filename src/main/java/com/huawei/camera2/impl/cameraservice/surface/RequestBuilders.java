/*
 * Holds the preview and capture request builders as a pair. The constructor sets both once, and
 * each getter returns its builder as stored, with no checks or copies.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;

/**
 *
 *  Stores the preview and capture request builders.
 *
 */
public class RequestBuilders {
    private CaptureRequestBuilder previewBuilder;
    private CaptureRequestBuilder captureBuilder;

    /**
     * No null checks are made, so a null argument is returned as null by its getter.
     */
    public RequestBuilders(CaptureRequestBuilder previewRequestBuilder,
                           CaptureRequestBuilder captureRequestBuilder) {
        previewBuilder = previewRequestBuilder;
        captureBuilder = captureRequestBuilder;
    }

    public CaptureRequestBuilder getCaptureBuilder() {
        return captureBuilder;
    }
    public CaptureRequestBuilder getPreviewBuilder() {
        return previewBuilder;
    }
}
