package com.huawei.camera2.uiservice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.uiservice.ConflictProvider;
import com.huawei.camera2.api.uiservice.UiServiceInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用于检查和处理功能之间冲突的接口。
 *
 * <br>
 * <b>功能特点</b> <br>
 * <li>支持更新和设置功能参数，包括一次性设置的参数。</li>
 * <br>
 */
public interface FunctionConflictFilterInterface {
    /**
     * Update the supported conflict params and always-on functions.
     *
     * @param supported map of FeatureId to ConflictableParam
     * @param alwaysBeOnList list of always on functions
     * @param env FunctionEnvironmentInterface
     */
    void update(Map<FeatureId, ConflictParamInterface> supported, List<FunctionInterface> alwaysBeOnList,
                FunctionEnvironmentInterface env);

    /**
     * Add a ConflictProvider.
     *
     * @param provider conflict provider
     */
    void addConflictProvider(ConflictProvider provider);

    /**
     * Remove a ConflictProvider.
     *
     * @param provider conflict provider
     */
    void removeConflictProvider(ConflictProvider provider);

    /**
     * Set feature value.
     *
     * @param featureId the feature's id
     * @param env FunctionEnvironmentInterface
     * @param newValue new value to be set
     * @return the features changed as the result of setting the new value
     */
    @NonNull
    ChangedFeatures setFeatureValue(FeatureId featureId, FunctionEnvironmentInterface env, String newValue);

    /**
     * Update feature value.
     *
     * @param featureId the feature's id
     * @param env FunctionEnvironmentInterface
     * @return the features changed as the result of the update
     */
    ChangedFeatures updateFeature(FeatureId featureId, FunctionEnvironmentInterface env);

    /**
     * 使能只解析一次冲突参数的功能
     * @param enable 是否使能
     */
    void enableResolveOnceSetConflictParam(boolean enable);

    /**
     * 设置冲突参数值。
     *
     * @param featureId           功能 ID
     * @param env                 功能运行环境参数
     * @param conflictParam       功能对应的冲突参数
     * @param fromFeature         触发来源功能
     * @param isModeCreateStage   是否处于模式创建阶段
     * @return 因设置冲突参数而变化的功能
     */
    @Nullable
    ChangedFeatures setConflictParam(FeatureId featureId, FunctionEnvironmentInterface env,
                                     ConflictParamInterface conflictParam, FeatureId fromFeature,
                                     boolean isModeCreateStage);

    /**
     * @return get function's conflicting param
     */
    ConflictParamInterface getConflictParam(FeatureId featureId);

    /**
     * Check whether need save feature settings to cache or not.
     * @param featureId the feature's id
     */
    boolean needPersist(FeatureId featureId);

    /**
     * Get the ValueSet of feature.
     * @param featureId the feature's id
     */
    ValueSetInterface getValueSet(FeatureId featureId);

    /**
     * Get the Value of feature.
     * @param featureId the feature's id
     */
    String getValue(FeatureId featureId);

    /**
     * Set the listener notified when the conflict param of the function changes.
     * @param featureId the function's id
     * @param listener the conflict param changed listener
     */
    void setConflictChangeListener(FeatureId featureId, UiServiceInterface.OnConflictParamChangedListener listener);

    /**
     * Clear all the conflict changed listener.
     */
    void clearConflictChangeListeners();

    /**
     * Reset state before the mode becomes active.
     */
    void resetBeforeModeActive();


    /**
     * 移除一次性参数
     *
     * @param alwaysBeOnList 长期开启的功能列表
     */
    void removeOneTimeParam(List<FunctionInterface> alwaysBeOnList);

    /**
     * Result of a feature change. All three lists are held by reference, not copied, so later
     * changes by the caller show through.
     */
    final class ChangedFeatures {
        /**
         * Changed features list
         */
        @NonNull
        final List<FeatureId> allChanged;

        /**
         * Features whose value changed
         */
        @NonNull
        final List<FeatureId> valueChanged;

        /**
         * Features whose disabled state changed
         */
        @NonNull
        final List<FeatureId> disableChangedValues;

        /**
         * Constructor
         * @param allChanged the changed features value
         * @param valueChanged the value changed list
         * @param disableChangedValues disable changed values list
         */
        public ChangedFeatures(@NonNull final List<FeatureId> allChanged,
                                @NonNull final List<FeatureId> valueChanged,
                                final List<FeatureId> disableChangedValues) {
            this.allChanged = allChanged;
            this.valueChanged = valueChanged;
            this.disableChangedValues = disableChangedValues;
        }

        @Override
        public final String toString() {
            return "ChangedFeatures{"
                    + "allChanged=" + allChanged
                    + ", valueChanged=" + valueChanged
                    + ", disableChangedValues=" + disableChangedValues
                    + "}";
        }
    }
}
