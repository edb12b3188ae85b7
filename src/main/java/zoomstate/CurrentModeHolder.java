package zoomstate;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.function.zoom.controller.ZoomStreamLineUtil;

/**
 * Static access to the state that zoom carries from one mode to the next: the mode names, the last zoom value and
 * the last AI switch setting.
 */
public final class CurrentModeHolder {
    /**
     * This field is never null: it starts empty and the setter stores null as empty. Readers can
     * call methods on it without a check.
     */
    private static String aiSwitchMode = "";

    private CurrentModeHolder() {
    }

    /**
     * Returns the name of the mode being left.
     *
     * @return the mode's class name, empty when none
     */
    public static String getLastModeName() {
        // The mode names, the last zoom value and the facing check live in ZoomStreamLineUtil, and
        // these methods only forward to it. Only the AI switch setting is held in this class.
        return ZoomStreamLineUtil.getLastModeName();
    }

    /**
     * Records the name of the mode being left.
     *
     * @param modeName the mode's class name, empty to clear it
     */
    public static void setLastModeName(String modeName) {
        ZoomStreamLineUtil.setLastModeName(modeName);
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
     * Returns the zoom value of the mode being left.
     *
     * @return the zoom value
     */
    public static float getLastZoomValue() {
        return ZoomStreamLineUtil.getLastZoomValue();
    }

    /**
     * Records the zoom value of the current mode.
     *
     * @param value the zoom value
     */
    public static void setLastZoomValue(float value) {
        ZoomStreamLineUtil.setLastZoomValue(value);
    }

    /**
     * Tells whether the camera faces another way than the camera of the last check; the check records the new
     * facing.
     *
     * @param characteristics the camera's characteristics
     * @return true when the facing changed, so zoom is not carried over
     */
    public static boolean isHuaweiCamera(SilentCameraCharacteristics characteristics) {
        // This is not a pure query: per its doc, the check records the facing, so extra calls
        // change what the next call returns.
        return ZoomStreamLineUtil.checkCameraFacingChanged(characteristics);
    }

    /**
     * Returns the AI switch setting recorded at the last mode change.
     *
     * @return the setting, empty when none
     */
    public static String getAiSwitchMode() {
        return aiSwitchMode;
    }

    /**
     * Records the AI switch setting.
     *
     * @param mode the setting
     */
    public static void setAiSwitchMode(String mode) {
        // Null is stored as empty so that getAiSwitchMode never returns null.
        aiSwitchMode = mode == null ? "" : mode;
    }
}
