/*
 * Defines a per-FeatureId store of value, value set and conflict parameter that reports which
 * features change when a value or conflict parameter is set. setFeatureValue is annotated to
 * return a non-null ChangedFeatures, while setConflictParam may return null. A listener can be
 * attached for each feature and all of them cleared at once.
 */
package com.huawei.camera2.uiservice;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.IConflictParam;
import com.huawei.camera2.api.plugin.function.IFunction;
import com.huawei.camera2.api.plugin.function.IFunctionEnvironment;
import com.huawei.camera2.api.plugin.function.IValueSet;
import com.huawei.camera2.api.uiservice.IUiService;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * 功能冲突过滤器
 */
public interface IFunctionConflictFilter {
    /**
     * Set conflict change listener.
     *
     * @param feature listen feature.
     * @param listener conflict change listener.
     */
    void setConflictChangeListener(FeatureId feature, IUiService.OnConflictParamChangedListener listener);

    /**
     * Clear conflict change listener.
     */
    void clearConflictChangeListeners();

    String getValue(FeatureId feature);

    IValueSet getValueSet(FeatureId feature);

    IConflictParam getConflictParam(FeatureId feature);

    boolean needPersist(FeatureId feature);

    /**
     * The result is nullable, unlike setFeatureValue. changeFrom names the feature the change
     * comes from, and isOneTimeUse flags the parameter as one-time.
     */
    @Nullable
    ChangedFeatures setConflictParam(FeatureId feature, IFunctionEnvironment env, IConflictParam param,
            FeatureId changeFrom, boolean isOneTimeUse);

    /**
     * Reset 某一功能的参数
     *
     * @param featureId 功能id
     * @param env Function运行环境
     * @return 更新后的功能
     */
    IFunction updateFeature(FeatureId featureId, IFunctionEnvironment env);

    /**
     * 设置某一功能的值
     *
     * @param feature 功能id
     * @param env Function运行环境
     * @param value 功能新Value
     * @return 变化的功能
     */
    @NonNull
    ChangedFeatures setFeatureValue(FeatureId feature, IFunctionEnvironment env, String value);

    /**
     * Takes app-supplied conflicts keyed by feature together with the function list and
     * environment.
     */
    void update(Map<FeatureId, IConflictParam> appConflict, List<IFunction> functions, IFunctionEnvironment env);

    void removeOneTimeParam(List<IFunction> functions);

    void resetBeforeModeActive();

    /**
     * Change features after calling <code>setFeatureValue()</code>
     */
    class ChangedFeatures {
        /**
         * Both lists are stored by reference, not copied, so the caller's later edits show
         * through. The fields are package-private and readable only within this package.
         */
        @Nonnull
        final List<FeatureId> allChanged;
        @Nonnull
        final List<FeatureId> valueChanged;

        /**
         * valueChanged holds features whose value changed, while allChanged is the wider set
         * reported by the filter.
         */
        public ChangedFeatures(@NonNull List<FeatureId> allChanged, @NonNull List<FeatureId> valueChanged) {
            this.allChanged = allChanged;
            this.valueChanged = valueChanged;
        }

        @Override
        public String toString() {
            // Used for logging and prints both lists.
            return "ChangedFeatures{" +
                    "allChanged=" + allChanged +
                    ", valueChanged=" + valueChanged +
                    '}';
        }
    }
}
