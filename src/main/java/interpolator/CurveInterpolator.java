package interpolator;

import app.anim.AnimationInterpolator;

/**
 * Curve of the effect bar's hide slide: the app's standard fast-out, slow-in curve.
 */
public final class CurveInterpolator extends AnimationInterpolator {
    /**
     * Creates the interpolator.
     */
    public CurveInterpolator() {
        // All curve behaviour comes unchanged from the base interpolator.
        super();
    }
}
