/*
 * Cosplay video mode shares the background video config names; AbstractVideoProcessor chooses
 * between preview and record at surface exchange.
 */
package com.huawei.camera2.impl.cameraservice.processor;

/**
 * Cosplay Video mode processor
 *
 */
public class CosplayVideoModeProcessor extends AbstractVideoProcessor {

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
