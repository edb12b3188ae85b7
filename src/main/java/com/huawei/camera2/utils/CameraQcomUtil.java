/*
 * Reads vendor capability flags and values from camera characteristics. Two queries fetch the back
 * camera's characteristics themselves through CameraUtil; the others take characteristics from the
 * caller. Each flag counts as set only when its key is present and holds the byte 1. Null
 * characteristics or a missing key give false, or 0 for the delay.
 */
package com.huawei.camera2.utils;

import app.camera.halffold.LogUtil;

import app.ui.CameraCapabilityKeys;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;

public class CameraQcomUtil {

    private static final String TAG = "CameraQcomUtil";

    /**
     * Holds only static helpers, so instances are never created.
     */
    private CameraQcomUtil() {

    }

    public static int getFirstFrameDelay() {
        SilentCameraCharacteristics cameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        if (cameraCharacteristics == null) {
            return 0;
        }
        Integer delay = cameraCharacteristics.get(CameraCapabilityKeys.hwFirstFrameDelay);
        Log.debug(TAG, "first frame delay is " + delay);
        // A missing key is treated like missing back camera characteristics, meaning no delay.
        return delay == null ? 0 : delay;
    }


    public static boolean isLivePhotoNeedNv12Convert(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            return false;
        }
        Byte is3rdNv12Support = cameraCharacteristics.get(CameraCapabilityKeys.livePhotoNeedNv12Convert);
        LogUtil.debugByte("livephoto need NV12 convert: ", is3rdNv12Support, TAG);
        // Any value other than 1, such as 0 or an absent key, means no conversion.
        return is3rdNv12Support != null && is3rdNv12Support == 1;
    }

    /**
     * Whether the back camera reports that the photo wide sensor size is excluded.
     *
     * @return true means exclude, else means not
     */
    public static boolean isPhotoWideSensorSizeExclude() {
        SilentCameraCharacteristics cameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        if (cameraCharacteristics == null) {
            return false;
        }
        Byte is3rdNv12Support = cameraCharacteristics.get(CameraCapabilityKeys.photoWideSensorSizeExclude);
        LogUtil.debugByte("photo wide sensor size exclude ", is3rdNv12Support, TAG);
        return is3rdNv12Support != null && is3rdNv12Support == 1;
    }

    public static boolean isPortraitSlowShutterSupported(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            return false;
        }
        Byte portraitSlowShutterSupported = characteristics.get(CameraCapabilityKeys.portraitSlowShutterSupported);
        return portraitSlowShutterSupported != null && portraitSlowShutterSupported == 1;
    }

    public static boolean isPreviewNv12Supported(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            return false;
        }
        Byte isNv12Supported = characteristics.get(CameraCapabilityKeys.previewNv12Supported);
        LogUtil.debugByte("preview NV12 support: ", isNv12Supported, TAG);
        // A value of 0 and an absent key both mean NV12 preview is not used.
        return isNv12Supported != null && isNv12Supported == 1;
    }

    public static boolean isTimeLapseNv12Supported(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            return false;
        }

        Byte isBackNv12Supported = characteristics.get(CameraCapabilityKeys.timeLapseNv12Supported);
        LogUtil.debugByte("time lapse capture NV12 support: ", isBackNv12Supported, TAG);
        // Each key is tied to a facing: the time-lapse key counts only for a non-front camera, and
        // the time-lapse video key counts only for a front camera. For example, a front camera
        // with only the first key set to 1 gets false.
        if (isBackNv12Supported != null && isBackNv12Supported == 1 && !CameraUtil.isFrontCamera(characteristics)) {
            return true;
        }
        Byte isFrontNv12Supported = characteristics.get(CameraCapabilityKeys.timeLapseVideoNv12Supported);
        return isFrontNv12Supported != null && isFrontNv12Supported == 1 && CameraUtil.isFrontCamera(characteristics);
    }
}
