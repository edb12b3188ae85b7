/*
 * Video-mode processor that adds no request keys and names separate preview, record and capture
 * pipeline files.
 */
package com.huawei.camera2.impl.cameraservice.processor;

class VideoModeProcessor extends  AbstractVideoProcessor {
    /**
     * Left empty, so no mode-specific request keys are registered.
     */
    @Override
    void initParameters() {
    }

    @Override
    void initJsonFile() {
        previewJsonName = "pipeline4videopreview.json";
        recordJsonName = "pipeline4videorecord.json";
        captureJsonName = "pipeline4videocapture.json";
    }
}
