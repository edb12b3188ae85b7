/*
 * Holds a rectangle as x, y, width and height plus a weight, and converts it to and from a
 * five-int array, an Android MeteringRectangle and a Rect. The int array is in corner form, left,
 * top, right, bottom, weight, while the fields store sizes, so fromIntArray subtracts the origin
 * and toIntArray adds it back. Equality and hashing both cover all five fields, so equal regions
 * hash alike.
 */
package com.huawei.camera2.api.platform;

import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;

import java.util.Locale;
import java.util.Objects;

public class RectRegion {
    private static final int INTARRAY_HEIGHT = 3;
    private static final int INTARRAY_SIZE = 5;
    private static final int INTARRAY_WEIGHT = 4;
    private static final int INTARRAY_WIDTH = 2;
    private static final int INTARRAY_X = 0;
    private static final int INTARRAY_Y = 1;
    private int mHeight;
    private int mWeight;
    private int mWidth;
    private int mX;
    private int mY;

    public RectRegion(int x, int y, int width, int height, int weight) {
        this.mX = x;
        this.mY = y;
        this.mWidth = width;
        this.mHeight = height;
        this.mWeight = weight;
    }

    public static RectRegion fromIntArray(int[] region) {
        // Null or fewer than five elements yields null, and extra elements are ignored. For {10,
        // 20, 110, 70, 1} the result is x 10, y 20, width 100, height 50, weight 1.
        if (region == null || region.length < 5) {
            return null;
        }
        return new RectRegion(region[0], region[1], region[2] - region[0], region[3] - region[1], region[4]);
    }

    public static RectRegion fromMeteringRectangle(MeteringRectangle region) {
        if (region != null) {
            return new RectRegion(region.getX(), region.getY(), region.getWidth(), region.getHeight(), region.getMeteringWeight());
        }
        return null;
    }

    /**
     * Overload used by equals(Object); it compares all five fields and treats null as unequal.
     */
    public boolean equals(RectRegion that) {
        if (that == null) {
            return false;
        }
        if (this.mX == that.mX && this.mY == that.mY && this.mWidth == that.mWidth && this.mHeight == that.mHeight && this.mWeight == that.mWeight) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object object) {
        return (object instanceof RectRegion) && equals((RectRegion) object);
    }

    public int getHeight() {
        return this.mHeight;
    }

    public MeteringRectangle getMeteringRectangle() {
        MeteringRectangle result;
        // Any negative field, weight included, replaces the whole region with an all-zero
        // rectangle, because the MeteringRectangle constructor rejects negative values.
        if (this.mX < 0 || this.mY < 0 || this.mWidth < 0 || this.mHeight < 0 || this.mWeight < 0) {
            result = new MeteringRectangle(0, 0, 0, 0, 0);
        } else {
            result = new MeteringRectangle(this.mX, this.mY, this.mWidth, this.mHeight, this.mWeight);
        }
        return result;
    }

    public Rect getRect() {
        return new Rect(this.mX, this.mY, this.mX + this.mWidth, this.mY + this.mHeight);
    }

    public int getWeight() {
        return this.mWeight;
    }

    public int getWidth() {
        return this.mWidth;
    }

    public int getX() {
        return this.mX;
    }

    public int getY() {
        return this.mY;
    }

    /**
     * Unlike getMeteringRectangle, this check leaves out the weight.
     */
    public boolean hasNegativeValue() {
        return this.mX < 0 || this.mY < 0 || this.mWidth < 0 || this.mHeight < 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(Integer.valueOf(this.mX), Integer.valueOf(this.mY), Integer.valueOf(this.mWidth), Integer.valueOf(this.mHeight), Integer.valueOf(this.mWeight));
    }

    public int[] toIntArray() {
        // Inverse of fromIntArray: x 10 with width 100 gives right 110. The sums are plain int
        // additions, so very large values wrap around.
        return new int[]{this.mX, this.mY, this.mX + this.mWidth, this.mY + this.mHeight, this.mWeight};
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "(x:%d, y:%d, w:%d, h:%d, wt:%d)", Integer.valueOf(this.mX), Integer.valueOf(this.mY), Integer.valueOf(this.mWidth), Integer.valueOf(this.mHeight), Integer.valueOf(this.mWeight));
    }
}
