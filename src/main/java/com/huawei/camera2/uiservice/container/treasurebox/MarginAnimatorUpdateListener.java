/*
 * On each frame of a value animator whose value is a Float progress, sets the owner's footer bar
 * scale on both axes from lerp of footBarScaleX and 1. It sets the footer bar's top margin from
 * lerp of footBarCloseTopMargin and footBarTopMargin, using that same progress.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

import com.huawei.camera2.processer.MivoViaPreferencesPersister;

/**
 * Scale Animator UpdateListener
 */
final class MarginAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final TreasureBoxAnimator owner;

    MarginAnimatorUpdateListener(TreasureBoxAnimator treasureBoxAnimator) {
        owner = treasureBoxAnimator;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float progress = (Float) valueAnimator.getAnimatedValue();
        float scale = MivoViaPreferencesPersister.lerp(owner.footBarScaleX, 1, progress);
        owner.getFooterBar().setScaleX(scale);
        owner.getFooterBar().setScaleY(scale);
        RelativeLayout.LayoutParams footerBarParams;
        if (owner.getFooterBar().getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            footerBarParams = (RelativeLayout.LayoutParams) owner.getFooterBar().getLayoutParams();
        } else {
            footerBarParams = null;
        }
        // The int cast truncates the lerp result toward zero, so a margin value of 12.7 becomes
        // 12.
        int resMargin = (int) MivoViaPreferencesPersister.lerp(owner.footBarCloseTopMargin, owner.footBarTopMargin, progress);
        footerBarParams.topMargin = resMargin;
        owner.getFooterBar().setLayoutParams(footerBarParams);
    }
}
