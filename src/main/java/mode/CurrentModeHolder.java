package mode;

import com.huawei.camera2.function.zoom.controller.ZoomStreamLineUtil;

/**
 * Static access to the name of the current mode, as the zoom function records it.
 */
public final class CurrentModeHolder {
    /**
     * Not instantiable; the class only forwards to static state.
     */
    private CurrentModeHolder() {
    }

    /**
     * Returns the name of the current mode.
     *
     * @return the mode's class name
     */
    public static String getCurrentMode() {
        // This is the same value the other CurrentModeHolder classes set, since all of them
        // forward to the zoom utility.
        return ZoomStreamLineUtil.getCurrentModeName();
    }
}
