/*
 * Stand-in for com.beltevik.sdk.common.ext.Size, part of the 3D capture SDK that no registry serves: an immutable
 * width and height in pixels, as the style transfer takes and reports its frame and tile dimensions.
 */
package com.beltevik.sdk.common.ext;

/**
 * An immutable width and height in pixels, as the style transfer takes and reports its frame and
 * tile dimensions.
 */
public final class Size {
    /**
     * Width in pixels.
     */
    public final int width;

    /**
     * Height in pixels.
     */
    public final int height;

    /**
     * Creates a size.
     *
     * @param width width in pixels
     * @param height height in pixels
     */
    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Size)) {
            return false;
        }
        Size size = (Size) other;
        return width == size.width && height == size.height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
