/*
 * Holds a rectangle as origin, width, height and a weight, and converts it to and from Android's
 * Rect, camera2 MeteringRectangle and a five-int array. The array and Rect use right and bottom
 * edges, so toIntArray and fromIntArray reverse each other for the same values. equals and
 * hashCode both use all five fields.
 */
package com.huawei.camera2.utils;

import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;

import java.util.Objects;

public class RectRegion {
    private int mX;
    private int mY;
    private int mWidth;
    private int mHeight;
    private int mWeight;

    public RectRegion(int x, int y, int width, int height, int weight) {
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
        mWeight = weight;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWeight() {
        return mWeight;
    }

    /**
     * Edges are computed by int addition, so a very large width or height wraps to a negative
     * right or bottom.
     */
    public Rect getRect() {
        return new Rect(mX, mY, mX + mWidth, mY + mHeight);
    }

    public MeteringRectangle getMeteringRectangle() {
        // MeteringRectangle rejects negative arguments, so any negative field, including the
        // weight, yields an all-zero rectangle instead.
        if (mX >= 0 && mY >= 0 && mWidth >= 0 && mHeight >= 0 && mWeight >= 0) {
            return new MeteringRectangle(mX, mY, mWidth, mHeight, mWeight);
        } else {
            return new MeteringRectangle(0, 0, 0, 0, 0);
        }
    }

    public int[] toIntArray() {
        // Example: region (x 10, y 20, w 30, h 40, wt 1) becomes [10, 20, 40, 60, 1].
        return new int[]{mX, mY, mX + mWidth, mY + mHeight, mWeight};
    }

    /**
     * Unlike getMeteringRectangle, this check ignores the weight.
     */
    public boolean hasNegativeValue() {
        return (mX < 0 || mY < 0 || mWidth < 0 || mHeight < 0);
    }

    @Override
    public boolean equals(Object obj) {
        // Delegates to the typed overload, which also rejects null.
        return (obj instanceof RectRegion) && equals((RectRegion) obj);
    }

    public boolean equals(RectRegion o) {
        if (o == null) {
            return false;
        }
        return mX == o.mX && mY == o.mY && mWidth == o.mWidth
                && mHeight == o.mHeight && mWeight == o.mWeight;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mX, mY, mWidth, mHeight, mWeight);
    }

    @Override
    public String toString() {
        return String.format(
                "(x:%d, y:%d, w:%d, h:%d, wt:%d)", mX, mY, mWidth, mHeight, mWeight);
    }

    public static RectRegion fromIntArray(int[] p) {
        if (p != null && p.length >= 5) {
            // Elements beyond index 4 are ignored. [10, 20, 40, 60, 1] gives width 40 - 10 = 30
            // and height 60 - 20 = 40. A right edge smaller than the left edge produces a negative
            // width.
            return new RectRegion(p[0], p[1], p[2] - p[0], p[3] - p[1], p[4]);
        } else {
            return null;
        }
    }

    public static RectRegion fromMeteringRectangle(MeteringRectangle rect) {
        if (rect != null) {
            return new RectRegion(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight(),
                    rect.getMeteringWeight());
        } else {
            return null;
        }
    }
}
