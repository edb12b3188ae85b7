package com.huawei.util;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Fades the tab area in: the animated value, going from 0 to 1, is its alpha.
 */
public final class TabAreaFadeInListener implements ValueAnimator.AnimatorUpdateListener {
    private final View view;

    /**
     * Creates the listener for a view.
     *
     * @param view the animated view
     */
    public TabAreaFadeInListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs a float animator. Values outside 0 to 1 would be passed on to setAlpha
        // unchanged.
        float value = (float) animation.getAnimatedValue();
        view.setAlpha(value);
    }
}
