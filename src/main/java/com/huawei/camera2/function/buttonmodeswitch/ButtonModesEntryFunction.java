/*
 * Provides an on/off entry button that, when the user changes it, switches the camera to one of
 * two fixed modes. The value is stored in the "persist_on_awhile" store under the key that get
 * reads, with "off" as the default. Only user-driven calls to set change the mode, so restoring
 * the value on attach or from elsewhere only updates storage. The button is offered only for the
 * rear camera.
 */
package com.huawei.camera2.function.buttonmodeswitch;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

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
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.Arrays;

public class ButtonModesEntryFunction extends FunctionBase {

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.BUTTON_MODES_ENTRY;
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(Context context) {
        // Each value has its own icon, so the button image shows the current state.
        return new FixedUiElements()
                .add(new UiElement().setValue("off").setIconId(2130838009))
                .add(new UiElement().setValue("on").setIconId(2130837589))
                .setViewId(R.id.feature_jaltero);
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("off", "on"));
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // Reads from the same key that set() writes the on/off value into, defaulting to "off".
        return read("persist_on_awhile", "button_mode_switch_extension_name", true, true,
                "off");
    }

    @Override
    public boolean isAvailable(FunctionEnvironmentInterface env) {
        // Availability depends only on which way the camera faces.
        return !env.isFrontCamera();
    }

    @Override
    public boolean set(String value, boolean persist, boolean fromUser, boolean fromAttach) {
        if (persist) {
            persist("persist_on_awhile", "button_mode_switch_extension_name", true, true, value);
        }
        // Calls that are not from the user, such as restoring the value on attach, leave the
        // current mode untouched.
        if (fromUser) {
            // Any value other than "on", including null, selects the video mode.
            final boolean openIxdeZo = "on".equals(value);
            if (openIxdeZo) {
                String targetModeName = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode";
                // The mode's group state is stored before the switch, so the mode is already
                // marked when setCurrentMode runs.
                PreferencesUtil.persistModeGroupState(targetModeName, env.getContext(), true);
                env.setCurrentMode(targetModeName);
            } else {
                String targetModeName = "com.huawei.camera2.mode.video.VideoMode";
                PreferencesUtil.persistModeGroupState(targetModeName, env.getContext(), true);
                env.setCurrentMode(targetModeName);
            }
        }
        return true;
    }
}
