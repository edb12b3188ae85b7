/*
 * When a collapse animation ends, turns off touch and switching on the owner's indicator bar, sets
 * the indicator layout's height to zero and requests a new layout so the change takes effect.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.RelativeLayout;

/**
 * Collapse Animator Listener
 */
final class CollapseAnimatorListener extends AnimatorListenerAdapter {
    final TreasureBoxAnimator owner;

    CollapseAnimatorListener(TreasureBoxAnimator treasureBoxAnimator) {
        owner = treasureBoxAnimator;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.getIndicatorBar().setTouchEnable(false);
        owner.getIndicatorBar().setSwitchEnable(false);
        RelativeLayout.LayoutParams indicatorBarParams;
        if (owner.getIndicatorLayout().getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            indicatorBarParams = (RelativeLayout.LayoutParams) owner.getIndicatorLayout().getLayoutParams();
        } else {
            indicatorBarParams = null;
        }
        // Height zero hides the indicator layout while keeping it in the hierarchy;
        // ExpandAnimatorListener sets it back to footBarHeight when an expand starts.
        indicatorBarParams.height = 0;
        owner.getIndicatorLayout().setLayoutParams(indicatorBarParams);
        owner.getIndicatorLayout().requestLayout();
    }
}
