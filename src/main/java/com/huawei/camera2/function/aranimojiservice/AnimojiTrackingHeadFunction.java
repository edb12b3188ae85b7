/*
 * Declares the two-state tracking-head feature with values off and on, each with its own icon and
 * description, and stores the chosen value under the ar_animoji_bg key. get returns on when the
 * conflict param disables the feature or asks for the default, and otherwise reads the persisted
 * value with on as the fallback. set writes only when persist is true. The Animoji services hide
 * this feature's button through a conflict param while no material is set.
 */
package com.huawei.camera2.function.aranimojiservice;

import android.content.Context;
import android.support.annotation.NonNull;

import com.huawei.camera2.api.R;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;

import java.util.Arrays;

public class AnimojiTrackingHeadFunction extends FunctionBase{

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.ANIMOJI_TRACKING_HEAD;
    }

    @Override
    public UiElementInterface getUiElements(Context context) {
        return new FixedUiElements()
                .add(new UiElement()
                    .setValue("off")
                    .setIconId(2130838258)
                    .setDescId(2131427767))
                .add(new UiElement()
                        .setValue("on")
                        .setIconId(2130838260)
                        .setDescId(2131427757))
                .setViewId(R.id.feature_animoji_tracking_head);
    }

    @Override
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet()
                .setValues(Arrays.asList("off", "on"));
    }

    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        String defaultValue = "on";
        // A disabled or restore-default conflict bypasses storage completely and yields on.
        String storedValue = (conflictParam.isDisabled() || conflictParam.isRestoreDefault()) ? defaultValue :
                read("persist_on_awhile",
                        "ar_animoji_bg",
                        false,
                        true,
                        defaultValue);
        return storedValue;
    }

    @Override
    public boolean set(String value, boolean persist, boolean fromUser, boolean fromAttach) {
        // When persist is false, nothing is stored and get keeps returning the earlier value.
        if (persist) {
            persist("persist_on_awhile",
                    "ar_animoji_bg",
                    false,
                    true,
                    value);
        }
        // Reports success whether or not anything was written.
        return true;
    }

    @Override
    public boolean isAvailable(FunctionEnvironmentInterface env) {
        // The feature is offered in every environment.
        return true;
    }
}
