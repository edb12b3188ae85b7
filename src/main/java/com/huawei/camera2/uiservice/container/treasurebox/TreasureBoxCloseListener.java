/*
 * Runs the treasure box panel's closing animation. On start it records the set as the panel's
 * running animator, marks the box CLOSING and hides the flash options. On cancel or end it hands
 * control back to the panel to restore the idle state.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * animator listener for close treasure box
 */
final class TreasureBoxCloseListener extends AnimatorListenerAdapter {
    /**
     * Stored on the panel when the animation starts, so a later opening animation can find it and
     * cancel it.
     */
    final AnimatorSet animatorSet;
    final TreasureBoxSlidePanelHolder panel;

    TreasureBoxCloseListener(TreasureBoxSlidePanelHolder panel, AnimatorSet animatorSet) {
        this.panel = panel;
        this.animatorSet = animatorSet;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // Clearing the running animator first keeps a later open from cancelling a set that is
        // already stopped.
        this.panel.currentAnimator = null;
        panel.showSliderBar();
        panel.onPanelStateChanged(false);
        this.panel.boxState = TreasureBoxSlidePanelHolder.BoxState.NONE;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Android calls onAnimationEnd after onAnimationCancel as well, so resetPanelState also
        // runs after a cancelled close.
        panel.resetPanelState();
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        this.panel.currentAnimator = this.animatorSet;
        this.panel.boxState = TreasureBoxSlidePanelHolder.BoxState.CLOSING;
        this.panel.hideAllFlashOptions();
    }
}
