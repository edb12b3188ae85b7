/*
 * Reports the slow-motion box frame-rate feature id and otherwise reuses its parent; its set
 * returns false and changes nothing.
 */
package com.huawei.camera2.function.resolution.uiservice;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.FeatureId;

public class SlowMotionBoxFpsFunction extends SlowMotionSettingFpsFunction {

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.SLOW_MOTION_FPS_BOX;
    }

    @Override
    public boolean set(@NonNull String value, boolean onlyChangeFunction, boolean isTakePicture, boolean needPersist) {
        return false;
    }
}
