/*
 * Sets the inherited preview, record and capture pipeline JSON names for video mode; no extra
 * parameters are initialized.
 */
package com.huawei.camera2.cameraservice.processor;

public class VideoModeProcessor extends AbstractVideoProcessor {

    @Override
    void initParameters() {

    }

    @Override
    void initJsonFile() {
        mPreviewJsonName = "pipeline4videopreview.json";
        mRecordJsonName = "pipeline4videorecord.json";
        mCaptureJsonName = "pipeline4videocapture.json";
    }
}
