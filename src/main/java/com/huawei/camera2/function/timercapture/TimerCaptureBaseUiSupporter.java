package com.huawei.camera2.function.timercapture;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;

import java.util.List;
import java.util.stream.Collectors;

/**
 * base ui supporter for timer capture.
 *
 */
public abstract class TimerCaptureBaseUiSupporter {
    /**
     * The first entry is the "off" value returned by getDisableValue, so the list must not be
     * empty.
     */
    protected final List<Integer> values;

    public TimerCaptureBaseUiSupporter(@NonNull List<Integer> values) {
        this.values = values;
    }

    /**
     * get timer capture ui elements.
     *
     * @param context for get resources from the context
     * @return timer capture ui elements for setting or tabbar
     */
    @NonNull
    public abstract UiElementInterface getUiElements(@NonNull Context context);

    /**
     * Relies on values.get(0) being the off entry; both subclasses put 0 first.
     */
    public int getDisableValue() {
        return values.get(0);
    }

    @NonNull
    public ValueSetInterface getSupportedValueSet() {
        // Each value becomes its string form, for example 5 becomes "5", matching the values that
        // set() parses back.
        return new ValueSet().setValues(values.stream().map(String::valueOf).collect(Collectors.toList()));
    }
}
