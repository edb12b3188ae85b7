package com.huawei.camera2.utils;

/**
 * A width and a height, such as the size of the display.
 */
public class Size {
    /**
     * The width.
     */
    public final int mWidth;

    /**
     * The height.
     */
    public final int mHeight;

    /**
     * Creates a size.
     *
     * @param width the width
     * @param height the height
     */
    public Size(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    /**
     * Returns the width.
     *
     * @return the width
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Returns the height.
     *
     * @return the height
     */
    public int getHeight() {
        return mHeight;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // instanceof lets a subclass compare equal to a Size with the same width and height.
        if (!(object instanceof Size)) {
            return false;
        }
        Size other = (Size) object;
        return mWidth == other.mWidth && mHeight == other.mHeight;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since it uses the same two fields. For example, 4x3 gives 31 * 4
        // + 3 = 127.
        return 31 * mWidth + mHeight;
    }

    @Override
    public String toString() {
        // The same "widthxheight" form as the size texts of StringUtil, such as "1920x1080".
        return mWidth + "x" + mHeight;
    }
}
