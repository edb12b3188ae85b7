/*
 * Effect photo mode sets its preview and capture pipeline config names and adds the color effect
 * level and mode keys to totalKeys.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import com.huawei.camera2ex.CaptureRequestEx;

/**
 * Effect Photo Processor
 *
 */
public class EffectModeProcessor extends AbstractProcessor {
    @Override
    void initJsonFile() {
        previewJsonName = "pipeline4effect.json";
        captureJsonName = "pipeline4capeffect.json";
    }

    @Override
    void initParameters() {
        totalKeys.add(CaptureRequestEx.HUAWEI_COLOR_EFFECT_LEVEL);
        totalKeys.add(CaptureRequestEx.HUAWEI_COLOR_EFFECT_MODE);
    }
}
