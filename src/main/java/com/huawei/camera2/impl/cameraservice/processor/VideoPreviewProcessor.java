/*
 * Extends PreviewSurfaceProcessor, adds no metadata keys, and on camera ready sets the video
 * preview, record and capture pipeline file names.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import camera.preview.PreviewSurfaceProcessor;

/**
 * VideoPreviewProcessor.
 */

public final class VideoPreviewProcessor extends PreviewSurfaceProcessor {

    @Override
    final void onCharacteristicsSet() {
    }

    @Override
    final void onCameraReady() {
        previewJsonName = "pipeline4videopreview.json";
        rawJsonName = "pipeline4videorecord.json";
        captureJsonName = "pipeline4videocapture.json";
    }
}
