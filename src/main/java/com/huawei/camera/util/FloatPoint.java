package com.huawei.camera.util;

/**
 * A point of float coordinates.
 */
public class FloatPoint {
    private float x;

    private float y;

    /**
     * Creates a point.
     *
     * @param x the x coordinate
     * @param y the y coordinate
     */
    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Returns the x coordinate.
     *
     * @return x
     */
    public float getX() {
        return x;
    }

    /**
     * Sets the x coordinate.
     *
     * @param x x
     */
    public void setX(float x) {
        this.x = x;
    }

    /**
     * Returns the y coordinate.
     *
     * @return y
     */
    public float getY() {
        return y;
    }

    /**
     * Sets the y coordinate.
     *
     * @param y y
     */
    public void setY(float y) {
        this.y = y;
    }

    @Override
    public String toString() {
        // Gives "(x, y)" with Java's float text, for example "(1.5, 2.0)".
        return "(" + x + ", " + y + ")";
    }
}
