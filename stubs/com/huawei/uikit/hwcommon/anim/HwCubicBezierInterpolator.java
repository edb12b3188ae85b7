/*
 * Stand-in for com.huawei.uikit.hwcommon.anim.HwCubicBezierInterpolator of the maker's UI kit: a cubic Bezier easing
 * curve; here it is the platform's PathInterpolator.
 */
package com.huawei.uikit.hwcommon.anim;

import android.view.animation.PathInterpolator;

/**
 * Easing along the cubic Bezier curve from (0, 0) to (1, 1) with the two given control points.
 */
public class HwCubicBezierInterpolator extends PathInterpolator {
    /**
     * Creates the curve.
     *
     * @param controlX1 x of the first control point
     * @param controlY1 y of the first control point
     * @param controlX2 x of the second control point
     * @param controlY2 y of the second control point
     */
    public HwCubicBezierInterpolator(float controlX1, float controlY1, float controlX2, float controlY2) {
        super(controlX1, controlY1, controlX2, controlY2);
    }
}
