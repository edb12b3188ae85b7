package com.huawei.camera2.function.ixdezo.utils;

/**
 * This class for coordinates normalized.
 */
public class NormCoorUtil {
    /**
     * Axis X min.
     */
    public static final int AXIS_X_MIN = -1;
    /**
     * Axis X max.
     */
    public static final int AXIS_X_MAX = 1;
    /**
     * Axis Y min.
     */
    public static final int AXIS_Y_MIN = -1;
    /**
     * Axis Y max.
     */
    public static final int AXIS_Y_MAX = 1;
    /**
     * Axis directions num.
     */
    public static final int AXIS_DIRECTION_NUM = 2;
    /**
     * Rectangle Vertex num.
     */
    public static final int RECTANGLE_VERTEX_NUM = 8;

    private NormCoorUtil() {

    }

    /**
     * Normalize axis x value.
     *
     * @param maxX max axis X
     * @param x    axis x value
     * @return Normalize axis value
     */
    public static double normalizeAxisX(double maxX, double x) {
        // Maps [0, maxX] onto [-1, 1]; with maxX 1080, x 270 gives 270 * 2 / 1080 - 1 = -0.5. A
        // maxX of zero yields an infinite or NaN result.
        return x * AXIS_DIRECTION_NUM / maxX - 1;
    }

    /**
     * Normalize axis Y value.
     *
     * @param maxY max axis y
     * @param y    axis y value
     * @return Normalize axis value
     */
    public static double normalizeAxisY(double maxY, double y) {
        // Y is flipped so screen top (y 0) becomes +1 and bottom (y maxY) becomes -1; with maxY
        // 2000, y 500 gives 0.5.
        return (maxY - y) * AXIS_DIRECTION_NUM / maxY - 1;
    }

    /**
     * Inverse normalize axis X value
     *
     * @param maxX max axis X
     * @param x    Normalize axis value
     * @return Inverse axis value
     */
    public static double invNormAxisX(double maxX, double x) {
        // Inverse of normalizeAxisX: -0.5 with maxX 1080 returns 270.
        return (x + 1) * maxX / AXIS_DIRECTION_NUM;
    }

    /**
     * Inverse normalize axis Y value.
     *
     * @param maxY max axis Y
     * @param y    Normalize axis value
     * @return Inverse axis value
     */
    public static double invNormAxisY(double maxY, double y) {
        // Inverse of normalizeAxisY, undoing the flip: 0.5 with maxY 2000 returns 500.
        return (1 - y) * maxY / AXIS_DIRECTION_NUM;
    }

    /**
     * Normalize ratio.
     *
     * @param maxX max axis x
     * @param x    axis x value
     * @return Normalize value
     */
    public static double normalizeRatio(double maxX, double x) {
        // Scales a length rather than a position, so there is no -1 offset; half of maxX maps to
        // 1, the full span of the normalized axis.
        return x * AXIS_DIRECTION_NUM / maxX;
    }
}
