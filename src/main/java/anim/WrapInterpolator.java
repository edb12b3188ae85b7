package anim;

import app.anim.AnimationInterpolator;

/**
 * Curve of the zoom bar's wrap translations: the app's standard fast-out, slow-in curve.
 */
public final class WrapInterpolator extends AnimationInterpolator {
    /**
     * Creates the interpolator.
     */
    public WrapInterpolator() {
        // This adds nothing to the base curve, so a change to AnimationInterpolator changes this
        // curve too.
        super();
    }
}
