/*
 * Shows the ruler seek bar for the stored feature once the layout manager hands over a container.
 * Only a CameraContainer whose view is an EffectBarLayout is used; that layout and the ruler state
 * found for the feature go to ApertureRenderer.onEffectBarToggle. Other containers are ignored,
 * and a wrong view type is only logged.
 */
package com.huawei.camera2.uiservice.renderer;

import android.view.View;

import app.ui.container.CameraContainer;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiLayoutManager;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarLayout;
import com.huawei.camera2.utils.Log;

import java.util.Optional;

public final class RulerSeekBarCallback implements UiLayoutManager.ContainerGotCallback {
    public RulerSeekBarCallback(FeatureId featureId) {
        this.featureId = featureId;
    }

    @Override
    public final void onContainerGot(Container container) {
        if (container instanceof CameraContainer) {
            View view = container.getView();
            if (view instanceof EffectBarLayout) {
                // show the ruler seek bar on the effect bar layout
                EffectBarLayout owner = (EffectBarLayout) view;
                Log.info("a0", Log.Domain.GUI, " show ruler seek bar:");
                // If no ruler state matches the feature, nothing is shown.
                Optional<RulerTabState> state = RulerTabState.findByFeature(this.featureId);
                state.ifPresent(stateObj -> ApertureRenderer.onEffectBarToggle(owner, stateObj));
            } else {
                Log.error("a0", "EFFECT_BAR view error: " + view);
            }
        }
    }

    public final FeatureId featureId;
}
