package com.huawei.util;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Enlarges the round mode icon: the animated value is its scale on both axes.
 */
public final class RoundModeEnlargeListener implements ValueAnimator.AnimatorUpdateListener {
    private final View view;

    /**
     * Creates the listener for a view.
     *
     * @param view the animated view
     */
    public RoundModeEnlargeListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs a float animator. Both axes take the same value, so the icon keeps its
        // proportions while it grows.
        float value = (float) animation.getAnimatedValue();
        view.setScaleX(value);
        view.setScaleY(value);
    }
}
