/*
 * Backs the time-lapse manual-parameter feature with a ScrollBarToggle view that is created on
 * first use. Its value is one of two string resources, the same two that TimeLapseController
 * writes as the auto and manual titles, and the first one is the default. Each set updates the
 * toggle on the UI thread and persists the value; getUiElements returns the toggle together with
 * the persisted value.
 */
package app.timelapse;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.CustomUiElement;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.utils.AppUtil;

import java.util.Arrays;

/**
 * Time lapse manual parameter function.
 */
public final class TimeLapseManualParameterFunction extends FunctionBase {
    private ScrollBarToggle toggle;

    @Override
    public boolean isAvailable(@NonNull final FunctionEnvironmentInterface env) {
        // Unlike the other time-lapse functions, availability is left to FunctionBase.
        return super.isAvailable(env);
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.TIME_LAPSE_MANUAL_PARAMETER;
    }

    @Nullable
    @Override
    public String get(@NonNull final ConflictParamInterface param) {
        return read("persist_on_awhile", "time_lapse_manual_parameter", true, true,
                AppUtil.getString(2131887358));
    }

    @Override
    public boolean set(@NonNull final String value, boolean shouldPersist, boolean vibrate, boolean afterMenuClosed) {
        // The toggle update goes through AppUtil.runOnUiThread, and the vibrate flag is passed on
        // to the toggle.
        AppUtil.runOnUiThread(() -> getToggle().onScrollBarValueChanged(value, vibrate));
        // Persists regardless of shouldPersist, so every value that is set gets stored.
        persist("persist_on_awhile", "time_lapse_manual_parameter", true, true, value);
        return true;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        ValueSet valueSet = new ValueSet();
        valueSet.setValues(Arrays.asList(AppUtil.getString(2131887358),
                AppUtil.getString(2131887359)));
        return valueSet;
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull final Context context) {
        // Uses the same key and default as get, so the toggle starts at the stored title or the
        // first resource.
        String value = read("persist_on_awhile", "time_lapse_manual_parameter", true, true,
                AppUtil.getString(2131887358));
        CustomUiElement element = new CustomUiElement();
        element.setView(getToggle()).setValue(value);
        return element;
    }

    /**
     * Synchronized so that concurrent callers share a single toggle; it reads env, so it can only
     * be called once the function is attached.
     */
    private synchronized ScrollBarToggle getToggle() {
        if (toggle == null) {
            toggle = new ScrollBarToggle(env.getContext(), env.getBus(), env.getContext().getDrawable(2131230910),
                    "time_lapse_manual_parameter_toggle");
        }
        return toggle;
    }
}
