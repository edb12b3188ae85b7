/*
 * Turns camera state into the numeric camera ID used for reporting. The result is the back ID by
 * default and the front ID when the current camera type is 1. When full-display front cameras are
 * supported and the display mode is 1, a second front camera's ID replaces the usual front one.
 * getCurrentCameraId keeps a caller's default unless front-back video is supported and the mode
 * name passes the IxdeZo check, and only then asks getIxdeZoModeCameraId.
 */
package com.huawei.camera2.utils;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.constant.ConstantValue;

/**
 * Utility methods for reporter.
 */
public class ReporterUtil {
    private static final String TAG = ReporterUtil.class.getSimpleName();

    private ReporterUtil() {
    }

    public static int getCameraId(SilentCameraCharacteristics characteristics) {
        // A null input gives the back ID, after a warning, rather than an exception.
        if (characteristics == null) {
            Log.warn(TAG, "getCameraId characteristics == null");
            return ConstantValue.CAMERA_BACK_ID;
        }
        int cameraId;
        int backCameraId = ConstantValue.CAMERA_BACK_ID;
        int frontCameraId = ConstantValue.CAMERA_FRONT_ID;

        if (CameraUtil.isSupportedFrontCameraDisplayFull() && AppUtil.getDisplayMode() == 1) {
            Log.debug(TAG, "DisplayMode 1 use second front camera, eg:Alta.");
            frontCameraId = SecurityUtil.parseInt(GlobalCameraManager.getInstance().getSecondFrontCameraId());
        }
        // set current camera ID
        cameraId = CameraUtil.getCurrentCameraType(characteristics) == 1 ? frontCameraId : backCameraId;
        return cameraId;
    }

    /**
     * get mode camera ID
     *
     * @param defaultCameraId default camera ID
     * @param modeName        current mode name
     * @return mode camera ID
     */
    public static int getCurrentCameraId(int defaultCameraId, String modeName) {
        int cameraId = defaultCameraId;
        // Both checks must pass; if either is false, defaultCameraId is returned unchanged.
        if (CameraUtil.isFrontBackVideoSupported() && ModeUtil.isIxdeZoMode(modeName)) {
            cameraId = getIxdeZoModeCameraId(modeName);
        }
        return cameraId;
    }

    public static int getIxdeZoModeCameraId(String modeName) {
        int cameraId;
        int backCameraId = ConstantValue.CAMERA_BACK_ID;
        int frontCameraId = ConstantValue.CAMERA_FRONT_ID;

        if (CameraUtil.isSupportedFrontCameraDisplayFull() && AppUtil.getDisplayMode() == 1) {
            Log.debug(TAG, "DisplayMode 1 use second front camera, eg:Alta.");
            frontCameraId = SecurityUtil.parseInt(GlobalCameraManager.getInstance().getSecondFrontCameraId());
        }
        // set current camera ID
        cameraId = (CameraUtil.isFrontBackVideoSupported() && ModeUtil.isIxdeZoMode(modeName) && ModeUtil.isIxdeZoModeWithFrontBackCamera(modeName)) ? frontCameraId : backCameraId;
        return cameraId;
    }
}
