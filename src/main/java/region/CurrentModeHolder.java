package region;

import android.graphics.Point;

import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.function.focus.RegionCalculator;
import com.huawei.camera2.utils.Coordinate;

/**
 * Static helpers of the focus function: they keep the coordinate converter and the preview size that focus regions
 * are computed with, and compute a region around a point.
 */
public final class CurrentModeHolder {
    private CurrentModeHolder() {
    }

    /**
     * Sets the converter between UI and driver coordinates.
     *
     * @param coordinate the converter, null to drop it
     */
    public static void setCoordinate(Coordinate coordinate) {
        // Stored through RegionCalculator's static setter, so the converter applies to every later
        // region computation, not to one holder.
        RegionCalculator.setCoordinateCalculator(coordinate);
    }

    /**
     * Sets the size of the preview layout.
     *
     * @param width the width
     * @param height the height
     */
    public static void setPreviewLayoutSize(int width, int height) {
        // Also stored statically and used by every later call to toRectRegion.
        RegionCalculator.setPreviewLayoutSize(width, height);
    }

    /**
     * Returns the region around a point.
     *
     * @param point the point in UI coordinates
     * @param multiple the multiple of the AF region's side
     * @return the region in driver coordinates
     */
    public static RectRegion toRectRegion(Point point, float multiple) {
        // Uses the converter and preview size most recently set through this class.
        return RegionCalculator.calculateTapRegion(point, multiple);
    }
}
