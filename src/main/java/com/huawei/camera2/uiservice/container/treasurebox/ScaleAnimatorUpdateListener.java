/*
 * On each frame, scales the owner's footer bar evenly from lerp of footBarOriginScaleX and
 * treasureBoxScale at the Float progress. It then passes the same progress and the owner's
 * isThreeToTwoVideoMode result to updateFootBarTopMargin, so the margin follows that progress.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import android.animation.ValueAnimator;

import com.huawei.camera2.processer.MivoViaPreferencesPersister;

/**
 * Scale Animator UpdateListener
 */
final class ScaleAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final TreasureBoxAnimator owner;

    ScaleAnimatorUpdateListener(TreasureBoxAnimator treasureBoxAnimator) {
        owner = treasureBoxAnimator;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float progress = (Float) animation.getAnimatedValue();
        float scale = MivoViaPreferencesPersister.lerp(owner.footBarOriginScaleX, owner.treasureBoxScale, progress);
        owner.getFooterBar().setScaleX(scale);
        owner.getFooterBar().setScaleY(scale);

        owner.updateFootBarTopMargin(progress, owner.isThreeToTwoVideoMode());
    }
}
