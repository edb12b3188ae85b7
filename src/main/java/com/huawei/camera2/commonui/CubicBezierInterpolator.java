package com.huawei.camera2.commonui;

import android.view.animation.PathInterpolator;

/**
 * An interpolator along the cubic Bezier curve from (0, 0) to (1, 1) with the two control points
 * given.
 */
public class CubicBezierInterpolator extends PathInterpolator {
    /**
     * Creates the interpolator.
     *
     * @param controlX1 x of the first control point
     * @param controlY1 y of the first control point
     * @param controlX2 x of the second control point
     * @param controlY2 y of the second control point
     */
    public CubicBezierInterpolator(float controlX1, float controlY1, float controlX2, float controlY2) {
        // PathInterpolator rejects a curve whose x ever moves backwards, so the control x values
        // must keep it moving forward.
        super(controlX1, controlY1, controlX2, controlY2);
    }
}
