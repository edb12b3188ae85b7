package modestate;

import com.huawei.camera2.function.zoom.controller.ZoomStreamLineUtil;

/**
 * Static access to the mode names and the last zoom ratio that the zoom function carries from one mode to the next.
 */
public final class CurrentModeHolder {
    private CurrentModeHolder() {
    }

    /**
     * Records the name of the mode being left.
     *
     * @param modeName the mode's class name
     */
    public static void setLastModeName(String modeName) {
        // This writes state in the zoom utility that it keeps from one mode to the next.
        ZoomStreamLineUtil.setLastModeName(modeName);
    }

    /**
     * Records the zoom ratio of the mode being left.
     *
     * @param ratio the zoom ratio
     */
    public static void setLastZoomRatio(float ratio) {
        // The ratio is stored as given; no range is checked here.
        ZoomStreamLineUtil.setLastZoomValue(ratio);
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
     * Records the name of the current mode.
     *
     * @param modeName the mode's class name
     */
    public static void setCurrentModeName(String modeName) {
        // This is the same value that modeholder.CurrentModeHolder.setCurrentMode writes; both
        // setters change one name.
        ZoomStreamLineUtil.setCurrentModeName(modeName);
    }
}
