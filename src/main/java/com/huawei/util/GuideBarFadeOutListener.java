package com.huawei.util;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Fades the guide bar out: the animated value, going from 1 to 0, is its alpha.
 */
public final class GuideBarFadeOutListener implements ValueAnimator.AnimatorUpdateListener {
    private final View view;

    /**
     * Creates the listener for a view.
     *
     * @param view the animated view
     */
    public GuideBarFadeOutListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast holds only for an animator built with float values. An int animator would throw
        // ClassCastException here.
        float value = (float) animation.getAnimatedValue();
        view.setAlpha(value);
    }
}
