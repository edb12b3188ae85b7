/*
 * Adapts a ValueAnimator update to one of two actions fixed at construction: action 0 passes the
 * view, cast to ZoomBar, and the animator to ZoomBar.invokeInitAnim, while any other value sets
 * the view's alpha from the animated value.
 */
package com.huawei.camera2.ui.render.zoom;

public final class ZoomAlphaUpdateListener implements android.animation.ValueAnimator.AnimatorUpdateListener {
    public final int action;
    public final android.view.View view;

    public ZoomAlphaUpdateListener(android.view.View view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(android.animation.ValueAnimator valueAnimator) {
        int action = this.action;
        android.view.View view = this.view;
        switch (action) {
            case 0:
                // Action 0 needs the view to be a ZoomBar, otherwise this cast throws
                // ClassCastException.
                ZoomBar.invokeInitAnim((com.huawei.camera2.ui.render.zoom.ZoomBar) view, valueAnimator);
                return;
            default:
                // The animator must produce Float values, because the animated value is cast to
                // Float here.
                view.setAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
        }
    }
}
