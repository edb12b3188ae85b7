/*
 * Restarts the slider bar's animation in a loop when a run ends, but only while the slider bar
 * holds the arrow notification loop animation. Any other animation simply stops at its end.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class TreasureBoxAnimListener extends AnimatorListenerAdapter
{
    final TreasureBoxSlidePanelHolder holder;

    TreasureBoxAnimListener(TreasureBoxSlidePanelHolder slidePanelHolder)
    {
        this.holder = slidePanelHolder;
    }

    @Override
    public final void onAnimationEnd(Animator animation)
    {
        TreasureBoxSlidePanelHolder tmpHolder = this.holder;
        if ("arrow_notification_loop.json".equals(tmpHolder.sliderBar.getAnimationName()))
        {
            tmpHolder.sliderBar.loop(true);
            tmpHolder.sliderBar.playAnimation();
        }
    }
}
