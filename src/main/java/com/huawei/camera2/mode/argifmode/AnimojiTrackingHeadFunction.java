/*
 * Provides an on/off switch for the animoji real background, stored under one background key. get
 * returns "on" whenever the conflict disables the switch or restores its default, and otherwise
 * reads the stored value. set writes to the same storage with the same key and flags, so get reads
 * back what set saved. The function reports itself as available in every environment.
 */
package com.huawei.camera2.mode.argifmode;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;

import java.util.Arrays;

public class AnimojiTrackingHeadFunction extends FunctionBase {

    private static final String BACKGROUND_SWITCH_NAME = "ar_animoji_bg";

    @Override
    public String get(@NonNull ConflictParamInterface conflict) {
        // Both conflict cases return "on" without reading storage, so a stored "off" is hidden
        // while they apply.
        if (conflict.isDisabled() || conflict.isRestoreDefault()) {
            return "on";
        } else {
            // Uses the same mode string, key and flags as persist in set, so it reads the value
            // set saved.
            return read("persist_on_awhile", BACKGROUND_SWITCH_NAME, false, true, "on");
        }
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.ANIMOJI_TRACKING_HEAD;
    }

    @Override
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("off", "on"));
    }

    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        // Both elements share one description string and differ only in value and icon.
        return new FixedUiElements()
                .add(new UiElement().setValue("off").setIconId(R.drawable.ic_camera_ar_3d_animoji_bg_off)
                        .setDescId(R.string.animoji_real_background))
                .add(new UiElement().setValue("on").setIconId(R.drawable.ic_camera_ar_3d_animoji_bg_normal)
                        .setDescId(R.string.animoji_real_background))
                .setViewId(R.id.feature_animoji_tracking_head);
    }

    @Override
    public boolean set(@NonNull String value, boolean enabled, boolean applied, boolean format) {
        if (enabled) {
            // Only the second parameter gates the write; whatever the flags, set returns true.
            persist("persist_on_awhile", BACKGROUND_SWITCH_NAME, false, true, value);
        }
        return true;
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        return true;
    }

}
