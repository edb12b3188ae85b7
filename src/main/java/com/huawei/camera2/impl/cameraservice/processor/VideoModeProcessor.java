package com.huawei.camera2.impl.cameraservice.processor;

/**
 * Plain video processor with separate preview, record and capture pipelines and no extra keys.
 */
class VideoModeProcessor extends  AbstractVideoProcessor {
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
