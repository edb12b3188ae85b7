/*
 * Ties an AnimatorSet to the shared TreasureBoxUtil singleton list: the set is added when it
 * starts and removed when it ends or is canceled. On stop, the view's X translation is snapped
 * back to 0.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

import com.huawei.camera2.utils.TreasureBoxUtil;

/**
 * Keeps the animator set registered while it runs and resets the view's translation once it ends or is canceled.
 */
final class TreasureBoxAnimatorListener extends AnimatorListenerAdapter
{
    final View view;
    /**
     * The same instance goes to both the add and the remove call, so the set registered on start
     * is the one removed on stop.
     */
    final AnimatorSet animatorSet;

    TreasureBoxAnimatorListener(View view, AnimatorSet animatorSet)
    {
        this.view = view;
        this.animatorSet = animatorSet;
    }

    @Override
    public final void onAnimationCancel(Animator animation)
    {
        // Because a canceled animator also reports end, this reset and removal can run twice for
        // one cancel.
        view.setTranslationX(0.0F);
        TreasureBoxUtil.getInstance().removeSetFromList(animatorSet);
    }

    @Override
    public final void onAnimationEnd(Animator animation)
    {
        view.setTranslationX(0.0F);
        TreasureBoxUtil.getInstance().removeSetFromList(animatorSet);
    }

    @Override
    public final void onAnimationStart(Animator animation)
    {
        TreasureBoxUtil.getInstance().addListAnimatorSet(animatorSet);
    }
}
