/*
 * Stand-in for com.huawei.hiai.vision.visionkit.hicode.HiRectangle of the maker's HiAI vision SDK: where a code lies
 * in the image.
 */
package com.huawei.hiai.vision.visionkit.hicode;

/**
 * A box: its left-top corner and its size.
 */
public class HiRectangle {
    /** The left edge. */
    public int x;

    /** The top edge. */
    public int y;

    private int width;

    private int height;

    /**
     * Returns the width.
     *
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * Returns the height.
     *
     * @return the height
     */
    public int getHeight() {
        return height;
    }
}
