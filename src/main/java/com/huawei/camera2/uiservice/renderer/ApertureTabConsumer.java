/*
 * Reacts to a RulerTabState given as Consumer input: takes the aperture feature at its stored tab
 * index, vibrates and registers the effect bar callback for it through the owning renderer, then
 * refreshes the recording title.
 */
package com.huawei.camera2.uiservice.renderer;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.utils.SecurityUtil;

import java.util.function.Consumer;

public final class ApertureTabConsumer implements Consumer {
    public final FeatureClickListener handler;

    public ApertureTabConsumer(FeatureClickListener t) {
        handler = t;
    }

    @Override
    public final void accept(Object t) {
        RulerTabState rulerTabState = (RulerTabState) t;
        FeatureClickListener featureClickListener = handler;
        // The parsed index must be 0 or 1; get on the two-entry list throws for any other.
        FeatureId featureId = ApertureRenderer.apertureFeatureIds.get(SecurityUtil.parseInt(
                        rulerTabState.getRulerTabIndex()));
        ApertureRenderer apertureRenderer = featureClickListener.owner;
        ApertureRenderer.notifyEffectBarClick(apertureRenderer, featureId);
        ApertureRenderer.updateRecordingTitle(apertureRenderer, rulerTabState);
    }
}
