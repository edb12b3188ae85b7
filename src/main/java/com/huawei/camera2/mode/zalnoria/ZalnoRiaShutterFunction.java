/*
 * Provides the SUPER_NIGHT_SHUTTER feature that ZalnoRiaMode reads on the rear camera through
 * uiService. The choices offered are the keys of FeatureValue's shutter map, reversed in
 * right-to-left layouts. The chosen value is read from and stored under "super_night_shutter",
 * with "AUTO" as the fallback.
 */
package com.huawei.camera2.mode.zalnoria;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.huawei.camera2.api.R;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FeatureValue;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UnfixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.VibrateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SUPER_NIGHT_SHUTTER function in ZalnoRiaMode
 */
public class ZalnoRiaShutterFunction extends FunctionBase {
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.SUPER_NIGHT_SHUTTER;
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(Context context) {
        return new UnfixedUiElements()
            .setIconId(2130838443)
            .setActiveIconId(2130838444)
            .setViewId(R.id.feature_super_night_shutter);
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        Map<String, Byte> shutterValueMap = FeatureValue.getShutterValueMap();
        // The list copies the map's key order, and right-to-left layouts get it reversed so the
        // visual order matches.
        List<String> showValues = new ArrayList<>(shutterValueMap.keySet());
        if (UIUtil.isLayoutDirectionRTL(env.getContext())) {
            showValues = Util.reverseList(showValues);
        }
        return new ValueSet().setValues(showValues);
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflicts) {
        // A disabled or restore-default conflict returns "AUTO" without touching storage.
        // Otherwise the stored value is returned, or "AUTO" when none is stored.
        if (conflicts.isDisabled() || conflicts.isRestoreDefault()) {
            return "AUTO";
        }
        return read("persist_on_awhile", "super_night_shutter", true, true, "AUTO");
    }

    @Override
    public boolean set(String newValue, boolean isPersist, boolean needReopen, boolean silent) {
        // needReopen only triggers a haptic tick, and nothing is sent to the camera from here. The
        // value is stored only when isPersist is true, and the method reports success in every
        // case.
        if (needReopen) {
            VibrateUtil.doGearSlip();
        }
        if (isPersist) {
            persist("persist_on_awhile", "super_night_shutter", true, true, newValue);
        }
        return true;
    }

    @Override
    public boolean isAvailable(FunctionEnvironmentInterface environment) {
        // The same configuration checks that ZalnoRiaMode.isAvailable starts with, without its
        // super-camera and front-characteristics checks.
        return !CustomConfigurationUtil.isQcomEmuiLite() && CustomConfigurationUtil.isSupportedSupperNight();
    }
}
