package com.huawei.camera2.api.uiservice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;

import java.util.List;
import java.util.Map;

/**
 * Feature ConflictParam Provider interface.
 * Designed for UI confliction handling of feature.
 */
public interface ConflictProvider {

    /**
     * The listened featureIds with UI confliction.
     *
     * @return The listened featureIds
     */
    @NonNull
    List<FeatureId> getListenedFeatureIds();

    /**
     * The featureId to provide host with solution of confliction.
     *
     * @return The featureId of provider.
     */
    @NonNull
    FeatureId getProviderFeatureId();

    /**
     * To get ConflictParam based on snapshot of current feature values.
     *
     * @param currentValues snapshot of current feature values.
     *
     * @return Hashmap of ConflictParam
     */
    @Nullable
    Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull Map<FeatureId, String> currentValues);
}
