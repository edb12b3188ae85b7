/*
 * Chains animations: when the panel animation ends, the superclass hook runs and then the holder's
 * hide animation starts through startValueAnimatorHide.
 */
package com.huawei.camera2.uiservice.container.effectbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class PanelAnimationEndListener extends AnimatorListenerAdapter {
    final EffectBarPersistentViewHolder holder;

    PanelAnimationEndListener(EffectBarPersistentViewHolder holder1) {
        super();
        holder = holder1;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        EffectBarPersistentViewHolder.startValueAnimatorHide(holder);
    }
}
