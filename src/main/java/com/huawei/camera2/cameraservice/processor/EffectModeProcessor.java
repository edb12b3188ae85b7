/*
 * Sets up the filter-effect mode: registers the color-effect level and color-effect mode request
 * keys in the shared key list and names separate preview and capture pipeline JSON files.
 */
package com.huawei.camera2.cameraservice.processor;

import com.huawei.camera2ex.CaptureRequestEx;

public class EffectModeProcessor extends AbstractProcessor {

    private static final String TAG = "CSI_" + EffectModeProcessor.class.getSimpleName();

    @Override
    void initParameters() {
        totalKeys.add(CaptureRequestEx.HUAWEI_COLOR_EFFECT_LEVEL);
        totalKeys.add(CaptureRequestEx.HUAWEI_COLOR_EFFECT_MODE);
    }

    @Override
    void initJsonFile() {
        mPreviewJsonName = "pipeline4effect.json";
        mCaptureJsonName = "pipeline4capeffect.json";
    }
}
