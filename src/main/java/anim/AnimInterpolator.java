package anim;

import app.anim.AnimationInterpolator;

/**
 * Curve of the record timer's size and scale animations: the app's standard fast-out, slow-in curve.
 */
public final class AnimInterpolator extends AnimationInterpolator {
    /**
     * Creates the interpolator.
     */
    public AnimInterpolator() {
        // This adds nothing to the base curve, so a change to AnimationInterpolator changes this
        // curve too.
        super();
    }
}
