/*
 * Video processor that registers no request keys and names three pipeline files, the record one
 * used when exchangeSurface sees a type 4 surface.
 */
package com.huawei.camera2.cameraservice.processor;

public class NortaRelModeProcessor extends AbstractVideoProcessor {

    @Override
    void initParameters() {
    }

    @Override
    void initJsonFile() {
        mPreviewJsonName = "pipeline4videobeautypreview.json";
        mRecordJsonName = "pipeline4videobeautyrecord.json";
        mCaptureJsonName = "pipeline4videobeautycapture.json";
    }
}
