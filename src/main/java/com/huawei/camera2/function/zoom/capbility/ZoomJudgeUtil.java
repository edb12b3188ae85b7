package com.huawei.camera2.function.zoom.capbility;

/**
 * judge utils for camera zoom
 *
 */

public class ZoomJudgeUtil {
    private static final float ZOOM_VALUE_1X = 1;

    private ZoomJudgeUtil() {
    }

    /**
     * isZoomOneX
     *
     * @param zoomRatio zoomRatio to check
     * @param showRatio show ratio
     * @return boolean is equal to zoom one
     */
    public static boolean isZoomOneX(float zoomRatio, float showRatio) {
        // True when zoomRatio is within 1e-5 of showRatio, the ratio treated as 1x; a tolerance is
        // used because float zoom values rarely compare exactly.
        return Math.abs(zoomRatio - ZOOM_VALUE_1X * showRatio) < 1e-5;
    }

    /**
     * isWideAngle
     *
     * @param zoomRatio zoomRatio to check
     * @return boolean is wide angle or not
     */
    public static boolean isWideAngle(float zoomRatio) {
        // Below 1x by more than 1e-5, so 0.99999 still counts as 1x, not wide angle.
        return zoomRatio < 1 - 1e-5;
    }

    /**
     * isZoomPositive
     *
     * @param zoomRatio zoomRatio
     * @return is enable ratio
     */
    public static boolean isZoomPositive(float zoomRatio) {
        return zoomRatio > 0;
    }
}
