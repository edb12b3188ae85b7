/*
 * Declares the super night ISO setting as a feature whose value is a string key, "AUTO" by
 * default. get returns the stored choice unless the conflict parameters disable the feature or ask
 * for defaults. set only stores the choice, and the allowed values come from the keys of the
 * shared ISO value map.
 */
package com.huawei.camera2.function.zalnoria;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FeatureValue;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UnfixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.CustomConfigurationUtil;

import java.util.ArrayList;

/**
 * Class that declares features of super night ISO function.
 */

public class ZalnoRiaIsoFunction extends FunctionBase {
    private static final String VALUE_AUTO = "AUTO";

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface param) {
        // Both the disabled and the restore-default cases force "AUTO" without touching the stored
        // value, so the user's choice comes back once the conflict clears.
        if (param.isDisabled() || param.isRestoreDefault()) {
            return VALUE_AUTO;
        }

        // This read uses the same scope and key as set, so the value set stored is read back here.
        // It returns "AUTO" when nothing is stored.
        return read("persist_on_awhile", "super_night_iso", true, true, VALUE_AUTO);
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.SUPER_NIGHT_ISO;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        // The value list is copied from the map's keys, in the iteration order of that key set.
        ArrayList<String> valueList = new ArrayList<>(FeatureValue.getIsoValueMap().keySet());
        return new ValueSet().setValues(valueList);
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        // The unfixed elements carry only an icon, a title and a view id; no per-value entries are
        // built here.
        return new UnfixedUiElements()
                .setIconId(R.drawable.ic_camera_nightshot_iso_adjust)
                .setTitleId(R.string.super_night_iso_title)
                .setViewId(R.id.feature_super_nightiso);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        // The lite-configuration check comes first: on such a device the feature is unavailable
        // even if super night is supported.
        if (CustomConfigurationUtil.isQcomEmuiLite()) {
            return false;
        }
        return CustomConfigurationUtil.isSupportedSupperNight();
    }

    @Override
    public boolean set(@NonNull String value, boolean shouldPersist, boolean shouldApply, boolean isFromUiInteract) {
        // Storing is the only effect here; nothing is sent to the camera, and the result is true
        // for every value.
        if (shouldPersist) {
            persist("persist_on_awhile", "super_night_iso", true, true, value);
        }
        return true;
    }
}
