/*
 * Sets up the food mode: registers the same scene-mode, smile-detection, capture-mirror and
 * FACE_MEIWO keys as PhotoModeProcessor plus the nice-food-mode key, and names its own preview and
 * capture pipeline JSON files.
 */
package com.huawei.camera2.cameraservice.processor;

import com.huawei.camera2ex.CaptureRequestEx;

/**
 *deal the food mode.
 */
public class FoodModeProcessor extends AbstractProcessor {

    @Override
    void initParameters() {
        totalKeys.add(CaptureRequestEx.HUAWEI_EXT_SCENE_MODE);
        totalKeys.add(CaptureRequestEx.HUAWEI_SMILE_DETECTION);
        totalKeys.add(CaptureRequestEx.HUAWEI_CAPTURE_MIRROR);
        totalKeys.add(CaptureRequestEx.HUAWEI_FACE_MEIWO);
        totalKeys.add(CaptureRequestEx.HUAWEI_NICE_FOOD_MODE);
    }

    @Override
    void initJsonFile() {
        mPreviewJsonName = "pipeline4food.json";
        mCaptureJsonName = "pipeline4foodcap.json";
    }
}
