/*
 * Sets up beauty photo mode by registering two face beauty request keys and naming its preview and
 * capture pipeline files.
 */
package com.huawei.camera2.cameraservice.processor;

import com.huawei.camera2ex.CaptureRequestEx;

public class BeautyModeProcessor extends AbstractProcessor {

    @Override
    void initParameters() {
        totalKeys.add(CaptureRequestEx.HUAWEI_FACE_MEIWO);
        totalKeys.add(CaptureRequestEx.HUAWEI_FACE_BEAUTY_LEVEL);
    }

    @Override
    void initJsonFile() {
        mPreviewJsonName = "pipeline4fd_beauty.json";
        mCaptureJsonName = "pipeline4beautycap.json";
    }
}
