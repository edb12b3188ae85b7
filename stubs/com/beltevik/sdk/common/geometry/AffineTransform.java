/*
 * Stand-in for com.beltevik.sdk.common.geometry.AffineTransform, part of the 3D capture SDK that no registry serves:
 * a 2D affine transform in the usual six-value form.
 */
package com.beltevik.sdk.common.geometry;

/**
 * A 2D affine transform in the usual six-value form: a point (x, y) maps to
 * (a * x + c * y + e, b * x + d * y + f). A new transform is all zeros; callers set the values.
 */
public class AffineTransform {
    /**
     * Scale/rotation term: x' contribution of x.
     */
    public float a;

    /**
     * Scale/rotation term: y' contribution of x.
     */
    public float b;

    /**
     * Scale/rotation term: x' contribution of y.
     */
    public float c;

    /**
     * Scale/rotation term: y' contribution of y.
     */
    public float d;

    /**
     * Translation along x.
     */
    public float e;

    /**
     * Translation along y.
     */
    public float f;
}
