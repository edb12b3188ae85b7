package com.huawei.camera2.utils;

import android.util.Rational;

/**
 * Width and height are kept in fields here as well as in the superclass, and the getters return
 * these copies.
 */
public class ResolutionType extends Size {
    private Rational ratio;
    private int height;
    private int width;

    /**
     * Function Constructor.
     *
     * @param width Resolution type width.
     * @param height Resolution type height.
     */
    public ResolutionType(int width, int height) {
        super(width, height);
        this.width = width;
        this.height = height;
        // Rational reduces the ratio, so 1920x1080 gives 16/9; a zero height gives a Rational that
        // is infinite or NaN rather than throwing.
        ratio = new Rational(this.width, this.height);
    }

    /**
     * Get height of this resolution.
     *
     * @return Height of this resolution..
     */
    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Get ratio of this resolution.
     *
     * @return Ratio of this resolution..
     */
    public Rational getRatio() {
        return ratio;
    }

    /**
     * Get width of this resolution.
     *
     * @return Width of this resolution..
     */
    @Override
    public int getWidth() {
        return width;
    }

}
