/*
 * Exposes the time-lapse duration as a feature whose value is persisted under
 * "time_lapse_duration" and whose choices are the keys of the keep-time map. It reads as "AUTO"
 * whenever the feature is disabled by a conflict or is being restored. Setting a value only
 * vibrates and persists it; no preview or capture parameter is touched here.
 */
package app.timelapse;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

/**
 * TimeLapseDurationFunction
 *
 */
public final class TimeLapseDurationFunction extends FunctionBase {
    @Override
    public boolean isAvailable(@NonNull final FunctionEnvironmentInterface env) {
        return true;
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.TIME_LAPSE_DURATION;
    }

    @Override
    @Nullable
    public String get(@NonNull final ConflictParamInterface param) {
        // 1. Show as "AUTO" when the function is disabled by conflict.
        // 2. Show as "AUTO" when the function is to be restored to default.
        if (param.isDisabled() || param.isRestoreDefault()) {
            return "AUTO";
        }
        return read("persist_on_awhile", "time_lapse_duration", true, true, "AUTO");
    }

    @Override
    public boolean set(@NonNull final String value, final boolean shouldPersist,
                       final boolean withAnimation, final boolean afterMenuClosed) {
        // vibrate(based on condition)
        if (withAnimation) {
            VibrateUtil.doGearSlip();
        }

        if (shouldPersist) {
            // Without shouldPersist the value is not stored, yet the method still reports success.
            persist("persist_on_awhile", "time_lapse_duration", true, true, value);
        }
        return true;
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        // Choices follow the key-set iteration order of the keep-time map; any value outside this
        // set makes TimeLapseController.getDurationSeconds return 0.
        final ArrayList<String> timeList = new ArrayList<String>(FeatureValue.getKeepTimeValueMap().keySet());

        ValueSet valueSet = new ValueSet();
        valueSet.setValues(timeList);
        return valueSet;
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull final Context context) {
        UnfixedUiElements element = new UnfixedUiElements();
        element.setIconId(2131231575).setTitleId(2131887031)
                .setViewId(2131362419);
        return element;
    }
}
