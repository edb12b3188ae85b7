/*
 * Exposes the time-lapse auto/manual toggle as a feature whose view is a ScrollBarToggle. The
 * toggle is created from the environment on the first UI request and reused afterwards. Its two
 * choices are the resolved "auto" and "manual" resource strings. The current choice is kept under
 * "time_lapse_manual_parameter" in the "persist_on_awhile" store, with the "auto" string as the
 * default. A set updates the toggle on the UI thread and always persists the value, whatever the
 * storable flag says.
 */
package com.huawei.camera2.function.timelapsepro;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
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
import java.util.List;

public class TimeLapseManualParameterFunction extends FunctionBase {
    /**
     * Null until getUiElements first runs; set skips the view update while it is null but still
     * persists.
     */
    private ScrollBarToggle scrollBarToggle;

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        // Built once and reused, so repeated UI requests get the same view object.
        if (scrollBarToggle == null) {
            scrollBarToggle = new ScrollBarToggle(env.getContext(), env.getBus(),
                    env.getContext().getDrawable(R.drawable.btn_effect_dr), "time_lapse_manual_parameter_toggle");
        }
        // The value shown with the view is read from storage on every call, so it reflects the
        // last persisted choice.
        String value = read("persist_on_awhile", "time_lapse_manual_parameter", true, true,
                AppUtil.getString(R.string.param_auto));
        return new CustomUiElement().setView(scrollBarToggle).setValue(value);
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        // The choices are resolved resource strings rather than fixed keys, so a stored value
        // matches a choice only if it was written under the same resolved text.
        final List<String> values = Arrays.asList(AppUtil.getString(R.string.param_auto),
                AppUtil.getString(R.string.param_manual));
        return new ValueSet().setValues(values);
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface param) {
        // Unlike the duration and interval features, this ignores the conflict parameter and
        // returns the stored value even when disabled or restoring defaults.
        return read("persist_on_awhile", "time_lapse_manual_parameter", true, true,
                AppUtil.getString(R.string.param_auto));
    }

    @Override
    public boolean set(@NonNull String newValue, boolean storable, boolean isConfigUpdate, boolean alreadyNotified) {
        // The view update is posted to the UI thread with newValue and isConfigUpdate captured, so
        // it may run after persist below has already finished.
        AppUtil.runOnUiThread(() -> {
            if (scrollBarToggle != null) {
                scrollBarToggle.onScrollBarValueChanged(newValue, isConfigUpdate);
            }
        });
        persist("persist_on_awhile", "time_lapse_manual_parameter", true, true, newValue);
        return true;
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.TIME_LAPSE_MANUAL_PARAMETER;
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnvironment) {
        // Leaves availability to FunctionBase.
        return super.isAvailable(functionEnvironment);
    }
}
