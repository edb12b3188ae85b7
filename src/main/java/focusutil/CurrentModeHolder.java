package focusutil;

import android.graphics.Point;

import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.function.focus.RegionCalculator;

/**
 * Static helpers of the focus states and the exposure indicator that turn tap points into focus regions and back.
 */
public final class CurrentModeHolder {
    private CurrentModeHolder() {
    }

    /**
     * Returns the centre of a focus region in UI coordinates.
     *
     * @param region the region in driver coordinates, null or empty for the preview's centre
     * @return the point
     */
    public static Point regionToPoint(RectRegion region) {
        // Only the centre comes back, so the region's size is lost on the way from region to
        // point.
        return RegionCalculator.calculateTapPoint(region);
    }

    /**
     * Returns the focus region around a tap point.
     *
     * @param point the point in UI coordinates
     * @param multiple the multiple of the AF region's side
     * @return the region in driver coordinates
     */
    public static RectRegion pointToRegion(Point point, float multiple) {
        return RegionCalculator.calculateTapRegion(point, multiple);
    }

    /**
     * Returns the focus region around a point of the exposure indicator.
     *
     * @param point the point in UI coordinates
     * @param multiple the multiple of the AF region's side
     * @return the region in driver coordinates
     */
    public static RectRegion getFocusRegion(Point point, float multiple) {
        // Computes exactly what pointToRegion does; a change meant for only one caller needs the
        // two methods to be separate.
        return RegionCalculator.calculateTapRegion(point, multiple);
    }
}
