/*
 * Names the pipeline config files used for video preview, recording and capture once the camera is
 * ready; characteristics need no extra handling.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import camera.preview.PreviewSurfaceProcessor;

/**
 * Preview processor for video mode.
 */
final class VideoProcessor extends PreviewSurfaceProcessor {
    @Override
    final void onCameraReady() {
        this.previewJsonName = "pipeline4videopreview.json";
        this.videoRecordJsonName = "pipeline4videorecord.json";
        this.captureJsonName = "pipeline4videocapture.json";
    }

    @Override
    final void onCharacteristicsSet() {
    }
}
