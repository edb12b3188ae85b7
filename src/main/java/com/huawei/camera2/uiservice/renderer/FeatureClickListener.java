/*
 * On click, finds the RulerTabState for the stored feature id and, when one exists, hands it to an
 * ApertureTabConsumer built on this listener.
 */
package com.huawei.camera2.uiservice.renderer;

import android.view.View;

import com.huawei.camera2.api.plugin.function.FeatureId;

final class FeatureClickListener implements View.OnClickListener {
    final ApertureRenderer owner;
    final FeatureId id;

    FeatureClickListener(ApertureRenderer effectBarRenderer, FeatureId id) {
        this.owner = effectBarRenderer;
        this.id = id;
    }

    @Override
    public final void onClick(View view) {
        RulerTabState.findByFeature(this.id).ifPresent(new ApertureTabConsumer(this));
    }
}
