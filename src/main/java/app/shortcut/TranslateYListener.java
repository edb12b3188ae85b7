package app.shortcut;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Translate view on Y direction
 *
 */
public final class TranslateYListener implements ValueAnimator.AnimatorUpdateListener {

    public final View target;

    public final int pixelValue;

    /**
     * Creates the listener
     *
     * @param target For translation view
     * @param pixelValue translate Pixel
     */
    public TranslateYListener(View target, int pixelValue) {
        this.target = target;
        this.pixelValue = pixelValue;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float animatedValue = (float) valueAnimator.getAnimatedValue();
        // Runs from -pixelValue at fraction 0 to 0 at fraction 1; with pixelValue 100 a fraction
        // of 0.5 gives -50.
        float currentY = animatedValue * pixelValue - pixelValue;
        target.setTranslationY(currentY);
    }
}
