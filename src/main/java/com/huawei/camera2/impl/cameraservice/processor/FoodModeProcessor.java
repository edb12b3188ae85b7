/*
 * Food-mode processor that registers the scene, smile, mirror, face and food request keys it
 * handles, and names its preview and capture pipeline JSON files.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import com.huawei.camera2ex.CaptureRequestEx;

class FoodModeProcessor extends AbstractProcessor {
    @Override
    void initParameters() {
        // The keys added here form the set of request keys this processor takes part in.
        totalKeys.add(CaptureRequestEx.HUAWEI_EXT_SCENE_MODE);
        totalKeys.add(CaptureRequestEx.HUAWEI_SMILE_DETECTION);
        totalKeys.add(CaptureRequestEx.HUAWEI_CAPTURE_MIRROR);
        totalKeys.add(CaptureRequestEx.HUAWEI_FACE_MEIWO);
        totalKeys.add(CaptureRequestEx.HUAWEI_NICE_FOOD_MODE);
    }

    @Override
    void initJsonFile() {
        // Preview and capture use separate pipeline descriptions.
        previewJsonName = "pipeline4food.json";
        captureJsonName = "pipeline4foodcap.json";
    }
}
