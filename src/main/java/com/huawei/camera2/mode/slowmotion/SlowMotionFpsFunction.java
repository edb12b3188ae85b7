/*
 * Provides the slow motion speed feature: four speed labels with icons, the subset that the back
 * camera's highest frame rate allows, and the current value read from a conflict parameter. A
 * user's choice is not kept here. It is forwarded as special info to the slow motion resolution
 * feature, with external conflict as the source. The feature is only available when super slow
 * motion is supported.
 */
package com.huawei.camera2.mode.slowmotion;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.huawei.camera2.api.R;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.utils.CameraUtil;

import java.util.Arrays;

/**
 * record slow motion frame rate
 */
public class SlowMotionFpsFunction extends FunctionBase {

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.SLOW_MOTION_FPS;
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(Context context) {
        // Builds all four labels every time; which of them are actually offered is decided
        // separately by the supported value set.
        return new FixedUiElements().add(new UiElement().setValue("4x")
                        .setIconId(2130838550))
                       .add(new UiElement().setValue("8x")
                                .setIconId(2130838552))
                       .add(new UiElement().setValue("16x")
                                .setIconId(2130838546))
                       .add(new UiElement().setValue("32x")
                                .setIconId(2130838548)).setViewId(R.id.feature_slowmotionfps);
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        // The choice rests on the back camera's highest platform rate, even when another camera is
        // in use. For example, 240 gives 4x, 8x and 32x, 120 gives 4x and 16x, and any other rate
        // returns null.
        int fps = CameraUtil.getPlatformHighestFps(CameraUtil.getBackCameraCharacteristics());
        if (120 == fps) {
            return new ValueSet().setValues(Arrays.asList("4x", "16x"));
        } else if (240 == fps) {
            return new ValueSet().setValues(
                    Arrays.asList("4x", "8x", "32x"));
        }
        return null;
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // Falls back to 4x when the conflict parameter carries no special info.
        return (null != conflictParam.specialInfo()) ? conflictParam.specialInfo() : "4x";
    }

    @Override
    public boolean set(String value, boolean forceChange, boolean isFromUser, boolean isNecessary) {
        // Only user changes are forwarded; other calls do nothing yet still report success.
        if (isFromUser) {
            UiServiceInterface uiService = env.getUiService();
            ConflictParamInterface conflictParams = new ConflictParam().specialInfo(value);
            uiService.setConflictParam(FeatureId.SLOW_MOTION_RESOLUTION, conflictParams, FeatureId.EXTERNAL_CONFLICT);
        }
        return true;
    }

    @Override
    public boolean isAvailable(FunctionEnvironmentInterface env){
        return CameraUtil.isSuperSlowMotionSupported(env.getCharacteristics());
    }
}
