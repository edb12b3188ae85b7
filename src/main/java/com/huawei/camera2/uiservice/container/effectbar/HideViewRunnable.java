/*
 * When run, sets the holder's second-level box layout GONE first and then starts the holder's hide
 * animation through startValueAnimatorHide.
 */
package com.huawei.camera2.uiservice.container.effectbar;

import android.view.View;

final class HideViewRunnable implements Runnable {
    final EffectBarPersistentViewHolder holder;

    HideViewRunnable(EffectBarPersistentViewHolder holder1) {
        holder = holder1;
    }

    @Override
    public void run() {
        EffectBarPersistentViewHolder holder1 = holder;
        holder1.boxSecondLevelLayout.setVisibility(View.GONE);
        EffectBarPersistentViewHolder.startValueAnimatorHide(holder1);
    }
}
