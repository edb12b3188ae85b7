/*
 * Exposes the time-lapse duration as a camera feature. Its choices are the keys of FeatureValue's
 * keep-time map. The chosen key is read and written under "time_lapse_duration" in the
 * "persist_on_awhile" store, and "AUTO" is reported whenever the conflict parameter disables the
 * feature or asks for its default. A set sends nothing to the camera: it only persists the key
 * and, for config updates, triggers a gear-slip vibration.
 */
package com.huawei.camera2.function.timelapsepro;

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
import com.huawei.camera2.utils.VibrateUtil;

import java.util.ArrayList;
import java.util.List;

public class TimeLapseDurationFunction extends FunctionBase {
    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new UnfixedUiElements()
                .setIconId(R.drawable.ic_camera_operate_time_lapse_timekeeping)
                .setTitleId(R.string.keep_time_title)
                .setViewId(R.id.feature_time_lapse_keeping);
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        // The choices are the map's keys in the map's own iteration order; the numbers they map to
        // are looked up later, as in TimeLapseProParamsManager.getDurationValue.
        final List<String> values = new ArrayList<>(FeatureValue.getKeepTimeValueMap().keySet());
        return new ValueSet().setValues(values);
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface param) {
        // A disabled or restore-default request returns "AUTO" at once, without reading storage.
        if (param.isDisabled() || param.isRestoreDefault()) {
            return "AUTO";
        }

        return read("persist_on_awhile", "time_lapse_duration", true, true, "AUTO");
    }

    @Override
    public boolean set(@NonNull String newValue, boolean storable, boolean isConfigUpdate, boolean alreadyNotified) {
        if (isConfigUpdate) {
            VibrateUtil.doGearSlip();
        }
        // A non-storable set still returns true but leaves the stored key unchanged, so the next
        // get returns the older value.
        if (storable) {
            persist("persist_on_awhile", "time_lapse_duration", true, true, newValue);
        }
        return true;
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.TIME_LAPSE_DURATION;
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnvironment) {
        // Reports availability without looking at the environment.
        return true;
    }
}
