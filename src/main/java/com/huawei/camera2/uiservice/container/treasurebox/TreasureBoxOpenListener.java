/*
 * Runs the treasure box panel's opening animation. It also keeps the panel's shared state up to
 * date: the running animator, the box state and the panel height. On start it sizes and shows the
 * panel, cancels any other running animation and rebuilds the list if needed. On end it commits
 * the final height, reports the panel as open and handles the ignore-box hint.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.ViewGroup;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.TreasureBoxUtil;

/**
 * animator listener for open treasure box
 */
final class TreasureBoxOpenListener extends AnimatorListenerAdapter {
    /**
     * Recorded as the panel's current animator at start, so a following close or open can cancel
     * it.
     */
    final AnimatorSet animatorSet;
    final TreasureBoxSlidePanelHolder panel;

    TreasureBoxOpenListener(TreasureBoxSlidePanelHolder panel, AnimatorSet animatorSet) {
        this.panel = panel;
        this.animatorSet = animatorSet;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        this.panel.currentAnimator = null;
        this.panel.boxState = TreasureBoxSlidePanelHolder.BoxState.NONE;
        super.onAnimationCancel(animator);
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        TreasureBoxSlidePanelHolder treasureBoxSlidePanelHolder = this.panel;
        ViewGroup.LayoutParams layoutParams = treasureBoxSlidePanelHolder.getLayoutParams();
        // The final height is recomputed and applied here because the available panel height may
        // change while the animation runs.
        layoutParams.height = AppUtil.dpToPixel(32) + treasureBoxSlidePanelHolder.getAvailablePanelHeight();
        treasureBoxSlidePanelHolder.setLayoutParams(layoutParams);
        treasureBoxSlidePanelHolder.currentAnimator = null;
        treasureBoxSlidePanelHolder.onPanelStateChanged(true);
        treasureBoxSlidePanelHolder.boxState = TreasureBoxSlidePanelHolder.BoxState.OPENED;
        treasureBoxSlidePanelHolder.onBoxOpened();
        // When the user-ignore flag is set, the arrow hint is switched off and the flag is
        // persisted.
        if (treasureBoxSlidePanelHolder.userIgnoreBox) {
            treasureBoxSlidePanelHolder.arrowNeedHint = false;
            TreasureBoxUtil.persistUserIgnoreBoxTimes(treasureBoxSlidePanelHolder.userIgnoreBox);
        }
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        TreasureBoxSlidePanelHolder treasureBoxSlidePanelHolder = this.panel;
        ViewGroup.LayoutParams layoutParams = treasureBoxSlidePanelHolder.getLayoutParams();
        // The height is set on the params object but not passed back through setLayoutParams here;
        // it is applied at the end.
        layoutParams.height = AppUtil.dpToPixel(32) + treasureBoxSlidePanelHolder.getAvailablePanelHeight();
        treasureBoxSlidePanelHolder.showPanelView();
        // The previous animator is cancelled before this set is recorded as the running one.
        if (treasureBoxSlidePanelHolder.currentAnimator != null) {
            treasureBoxSlidePanelHolder.currentAnimator.cancel();
        }
        treasureBoxSlidePanelHolder.currentAnimator = this.animatorSet;
        // The list is rebuilt only when it or its adapter is missing, so the panel has content
        // before it slides open.
        if (treasureBoxSlidePanelHolder.recyclerView == null || treasureBoxSlidePanelHolder.recyclerView.getAdapter() == null) {
            TreasureBoxSlidePanelHolder.rebuildRecyclerView(treasureBoxSlidePanelHolder, false);
        }
        // OPENING is set last because cancelling the previous animator runs that listener's cancel
        // handler, which sets the state to NONE.
        treasureBoxSlidePanelHolder.boxState = TreasureBoxSlidePanelHolder.BoxState.OPENING;
    }
}
