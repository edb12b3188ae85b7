/*
 * Extends PreviewSurfaceProcessor for video beauty: it adds no metadata keys, and on camera ready
 * sets the video beauty preview, record and capture pipeline file names.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import camera.preview.PreviewSurfaceProcessor;

/**
 * processor for the video beauty pipeline.
 */

public final class WeltaNixProcessor extends PreviewSurfaceProcessor {
    @Override
    final void onCharacteristicsSet() {
    }

    @Override
    final void onCameraReady() {
        previewJsonName = "pipeline4videobeautypreview.json";
        rawJsonName = "pipeline4videobeautyrecord.json";
        captureJsonName = "pipeline4videobeautycapture.json";
    }
}
