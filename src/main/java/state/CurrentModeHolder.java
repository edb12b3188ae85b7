package state;

import com.huawei.camera2.function.zoom.controller.ZoomStreamLineUtil;

/**
 * Static helper run when the settings are restored to their defaults.
 */
public final class CurrentModeHolder {
    private CurrentModeHolder() {
    }

    /**
     * Restores the default zoom value of the given camera.
     *
     * @param cameraId the camera's name (id)
     */
    public static void restoreCameraId(String cameraId) {
        // The id is passed on unchanged, with no null or empty check here.
        ZoomStreamLineUtil.restoreLastZoomValue(cameraId);
    }
}
