package com.huawei.camera2.function.aitrackingservice.model;

/**
 * The field of view that tracking results are given in: its origin and size, in sensor
 * coordinates.
 */
public class FovModel {
    /**
     * Stored unchecked: width and height may be zero or negative, so a caller dividing by them
     * must check first. Fields are final, so one instance can be shared without copying.
     */
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    /**
     * Creates the field of view.
     *
     * @param x left of the field of view
     * @param y top of the field of view
     * @param width width of the field of view
     * @param height height of the field of view
     */
    public FovModel(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Left of the field of view.
     *
     * @return x
     */
    public int getX() {
        return x;
    }

    /**
     * Top of the field of view.
     *
     * @return y
     */
    public int getY() {
        return y;
    }

    /**
     * Width of the field of view.
     *
     * @return width
     */
    public int getWidth() {
        return width;
    }

    /**
     * Height of the field of view.
     *
     * @return height
     */
    public int getHeight() {
        return height;
    }
}
