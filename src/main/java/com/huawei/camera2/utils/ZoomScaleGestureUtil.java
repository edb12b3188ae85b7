/*
 * Holds static state shared across a pinch-zoom gesture: a span distance, a current point, the
 * zoom value recorded before scaling began, and a velocity level. The methods only store and
 * return values. Callers decide when to record them, and each value persists between gestures
 * until it is overwritten.
 */
package com.huawei.camera2.utils;

public class ZoomScaleGestureUtil {
    private static float spanD = 0.0f;
    private static float zoomValue = 1.0f;
    private static int currentPoint = 0;
    // Default velocity level is 1.
    private static int velocityLevel = 1;

    public static float getSpanDistance() {
        return spanD;
    }

    public static void setSpanDistance(float spanDistance) {
        spanD = spanDistance;
    }

    /**
     * The stored int point is widened to float on return.
     */
    public static float getCurrentPoint() {
        return currentPoint;
    }

    public static void setCurrentPoint(int point) {
        currentPoint = point;
    }

    public static float getZoomValueBeforeScale() {
        return zoomValue;
    }

    public static void setZoomValueBeforeScale(float value) {
        zoomValue = value;
    }

    public static int getVelocityLevel() {
        return velocityLevel;
    }

    public static void setVelocityLevel(int level) {
        velocityLevel = level;
    }

}
