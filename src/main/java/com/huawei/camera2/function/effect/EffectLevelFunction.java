/*
 * Controls the strength of the device color effect as a number whose range comes from the camera
 * characteristics. get records the effect name passed in the conflict parameter, and both get and
 * set use that name in the storage key. This keeps a separate level for each effect. set rounds
 * the value, applies it to both the capture and preview flows, then triggers a preview request so
 * the change is shown. The feature is offered only when the device reports at least one color
 * effect mode.
 */
package com.huawei.camera2.function.effect;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.huawei.camera2.api.R;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.RangeUiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.Map;

public class EffectLevelFunction extends FunctionBase {
    /**
     * Set only by get; before the first get with a name, it is null and the key becomes
     * "EffectLevelParameter_null".
     */
    private String mCurrentEffectName;

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.FILTER_EFFECT_LEVEL;
    }

    @Override
    public UiElementInterface getUiElements(Context context) {
        return new RangeUiElement().setStep(AppUtil.getFloatValue(2131361831)).setTitleId(2131428289)
                .setDescId(2131427459)
                .setIconId(2130837741)
                .setActiveIconId(2130837743)
                .setViewId(R.id.feature_effect_level);
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        int[] range = env.getCharacteristics().get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_COLOR_EFFECT_RANGE);
        ValueSetInterface valueSet = null;
        // Returns null when the characteristic is missing or has fewer than two entries; the first
        // entry is the minimum and the second the maximum.
        if (range != null && range.length >= 2) {
            valueSet = new ValueSet().setMinValue(range[0]).setMaxValue(range[1]);
        }

        return valueSet;
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflictParam) {
        if (conflictParam.specialInfo() != null) {
            // A null specialInfo keeps the previous effect name, so the level of the last named
            // effect is read.
            mCurrentEffectName = conflictParam.specialInfo();
        }
        // Defaults to "16" when this effect has no stored level.
        return read("persist_forever", "EffectLevelParameter_" + mCurrentEffectName, String.valueOf(16));
    }

    @Override
    @Nullable
    public Map<FeatureId, ConflictParamInterface> getConflictParams(String value) {
        return super.getConflictParams(value);
    }

    @Override
    public boolean set(String value, boolean persist, boolean fromUser, boolean fromAttach) {
        // Rounds to the nearest integer, so "12.4" becomes 12 and "12.5" becomes 13; a value that
        // is not numeric throws NumberFormatException.
        int level = Math.round(Float.valueOf(value));
        env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_COLOR_EFFECT_LEVEL, level);
        env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_COLOR_EFFECT_LEVEL, level);
        // The preview request makes the new level show at once, while the capture flow uses it for
        // the next shot.
        env.getMode().getPreviewFlow().capture(null);
        if (persist) {
            // Stores the original string rather than the rounded level, under the effect name from
            // the last get.
            persist("persist_forever", "EffectLevelParameter_" + mCurrentEffectName, value);
        }
        return true;
    }

    @Override
    public boolean isAvailable(FunctionEnvironmentInterface env) {
        byte[] supportedByDevice = env.getCharacteristics().get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_COLOR_EFFECT_MODES);
        // A null or empty list of modes means the device has no color effects to adjust.
        return supportedByDevice != null && supportedByDevice.length >= 1;
    }
}
