package com.huawei.camera2.uiservice.container;

import android.animation.ValueAnimator;

import com.huawei.camera2.processer.MivoViaPreferencesPersister;

/**
 * 平移动画状态更新监听器
 */
final class TranslationAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {

    /**
     * The PreviewArea reference
     */
    final PreviewArea area;

    /**
     * The end value of the translation
     */
    final int endValue;

    /**
     * The start value of the translation
     */
    final float startValue;

    /**
     *  Construction Translation Animation Updater
     * @param currentY the start value of the translation
     * @param previousY the end value of the translation
     * @param area the preview area reference
     */
    TranslationAnimationUpdater(final float currentY, final int previousY, final PreviewArea area) {

        this.area = area;
        this.startValue = currentY;
        this.endValue = previousY;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animator) {
        // Assumes the animator produces Float values, typically 0 to 1. An int animator would
        // cause a ClassCastException here.
        float ratio = (Float) animator.getAnimatedValue();

        // Start from the start value only in video mode
        float lineEndY = area.isVideoMode() ? startValue : 0;
        float y = MivoViaPreferencesPersister.lerp(lineEndY, endValue, ratio);
        area.previewLayout.setTranslationForHolderForAlt(0f, y);
    }
}
