/*
 * Provides an on/off feature that switches the camera between the portrait movie mode and the
 * beauty mode. No state is stored: get() reports "on" only while the environment's current mode
 * name equals the portrait movie mode class name. Only set() calls marked as coming from the user
 * have any effect. Each such call persists the group state for the target mode, makes that mode
 * current and shows a toast, and set() always returns true. The feature is offered only when the
 * camera characteristics and the custom configuration both allow portrait movie.
 */
package com.huawei.camera2.mode.beauty;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.huawei.camera2.api.R;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.Arrays;

public class PortraitMovieEntryFunction extends FunctionBase {

    @Override
    public @NonNull FeatureId getFeatureId() {
        return FeatureId.PORTRAIT_MOVIE_ENTRY;
    }

    @Override
    public @Nullable UiElementInterface getUiElements(Context context) {
        // Both elements share one view id, and their values match the two values that
        // getSupportedValueSet reports.
        return new FixedUiElements()
                .add(new UiElement().setValue("off").setIconId(2130837806).setDescId(2131427451))
                .add(new UiElement().setValue("on").setIconId(2130837807).setDescId(2131427435))
                .setViewId(R.id.feature_portrait_movie);
    }

    @Override
    public @Nullable ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("off", "on"));
    }

    @Override
    public @Nullable String get(@NonNull ConflictParamInterface conflictParam) {
        // The value comes from a literal mode class name, so if that string stops matching the
        // mode's name, the feature always reads "off".
        boolean isPortraitMovieMode = "com.huawei.camera2.mode.beauty.PortraitMovieMode".equals(env.getModeName());
        return isPortraitMovieMode ? "on" : "off";
    }

    @Override
    public boolean set(String value, boolean persist, boolean fromUser, boolean fromAttach) {
        // Calls with fromUser false change nothing, whatever persist and fromAttach say, so
        // attaching or restoring a value never switches modes.
        if (fromUser) {
            boolean openPortraitMovie = "on".equals(value);
            if (openPortraitMovie) {
                String targetModeName = "com.huawei.camera2.mode.beauty.PortraitMovieMode";
                // The group state is persisted before the switch, and the toast is given a
                // duration of 2000.
                PreferencesUtil.persistModeGroupState(targetModeName, env.getContext(), true);
                env.setCurrentMode(targetModeName);
                env.getPlatformService().getService(TipsPlatformService.class)
                        .showToast(env.getContext().getString(2131428186), 2000);
            } else {
                // Before returning to beauty mode, the exit is reported with a flag telling
                // whether the current camera id equals the front camera id.
                ReporterWrap.atPortraitMovieExit(CameraUtil.getCameraID(env.getCharacteristics()) == ConstantValue.CAMERA_FRONT_ID);
                String targetModeName = "com.huawei.camera2.mode.beauty.BeautyMode";
                PreferencesUtil.persistModeGroupState(targetModeName, env.getContext(), true);
                env.setCurrentMode(targetModeName);
                env.getPlatformService().getService(TipsPlatformService.class)
                        .showToast(env.getContext().getString(2131428185), 2000);
            }
        }
        return true;
    }

    @Override
    public boolean isAvailable(FunctionEnvironmentInterface env) {
        // Both checks must pass: the characteristics check first, then the custom configuration
        // check.
        return CameraUtil.isPortraitMovieSupported(env.getCharacteristics())
                && CustomConfigurationUtil.isPortraitMovieEnabled();
    }
}
