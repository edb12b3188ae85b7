/*
 * Stand-in for com.huawei.uikit.animations.interpolator.HwInterpolatorBuilder of the maker's UI kit: builds the kit's
 * easing curves.
 */
package com.huawei.uikit.animations.interpolator;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Builds easing curves.
 */
public final class HwInterpolatorBuilder {
    private static final float FRICTION_X1 = 0.2f;

    private static final float FRICTION_Y1 = 0f;

    private static final float FRICTION_X2 = 0.2f;

    private static final float FRICTION_Y2 = 1f;

    private HwInterpolatorBuilder() {
    }

    /**
     * Creates the friction curve: a fast start that slows down as by friction (a strong ease-out).
     *
     * @return the curve
     */
    public static Interpolator createFrictionCurveInterpolator() {
        return new PathInterpolator(FRICTION_X1, FRICTION_Y1, FRICTION_X2, FRICTION_Y2);
    }
}
