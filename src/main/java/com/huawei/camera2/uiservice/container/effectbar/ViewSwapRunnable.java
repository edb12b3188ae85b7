/*
 * When run, replaces the holder's current scroll bar with a new one. The old bar is hidden,
 * through hide() when it implements ScrollBarInterface and by setting it GONE otherwise, then
 * removed from the holder. The new view and feature id then become current; this runnable does not
 * add the new view to the holder.
 */
package com.huawei.camera2.uiservice.container.effectbar;

import android.view.View;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarInterface;
import com.huawei.camera2.utils.Log;

final class ViewSwapRunnable implements Runnable {
    final EffectBarPersistentViewHolder holder;
    final View view;
    final FeatureId featureId;

    ViewSwapRunnable(EffectBarPersistentViewHolder holder1, View view1, FeatureId featureId1) {
        holder = holder1;
        view = view1;
        featureId = featureId1;
    }

    @Override
    public void run() {
        EffectBarPersistentViewHolder holder1 = holder;
        if (holder1.scrollBarView != null) {
            if (holder1.scrollBarView instanceof ScrollBarInterface) {
                ((ScrollBarInterface) holder1.scrollBarView).hide();
            } else {
                holder1.scrollBarView.setVisibility(View.GONE);
            }
        }
        // Removal must come before the reassignment below, because afterwards the field no longer
        // refers to the old bar.
        holder1.removeView(holder1.scrollBarView);
        holder1.scrollBarView = view;
        holder1.currentFeatureId = featureId;
        Log.debug("EffectBarPersistentViewHolder", "run");
    }
}
