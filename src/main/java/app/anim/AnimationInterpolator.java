package app.anim;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * The app's standard motion curve for view animations: fast out, slow in (the material standard
 * curve, cubic bezier 0.4, 0, 0.2, 1).
 */
public class AnimationInterpolator extends FastOutSlowInInterpolator {
    /**
     * Creates the interpolator.
     */
    public AnimationInterpolator() {
        // The curve comes entirely from FastOutSlowInInterpolator, and every subclass inherits it
        // unchanged.
        super();
    }
}
