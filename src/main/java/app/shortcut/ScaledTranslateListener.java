package app.shortcut;

import android.animation.ValueAnimator;
import android.view.View;

import java.math.BigDecimal;

/**
 * Translate view on Y direction
 *
 */
public final class ScaledTranslateListener implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Final offset in pixels; the animation travels from its negative to this value.
     */
    public final float scaleOfOffset;

    public final View target;

    /**
     * Creates the listener
     *
     * @param target For translation view
     * @param scaleOfOffset translate Pixel
     */
    public ScaledTranslateListener(View target, float scaleOfOffset) {
        this.scaleOfOffset = scaleOfOffset;
        this.target = target;
    }

    /**
     * transformed offset is scaleOfOffset * (2 * currentScale - 1)
     * @param valueAnimator supply animator to calculate
     */
    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float currentScale = (float) valueAnimator.getAnimatedValue();
        // Example: scaleOfOffset 40 at a scale of 0.25 gives 0.25*40*2 - 40 = -20; the ends are
        // -40 and 40.
        BigDecimal outCurrentScale = new BigDecimal(currentScale);
        BigDecimal outScaleOffset = new BigDecimal(scaleOfOffset);
        BigDecimal decrement = new BigDecimal(2);
        float transformedOffset = outCurrentScale.multiply(outScaleOffset).multiply(decrement)
            .subtract(outScaleOffset).floatValue();
        target.setTranslationY(transformedOffset);
    }
}
