/*
 * Handles both ends of an expand animation for the owning TreasureBoxAnimator. At start it gives
 * the indicator layout footBarHeight again, undoing the zero height set on collapse. At end or
 * cancel it turns touch and switching back on for the indicator bar.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Expand Animator Listener
 */
final class ExpandAnimatorListener extends AnimatorListenerAdapter {
    final TreasureBoxAnimator owner;

    ExpandAnimatorListener(TreasureBoxAnimator treasureBoxAnimator) {
        owner = treasureBoxAnimator;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The indicator bar is made visible only when the effect bar is not being translated;
        // otherwise its visibility is left as it was.
        if (!owner.needTranslateEffectBar) {
            owner.getIndicatorBar().setVisibility(View.VISIBLE);
        }
        ViewGroup.LayoutParams indicatorBarParams = owner.getIndicatorLayout().getLayoutParams();
        indicatorBarParams.height = owner.footBarHeight;
        owner.getIndicatorLayout().setLayoutParams(indicatorBarParams);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.getIndicatorBar().setTouchEnable(true);
        owner.getIndicatorBar().setSwitchEnable(true);
    }

    /**
     * Cancel re-enables input as well, so an interrupted expand does not leave the bar
     * unresponsive.
     */
    @Override
    public void onAnimationCancel(Animator animator) {
        owner.getIndicatorBar().setTouchEnable(true);
        owner.getIndicatorBar().setSwitchEnable(true);
    }
}
