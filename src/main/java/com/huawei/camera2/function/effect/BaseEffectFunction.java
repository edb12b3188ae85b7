package com.huawei.camera2.function.effect;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;

/**
 * Base effect function.
 */
public class BaseEffectFunction extends FunctionBase {
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.FILTER_EFFECT;
    }
}
