package app.anim;

/**
 * Curve of the round-mode thumbnail's show animation on the fold screen: the app's standard
 * fast-out, slow-in curve.
 */
public final class ThumbnailShowInterpolator extends AnimationInterpolator {
    /**
     * Creates the interpolator.
     */
    public ThumbnailShowInterpolator() {
        // This adds nothing to the base curve, so a change to AnimationInterpolator changes this
        // curve too.
        super();
    }
}
