/*
 * Video beauty mode supplies the video beauty preview, record and capture config names;
 * AbstractVideoProcessor picks preview or record during surface exchange.
 */
package com.huawei.camera2.impl.cameraservice.processor;

/**
 * Photo-taking mode with smart beauty for video
 *
 */
public class NortaRelModeProcessor extends AbstractVideoProcessor {

    @Override
    void initJsonFile() {
        previewJsonName = "pipeline4videobeautypreview.json";
        recordJsonName = "pipeline4videobeautyrecord.json";
        captureJsonName = "pipeline4videobeautycapture.json";
    }

    @Override
    void initParameters() {
    }
}
