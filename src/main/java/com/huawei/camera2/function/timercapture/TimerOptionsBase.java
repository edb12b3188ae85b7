package com.huawei.camera2.function.timercapture;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;

import java.util.List;

/**
 * Timer options that also react when the chosen timer value changes. The options are the values
 * of {@link TimerCaptureBaseUiSupporter}, the first being the "off" value.
 */
public abstract class TimerOptionsBase extends TimerCaptureBaseUiSupporter {
    /**
     * The timer values in seconds, the same list as the supporter's values.
     */
    protected final List<Integer> timerValues;

    /**
     * Creates the options.
     *
     * @param timerValues the timer values in seconds, "off" (0) first
     */
    public TimerOptionsBase(@NonNull List<Integer> timerValues) {
        super(timerValues);
        // The field keeps the very list passed in, so later changes by the caller show through
        // timerValues; subclasses index it with the "off" value at 0.
        this.timerValues = timerValues;
    }

    /**
     * Called when the timer value changes.
     *
     * @param fEnvi the function environment
     * @param value the new value, in seconds as a string
     */
    public abstract void onValueChanged(@NonNull FunctionEnvironmentInterface fEnvi, @NonNull String value);
}
