package com.huawei.util;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Fades the tab area out: the animated value, going from 1 to 0, is its alpha.
 */
public final class TabAreaFadeOutListener implements ValueAnimator.AnimatorUpdateListener {
    private final View view;

    /**
     * Creates the listener for a view.
     *
     * @param view the animated view
     */
    public TabAreaFadeOutListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs a float animator. Once the fade ends the view stays at the last value and
        // is not hidden.
        float value = (float) animation.getAnimatedValue();
        view.setAlpha(value);
    }
}
