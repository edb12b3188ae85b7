/*
 * Provides a settings-menu entry whose only value is a fixed constant. The supported value set,
 * the UI element and get all expose that same constant, and set acts only when the change comes
 * from the user.
 */
package com.huawei.camera2.uiservice.innerfunction;

import android.content.Context;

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

import java.util.Collections;

/**
 * Setting entry function.
 */

public class SettingEntryFunction extends FunctionBase {
    /**
     * The single value of this feature. It is shared by the value set, the UI element and get, so
     * all three always match.
     */
    private static final String VALUE = "setting";

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.SETTING_ENTRY;
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnvironment) {
        // The entry is offered in every environment; no condition is checked.
        return true;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Collections.singletonList(VALUE));
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new UiElement().setValue(VALUE).setIconId(R.drawable.ic_camera_setting_normal)
                .setDescId(R.string.settings_menu_title).setViewId(R.id.feature_setting_entrance);
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        return VALUE;
    }

    @Override
    public boolean set(@NonNull String value, boolean realModify, boolean isUserAction, boolean flushRequest) {
        // Only a user tap opens the menu. Programmatic or restored sets return false and leave the
        // UI untouched.
        if (isUserAction) {
            env.getUiService().showSettingMenu();
            return true;
        }

        return false;
    }
}
