package modeholder;

import android.graphics.Point;

import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.function.focus.RegionCalculator;
import com.huawei.camera2.function.zoom.controller.ZoomStreamLineUtil;

/**
 * Static helpers of the focus indicator and the zoom functions: the current mode's name and the focus geometry.
 */
public final class CurrentModeHolder {
    /**
     * Static helpers only; not instantiable.
     */
    private CurrentModeHolder() {
    }

    /**
     * Records the name of the current mode.
     *
     * @param modeName the mode's class name, empty to clear it
     */
    public static void setCurrentMode(String modeName) {
        // Writes the zoom utility's shared mode name, so every holder that reads the current mode
        // sees this name.
        ZoomStreamLineUtil.setCurrentModeName(modeName);
    }

    /**
     * Returns the name of the current mode.
     *
     * @return the mode's class name
     */
    public static String getCurrentModeName() {
        return ZoomStreamLineUtil.getCurrentModeName();
    }

    /**
     * Limits a touch point: per axis, the one of the given points farthest from the touch point is kept.
     *
     * @param origin the touch point
     * @param uiLimit the nearest point the UI lets the focus reach
     * @param touchLimit the nearest point the touch area lets the focus reach
     * @return the limited point
     */
    public static Point levelValue(Point origin, Point uiLimit, Point touchLimit) {
        // Argument order matters: the touch point first, then the UI limit, then the touch limit,
        // as RegionCalculator takes them.
        return RegionCalculator.getClampedPoint(origin, uiLimit, touchLimit);
    }

    /**
     * Returns the focus region centred on a point.
     *
     * @param center the point, in UI coordinates
     * @param multiple the multiple of the AF region's side
     * @return the region in driver coordinates
     */
    public static RectRegion focusCenter(Point center, float multiple) {
        // The centre is given in UI coordinates, but the result is in driver coordinates; callers
        // must not mix the two.
        return RegionCalculator.calculateTapRegion(center, multiple);
    }
}
