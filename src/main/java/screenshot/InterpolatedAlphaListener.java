/*
 * Drives a view's alpha from a float animator: each frame's animated value goes through the
 * interpolator, and the result becomes the alpha.
 */
package screenshot;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * for interpolated alpha animator update listener
 */
public final class InterpolatedAlphaListener implements ValueAnimator.AnimatorUpdateListener {

    public final Interpolator interpolator;
    public final View view;

    public InterpolatedAlphaListener(ImageView screenshotView, AccelerateInterpolator interpolator) {
        this.interpolator = interpolator;
        view = screenshotView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        Object value = valueAnimator.getAnimatedValue();
        // A null value skips the frame and leaves alpha unchanged; a non-null value is cast to
        // Float, so the animator must produce floats.
        if (value != null) {
            float rate = interpolator.getInterpolation((Float) value);
            view.setAlpha(1.0f * rate);
        }
    }
}
