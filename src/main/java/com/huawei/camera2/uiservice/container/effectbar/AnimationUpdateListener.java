/*
 * Routes each ValueAnimator frame by type. Type 0 forwards the frame to the slide panel's update
 * handler, and any other type scales the view evenly to the animated value.
 */
package com.huawei.camera2.uiservice.container.effectbar;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Animator update listener for the slide panel or a view's scale.
 */
public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int type;
    public final View view;

    public AnimationUpdateListener(View view, int type) {
        this.type = type;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (type) {
            case 0:
                // Type 0 requires the view to be an EffectBarSlidePanelHolder, or this cast
                // throws.
                EffectBarSlidePanelHolder.onSlideAnimationUpdate((EffectBarSlidePanelHolder) view, valueAnimator);
                break;
            default:
                // The animator must yield Float values: 0.5 halves the view on both axes.
                float floatValue = (float) valueAnimator.getAnimatedValue();
                view.setScaleX(floatValue);
                view.setScaleY(floatValue);
                break;
        }
    }
}
