/*
 * Predicate over TreasureBoxAdapter item holders that accepts a holder only when its featureId is
 * the same FeatureId reference given at construction.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import com.huawei.camera2.api.plugin.function.FeatureId;

import java.util.function.Predicate;

/**
 * TreasureBoxAdapter filter Predicate
 */
public final class FeatureEqualsPredicate implements Predicate {
    public final FeatureId featureId;

    public FeatureEqualsPredicate(FeatureId featureId) {
        this.featureId = featureId;
    }

    @Override
    public boolean test(Object item) {
        // item must be a non-null ItemViewHolder.
        TreasureBoxAdapter.ItemViewHolder holder = (TreasureBoxAdapter.ItemViewHolder) item;
        // This is a reference comparison, so a null featureId on both sides also matches.
        return this.featureId == holder.featureId;
    }
}
