/*
 * Declares the super night shutter setting in the same shape as the ISO one: a string value that
 * defaults to "AUTO", read and stored under "super_night_shutter", with allowed values taken from
 * the keys of the shared shutter value map. get yields "AUTO" while conflicts disable the feature
 * or request defaults. set persists the value and does nothing else.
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
 * Class that declares features of super night shutter function.
 */

public class ZalnoRiaShutterFunction extends FunctionBase {
    private static final String VALUE_AUTO = "AUTO";
    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface param) {
        // Forcing "AUTO" here leaves the persisted value untouched, so later reads after the
        // conflict ends return the user's choice.
        if (param.isDisabled() || param.isRestoreDefault()) {
            return VALUE_AUTO;
        }
        // With no stored entry, the default "AUTO" is returned, which matches the disabled case.
        return read("persist_on_awhile", "super_night_shutter", true, true, VALUE_AUTO);
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.SUPER_NIGHT_SHUTTER;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        // Builds a new list from the shutter map's keys; the order follows that map's key set.
        ArrayList<String> shutterList = new ArrayList<>(FeatureValue.getShutterValueMap().keySet());
        return new ValueSet().setValues(shutterList);
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        // Only an icon, a title and a view id are set; no per-value elements are declared here.
        return new UnfixedUiElements()
                .setIconId(R.drawable.ic_camera_nightshot_shutteradjust)
                .setTitleId(R.string.super_night_shutter_title)
                .setViewId(R.id.feature_super_night_shutter);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        // Returns false on the lite configuration before the super night support check is
        // consulted.
        if (CustomConfigurationUtil.isQcomEmuiLite()) {
            return false;
        }
        return CustomConfigurationUtil.isSupportedSupperNight();
    }

    @Override
    public boolean set(@NonNull String value, boolean shouldPersist, boolean shouldApply, boolean isFromUiInteract) {
        // Persisting is the only effect: no camera parameter is changed, and true is returned for
        // any value.
        if (shouldPersist) {
            persist("persist_on_awhile", "super_night_shutter", true, true, value);
        }
        return true;
    }
}
