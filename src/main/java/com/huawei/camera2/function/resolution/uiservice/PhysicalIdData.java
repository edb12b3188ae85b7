package com.huawei.camera2.function.resolution.uiservice;

import com.google.gson.annotations.SerializedName;

/**
 * Data class of one resolution of a physical camera in the resolution JSON: its width and length
 * in pixels.
 */
public class PhysicalIdData {
    /**
     * Left at 0 when the JSON has no width.
     */
    @SerializedName("width")
    private int width;

    /**
     * Left at 0 when the JSON has no length.
     */
    @SerializedName("length")
    private int length;

    /**
     * Gets the width.
     *
     * @return the width in pixels
     */
    public int getWidth() {
        return width;
    }

    /**
     * Sets the width.
     *
     * @param width the width in pixels
     */
    public void setWidth(int width) {
        // There is no check, so zero or negative widths are stored as given.
        this.width = width;
    }

    /**
     * Gets the length (height).
     *
     * @return the length in pixels
     */
    public int getLength() {
        return length;
    }

    /**
     * Sets the length (height).
     *
     * @param length the length in pixels
     */
    public void setLength(int length) {
        // There is no check, so zero or negative lengths are stored as given.
        this.length = length;
    }

    @Override
    public String toString() {
        // Gives text such as "PhysicalIdData [width=4000, length=3000]".
        return "PhysicalIdData [width=" + width + ", length=" + length + "]";
    }
}
