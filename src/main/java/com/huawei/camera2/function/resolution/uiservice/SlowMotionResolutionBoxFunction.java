/*
 * Slow motion resolution function reported under the box feature id; its set always refuses a
 * value, and its attach registers no pre-capture handler.
 */
package com.huawei.camera2.function.resolution.uiservice;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.FeatureId;

public class SlowMotionResolutionBoxFunction extends SlowMotionResolutionFunction {
    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.SLOW_MOTION_RESOLUTION_BOX;
    }

    @Override
    public boolean set(@NonNull String value, boolean persist, boolean fromUser, boolean fromAttach) {
        return false;
    }

    @Override
    protected void setPreHandler() {
        // do nothing
    }
}
