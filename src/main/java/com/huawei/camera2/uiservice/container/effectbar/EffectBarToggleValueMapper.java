/*
 * Maps an effect-bar toggle entry to its feature's position in the feature UI configuration for
 * the effect-bar location, so entries can be ordered or compared by that index.
 */
package com.huawei.camera2.uiservice.container.effectbar;

import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.uiservice.FeatureUiConfig;

import java.util.function.ToIntFunction;

/**
 * The mapper for getting value
 *
 */
public final class EffectBarToggleValueMapper implements ToIntFunction<EffectBarToggleHolder.ToggleEntry> {
    @Override
    public final int applyAsInt(EffectBarToggleHolder.ToggleEntry toggleEntry) {
        return FeatureUiConfig.getFeatureIndex(Location.EFFECT_BAR, toggleEntry.featureId);
    }
}
