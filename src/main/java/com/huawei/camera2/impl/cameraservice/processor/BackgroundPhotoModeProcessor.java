/*
 * Sets the preview and capture pipeline config names for background photo mode and registers the
 * two face beauty request keys in totalKeys.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import com.huawei.camera2ex.CaptureRequestEx;

/**
 * Background Photo-taking mode
 *
 */
public class BackgroundPhotoModeProcessor extends AbstractProcessor {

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
