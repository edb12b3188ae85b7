/*
 * Supplies the preview, record and capture config names for background video;
 * AbstractVideoProcessor does the surface exchange, and no keys are added.
 */
package com.huawei.camera2.impl.cameraservice.processor;

public class BackgroundVideoModeProcessor extends AbstractVideoProcessor {

    @Override
    void initJsonFile() {
        previewJsonName = "pipeline4videopreview.json";
        recordJsonName = "pipeline4videorecord.json";
        captureJsonName = "pipeline4videocapture.json";
    }

    @Override
    void initParameters() {
    }
}
