/*
 * Sets up the default photo mode: registers the scene-mode, smile-detection, capture-mirror and
 * FACE_MEIWO keys and names the preview and capture pipeline JSON files.
 */
package com.huawei.camera2.cameraservice.processor;

import com.huawei.camera2ex.CaptureRequestEx;

public class PhotoModeProcessor extends AbstractProcessor {
    @Override
    void initParameters() {
        totalKeys.add(CaptureRequestEx.HUAWEI_EXT_SCENE_MODE);
        totalKeys.add(CaptureRequestEx.HUAWEI_SMILE_DETECTION);
        totalKeys.add(CaptureRequestEx.HUAWEI_CAPTURE_MIRROR);
        totalKeys.add(CaptureRequestEx.HUAWEI_FACE_MEIWO);
    }

    @Override
    void initJsonFile() {
        mPreviewJsonName = "pipeline4fd.json";
        mCaptureJsonName = "pipeline4capdavinci.json";
    }
}
