/*
 * Adapts the persistent holder's scroll-bar-hide callback by passing the hidden feature's id to
 * EffectBarLayout.notifyScrollBarHide for the stored layout.
 */
package com.huawei.camera2.uiservice.container.effectbar;

import com.huawei.camera2.api.plugin.function.FeatureId;

public final class EffectBarHideListener implements EffectBarPersistentViewHolder.OnScrollBarHideListener {
    public final EffectBarLayout layout;

    public EffectBarHideListener(EffectBarLayout layout1) {
        layout = layout1;
    }

    @Override
    public final void onScrollBarHide(FeatureId featureId) {
        EffectBarLayout.notifyScrollBarHide(layout, featureId);
    }
}
