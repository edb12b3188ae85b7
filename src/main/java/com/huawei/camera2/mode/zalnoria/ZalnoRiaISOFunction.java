/*
 * Supplies the SUPER_NIGHT_ISO feature: its icons and view id, ISO choices taken from the keys of
 * FeatureValue's ISO map, and a value stored under "super_night_iso". The value reads as "AUTO"
 * when the feature is disabled, restored to default or never stored. A user change triggers a gear
 * vibration, and a value is stored only when persisting is requested.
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
 * Plugin for select ISO value to take photo under super night mode.
 */
public class ZalnoRiaISOFunction extends FunctionBase {
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.SUPER_NIGHT_ISO;
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(Context context) {
        return new UnfixedUiElements().setIconId(2130838439).setActiveIconId(2130838440).setViewId(R.id.feature_super_nightiso);
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        Map<String, Byte> sIsoValueMap = FeatureValue.getIsoValueMap();
        List<String> list = new ArrayList<>(sIsoValueMap.keySet());
        // In right-to-left layouts the list is reversed, so the choices appear in mirrored order;
        // otherwise the order follows the map's key iteration.
        if (UIUtil.isLayoutDirectionRTL(env.getContext())) {
            list = Util.reverseList(list);
        }
        return new ValueSet().setValues(list);
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface iConflictParam) {
        // A disabled or restore-default conflict forces "AUTO" without reading storage, so the
        // stored value stays untouched.
        if (iConflictParam.isDisabled() || iConflictParam.isRestoreDefault()) {
            return "AUTO";
        }
        return this.read("persist_on_awhile", "super_night_iso",
            true, true, "AUTO");
    }

    @Override
    public boolean set(String value, boolean doPersist, boolean isUser, boolean doJudgeOverwrite) {
        if (isUser) {
            VibrateUtil.doGearSlip();
        }
        // Nothing is written unless doPersist is true, yet set returns true in every case.
        if (doPersist) {
            persist("persist_on_awhile", "super_night_iso",
                true, true, value);
        }
        return true;
    }

    @Override
    public boolean isAvailable(FunctionEnvironmentInterface func) {
        // The function is available only when the build is not QcomEmuiLite and super night is
        // supported.
        if (CustomConfigurationUtil.isQcomEmuiLite() || !CustomConfigurationUtil.isSupportedSupperNight()) {
            return false;
        }
        return true;
    }
}
