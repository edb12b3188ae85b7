package com.huawei.camera2.api.plugin.function;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

/**
 * Contract for one feature keyed by getFeatureId.
 */
public interface FunctionInterface {

    @NonNull
    FeatureId getFeatureId();

    /**
     * Gives the feature its environment before use; attach and detach bind it to and release it
     * from a mode.
     */
    void initEnv(@NonNull FunctionEnvironmentInterface env);

    boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface env);

    boolean isAvailable(@NonNull FunctionEnvironmentInterface env);

    void attach(@NonNull FunctionEnvironmentInterface env);

    /**
     * isModeExit tells whether the whole mode is closing rather than the feature being removed
     * alone.
     */
    void detach(boolean isModeExit);

    @Nullable ValueSetInterface getSupportedValueSet();

    /**
     * Maps each affected feature to how the given value of this feature restricts it; null means
     * no conflicts.
     */
    @Nullable Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value);

    @Nullable UiElementInterface getStartupUiElements(@NonNull Context context);

    @Nullable UiElementInterface getUiElements(@NonNull Context context);

    /**
     * Get the feature value from platform/hal
     *
     * @param param the conflict parameter of the object/feature
     * @return the value of the feature
     */
    @Nullable String get(@NonNull ConflictParamInterface param);

    /**
     * Set the feature value to platform/hal/mode
     *
     * @param value the value to be set for the feature
     * @param isChanged the value of this feature is really changed or not
     * @param isPersistent persist the value of this feature
     * @param isApply apply value this feature immediately
     * @return the feature value set request is accepted by platform/hal/mode
     */
    boolean set(@NonNull String value, boolean isChanged, boolean isPersistent, boolean isApply);

    /**
     * Lets a custom feature perform its own set request against the given environment.
     */
    interface RequestInterface {

        /**
         * Set the custom feature value
         *
         * @param env environment
         * @param value the protocol to be set for the custom feature
         * @param isChanged the value of this feature is really changed or not
         * @param isPersistent persist the value of this feature
         * @param isApply whether perform the effect immediately
         * @return true if the custom feature set accepted by hal/platform/mode; otherwise false
         */
        boolean set(@NonNull FunctionEnvironmentInterface env, @NonNull String value,
                    boolean isChanged, boolean isPersistent, boolean isApply);
    }

    /**
     * The Support interface.
     */
    interface SupportInterface {
        /**
         * Must be called before getSupportValues and getDefaultValue.
         */
        void init(@NonNull FunctionEnvironmentInterface env);

        @NonNull List<String> getSupportValues();

        @NonNull String getDefaultValue();
    }
}
