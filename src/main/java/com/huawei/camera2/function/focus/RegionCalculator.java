package com.huawei.camera2.function.focus;

import android.graphics.Point;
import android.graphics.Rect;

import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.utils.Coordinate;
import com.huawei.camera2.utils.MathUtil;

/**
 * Static helper that maps taps to focus regions using the preview layout size and the shared
 * coordinate converter.
 */
public class RegionCalculator {
    private static Coordinate coordinateCalculator;

    private static int sPreviewLayoutWidth;
    private static int sPreviewLayoutHeight;

    /**
     * AF region side is one eighth of the longer preview side. Example: 1920 x 1080 gives 240.
     */
    public static final float AF_REGION_LENGTH = 1 / 8.0f;
    public static final float AE_REGION_MULTIPLE = 1.5f;
    public static final float AF_REGION_MULTIPLE = 1.0f;

    private RegionCalculator() {
    }

    /**
     * Get the calculated tap point after the tap AF/AE process, which is decided by tapAfRegions
     *
     * @param tapAfRegion The AF RectRegion which was set during the tap AF/AE operation
     * @return The point which is the center of the tap RectRegion. The tap point will be the middle
     * of the screen and not in relative coordinates if the parameter tapAfRegion is null or empty.
     */
    public static Point calculateTapPoint(RectRegion tapAfRegion) {
        Point tapPoint = new Point();
        // A null or all-zero region falls back to the preview centre in UI coordinates; a missing
        // converter returns (0, 0).
        if (tapAfRegion == null || tapAfRegion.equals(new RectRegion(0, 0, 0, 0, 0))) {
            tapPoint.x = RegionCalculator.sPreviewLayoutWidth / 2;
            tapPoint.y = RegionCalculator.sPreviewLayoutHeight / 2;
            return tapPoint;
        } else if (coordinateCalculator == null) {
            return tapPoint;
        }

        Rect tempRect = new Rect(tapAfRegion.getX(), tapAfRegion.getY(), tapAfRegion.getX() + tapAfRegion.getWidth(),
                tapAfRegion.getY() + tapAfRegion.getHeight());
        Rect rect = coordinateCalculator.driverToUi(tempRect);
        tapPoint.x = rect.centerX();
        tapPoint.y = rect.centerY();
        return tapPoint;
    }

    /**
     * Calculate the related tap RectRegion according to the tap point.
     *
     * @param touchPoint      current point that is being tapped.
     * @param regionMultiples the parameter which is the multiple of the side length of AF_REGION
     * @return The RectRegion which is calculated. It will be an empty region when touchPoint is null
     */
    public static RectRegion calculateTapRegion(Point touchPoint, float regionMultiples) {
        if (coordinateCalculator == null) {
            return new RectRegion(0, 0, 0, 0, 0);
        } else if (touchPoint == null) {
            return new RectRegion(0, 0, 0, 0, 0);
        }

        // Example: 1920 x 1080 layout with multiple 1.5 gives a side of 360 and a half of 180; the
        // square is shifted to stay inside the layout.
        int afRegionEdgeLength = (int) (getAfRegionLength() * regionMultiples);
        int edgeLengthHalf = afRegionEdgeLength / 2;
        int left = MathUtil.clamp(touchPoint.x - edgeLengthHalf, 0, sPreviewLayoutWidth - afRegionEdgeLength);
        int top = MathUtil.clamp(touchPoint.y - edgeLengthHalf, 0, sPreviewLayoutHeight - afRegionEdgeLength);
        Rect rect = new Rect();
        rect.left = left;
        rect.right = left + afRegionEdgeLength;
        rect.top = top;
        rect.bottom = top + afRegionEdgeLength;
        return rectToRectRegions(coordinateCalculator.uiToDriver(rect));
    }

    public static int getAfRegionLength() {
        // Uses the longer side of the preview layout; the result is 0 until setPreviewLayoutSize
        // is called.
        int edge = (sPreviewLayoutWidth > sPreviewLayoutHeight ? sPreviewLayoutWidth : sPreviewLayoutHeight);
        return (int) (edge * AF_REGION_LENGTH);
    }

    /**
     * Get the point whose x and y are, per axis, the farthest from the origin point among the given points.
     *
     * @param originPoint the original point to calculate and get the final point
     * @param newPoints   The array of the related points.
     * @return the final point.
     */
    public static Point getClampedPoint(final Point originPoint, Point... newPoints) {
        int clampedX = originPoint.x;
        int clampedY = originPoint.y;
        for (final Point newPoint : newPoints) {
            // Per axis, keeps whichever point lies farthest from the origin; ties keep the earlier
            // value, and no points returns the origin.
            if (Math.abs(originPoint.y - newPoint.y) > Math.abs(originPoint.y - clampedY)) {
                clampedY = newPoint.y;
            }
            if (Math.abs(originPoint.x - newPoint.x) > Math.abs(originPoint.x - clampedX)) {
                clampedX = newPoint.x;
            }
        }
        return new Point(clampedX, clampedY);
    }

    private static RectRegion rectToRectRegions(Rect rect) {
        // Builds the region in driver coordinates with a weight of 1000.
        return new RectRegion(rect.left, rect.top, rect.width(), rect.height(), 1000);
    }

    public static void setCoordinateCalculator(Coordinate coordinate) {
        coordinateCalculator = coordinate;
    }

    public static void setPreviewLayoutSize(int width, int height) {
        sPreviewLayoutWidth = width;
        sPreviewLayoutHeight = height;
    }
}
