package holder;

import android.graphics.Point;

import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.function.focus.RegionCalculator;

/**
 * Static helper of the exposure focus operator that turns a tap point into a metering region.
 */
public final class CurrentModeHolder {
    private CurrentModeHolder() {
    }

    /**
     * Returns the region around a tap point.
     *
     * @param point the point in UI coordinates
     * @param multiple the multiple of the AF region's side
     * @return the region in driver coordinates
     */
    public static RectRegion toRegion(Point point, float multiple) {
        // All the mapping is left to the region calculator; this helper adds no clamping or checks
        // of its own.
        return RegionCalculator.calculateTapRegion(point, multiple);
    }
}
