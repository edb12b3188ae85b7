/*
 * Predicate over adapter item holders. When result is true it rejects holders carrying the given
 * featureId; when result is false it accepts every holder.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import com.huawei.camera2.api.plugin.function.FeatureId;

import java.util.function.Predicate;

/**
 * TreasureBoxAdapter filter Predicate
 */
public final class FeatureExclusionPredicate implements Predicate {
    public final boolean result;
    public final FeatureId featureId;

    public FeatureExclusionPredicate(FeatureId featureId, boolean result) {
        this.result = result;
        this.featureId = featureId;
    }

    @Override
    public boolean test(Object item) {
        TreasureBoxAdapter.ItemViewHolder holder = (TreasureBoxAdapter.ItemViewHolder) item;
        // With result false, the holder's featureId is never read because of the short-circuit.
        return !result || holder.featureId != this.featureId;
    }
}
