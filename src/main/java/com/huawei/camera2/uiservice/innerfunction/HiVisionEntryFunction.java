/*
 * Exposes a one-value ("on") entry feature that launches the scanner app through Util.goToHiVision
 * when the framework updates it. It is offered only when the scanner package is installed, the
 * camera was entered from the main entry and the rear camera is in use. get ignores conflicts and
 * always reports "on", which the UI element binds to its icon, description and view id.
 */
package com.huawei.camera2.uiservice.innerfunction;

import common.helper.env.util.LogHelper;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Util;

import java.util.Collections;

/**
 * Using for launch Hi Vision's function.
 */
public class HiVisionEntryFunction extends FunctionBase {
    private static final String VALUE = "on";
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.HI_VISION_ENTRY;
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Collections.singletonList(VALUE));
    }

    @Override

    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        // All three conditions must hold; a front camera or a non-main entry hides the feature
        // even when the app is installed.
        return AppUtil.isAppInstalled("com.huawei.scanner") && environment.isEntryMain() &&
                !environment.isFrontCamera();
    }

    @Override
    public boolean set(@NonNull String value, boolean isInit, boolean isUpdateFunction, boolean openFeatureView) {
        // Only an update call launches the app, with a Bundle obtained from env through
        // LogHelper.getService. Init or plain sets return false and store nothing, so the value
        // never changes.
        if (isUpdateFunction) {
            Bundle bundle = (Bundle) LogHelper.getService(env, Bundle.class);
            Util.goToHiVision(env.getContext(), bundle);
            return true;
        }
        return false;
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflictParam) {
        return VALUE;
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new UiElement()
                .setValue(VALUE)
                .setIconId(R.drawable.ic_btn_hivision_normal)
                .setDescId(R.string.accessibility_access_hivision)
                .setViewId(R.id.feature_hi_vision);
    }
}
