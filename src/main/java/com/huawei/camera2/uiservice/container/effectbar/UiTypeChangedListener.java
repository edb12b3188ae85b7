/*
 * Refreshes the effect bar after a UI type change. It reaches the layout through the no-animation
 * notifier, updates the toggle holder if there is one, then lays the bar out again.
 */
package com.huawei.camera2.uiservice.container.effectbar;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;

public final class UiTypeChangedListener implements OnUiTypeChangedCallback {
    public final EffectBarNoAnimNotify holder;

    public UiTypeChangedListener(EffectBarNoAnimNotify holder1) {
        holder = holder1;
    }

    @Override
    public void onUiType(UiType uiType, boolean supportVideoStabilization) {
        EffectBarLayout layout1 = holder.layout;
        if (layout1.toggleHolder != null) {
            // Uses the layout's stored uiType and capturing state, not the uiType argument.
            layout1.toggleHolder.updateForUiType(layout1.uiType, layout1.capturing);
        }
        layout1.updateLayoutForUiType();
    }
}
