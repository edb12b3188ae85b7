/*
 * Cosplay photo mode uses the same preview and capture config names as background photo and adds
 * the two face beauty keys to totalKeys.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import com.huawei.camera2ex.CaptureRequestEx;

/**
 * Cosplay photo mode processor
 *
 */
public class CosplayPhotoModeProcessor extends AbstractProcessor {

    @Override
    void initJsonFile() {
        previewJsonName = "pipeline4fdAR.json";
        captureJsonName = "pipeline4capdavinci.json";
    }

    @Override
    void initParameters() {
        totalKeys.add(CaptureRequestEx.HUAWEI_FACE_MEIWO);
        totalKeys.add(CaptureRequestEx.HUAWEI_FACE_BEAUTY_LEVEL);
    }
}
