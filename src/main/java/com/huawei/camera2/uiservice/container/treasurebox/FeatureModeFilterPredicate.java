/*
 * Predicate over adapter item holders whose test depends on matchMode. Mode 0 keeps holders of any
 * other feature, and every other mode keeps only holders of the given feature.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import com.huawei.camera2.api.plugin.function.FeatureId;

import java.util.function.Predicate;

/**
 * TreasureBoxAdapter filter Predicate
 */
public final class FeatureModeFilterPredicate implements Predicate {
    public final int matchMode;
    public final FeatureId featureId;

    public FeatureModeFilterPredicate(FeatureId featureId, int matchMode) {
        this.matchMode = matchMode;
        this.featureId = featureId;
    }

    @Override
    public boolean test(Object item) {
        switch (matchMode) {
            case 0:
                TreasureBoxAdapter.ItemViewHolder holder = (TreasureBoxAdapter.ItemViewHolder) item;
                // Only mode 0 accepts a null item, and it rejects it; for example, matchMode 0
                // with a holder of the same feature returns false.
                return holder != null && holder.featureId != this.featureId;
            default:
                TreasureBoxAdapter.ItemViewHolder holder1 = (TreasureBoxAdapter.ItemViewHolder) item;
                return holder1.featureId == this.featureId;
        }
    }
}
