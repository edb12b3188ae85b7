/*
 * Master AI box feature whose set call never accepts a change.
 */
package com.huawei.camera2.function.smartassistant;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.FeatureId;

public final class MasterAiBoxFunction extends MasterAiFunction {
    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.MASTER_AI_BOX;
    }

    @Override
    public boolean set(@NonNull String key, boolean isWaterMarkOn, boolean ignored1, boolean ignored2) {
        // Ignores all arguments and reports false.
        return false;
    }
}
