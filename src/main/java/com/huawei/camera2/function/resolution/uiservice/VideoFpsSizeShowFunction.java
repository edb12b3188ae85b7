/*
 * Provides a fixed fps-indicator feature that is always "on": get always returns "on", set accepts
 * any value and only reports success, and the UI is one "on" element bound to the indicator view
 * and icon. The feature is offered only on products that are not car products.
 */
package com.huawei.camera2.function.resolution.uiservice;

import com.huawei.camera.R;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.ProductTypeUtil;

import java.util.Arrays;

public class VideoFpsSizeShowFunction extends FunctionBase {
    private static final String VALUE_ON = "on";
    private static final String VALUE_OFF = "off";
    private static final String TAG = "VideoFpsSizeShowFunction";

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.FPS_SIZE_SHOW;
    }

    @Override
    public ValueSetInterface getSupportedValueSet() {
        // "off" is listed as supported, but get never returns it.
        return new ValueSet().setValues(Arrays.asList(VALUE_OFF, VALUE_ON));
    }

    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        // A single UiElement is returned rather than a fixed list of choices.
        return new UiElement().setValue(VALUE_ON).setViewId(R.id.indicator_fps).setIconId(2131231000);
    }

    @Override
    public boolean set(@NonNull String v, boolean isPersist, boolean isNotify, boolean isForce) {
        // Stores nothing and touches no flow; any value reports success.
        return true;
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface param) {
        return VALUE_ON;
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface fei) {
        // Adds nothing beyond the base class attach.
        super.attach(fei);
    }

    @Override
    public void detach(boolean isBeReplaced) {
        super.detach(isBeReplaced);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface fei) {
        // Decides only on product type and ignores the environment passed in.
        return !ProductTypeUtil.isCarProduct();
    }
}
