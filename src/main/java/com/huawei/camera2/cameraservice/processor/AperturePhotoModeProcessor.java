/*
 * Sets up aperture photo mode by registering the scene mode, smile detection and capture mirror
 * request keys and naming separate preview and capture pipeline files.
 */
package com.huawei.camera2.cameraservice.processor;

import com.huawei.camera2ex.CaptureRequestEx;

public class AperturePhotoModeProcessor extends AbstractProcessor {

    @Override
    void initParameters() {
        totalKeys.add(CaptureRequestEx.HUAWEI_EXT_SCENE_MODE);
        totalKeys.add(CaptureRequestEx.HUAWEI_SMILE_DETECTION);
        totalKeys.add(CaptureRequestEx.HUAWEI_CAPTURE_MIRROR);
    }

    @Override
    void initJsonFile() {
        mPreviewJsonName = "pipeline4aperturepreview.json";
        mCaptureJsonName = "pipeline4aperturecap.json";
    }
}
