package com.huawei.camera.util;

/**
 * A simple class to hold two integers, with the width and height public and mutable.
 */
public class Size {
    public int mWidth;
    public int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof Size) {
            Size s = (Size) object;
            return mWidth == s.mWidth && mHeight == s.mHeight;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiplying width by 32713 before adding height means swapped sizes usually hash
        // differently.
        return mWidth * 32713 + mHeight;
    }
}
