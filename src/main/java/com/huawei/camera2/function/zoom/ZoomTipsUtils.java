/*
 * Resolves the string resource that explains why zoom is unavailable in a given mode: BeautyMode
 * gets a tip chosen from camera capabilities, and every other mode is looked up in the
 * ZoomModeData unsupported-zoom map.
 */
package com.huawei.camera2.function.zoom;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.CameraUtil;

/**
 * Zoom tips utils class.
 */

public class ZoomTipsUtils {

    private ZoomTipsUtils() {
    }

    /**
     * Returns the portrait tip if any one of the four checks passes, and the beauty tip only when
     * all four fail; the sub-portrait check reads no characteristics.
     */
    private static int getBeautyModeSupportOpticalZoom(SilentCameraCharacteristics characteristics) {
        boolean isCameraPortraitModeSupported = CameraUtil.isCameraPortraitModeSupported(characteristics);
        boolean isCameraPortraitBokehSupported = CameraUtil.isCameraPortraitBokehSupported(characteristics);
        boolean isCameraSpecificPortraitSupported = CameraUtil.isCameraSpecificPortraitSupported(characteristics);
        boolean isCameraSubPortraitSupported = CameraUtil.isCameraSubPortraitSupported();

        boolean isPortraitFunctionSupported = isCameraPortraitModeSupported
                || isCameraPortraitBokehSupported
                || isCameraSpecificPortraitSupported
                || isCameraSubPortraitSupported;

        return isPortraitFunctionSupported ? R.string.tip_cannot_zoom_in_portrait
                : R.string.tip_cannot_zoom_in_beauty;
    }

    /**
     * get support opticalZoom tips.
     * @param modeName modeName
     * @param silentCameraCharacteristics silentCameraCharacteristics.
     * @return resourceId
     */
    public static Integer getZoomSupportTip(@NonNull String modeName, @NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        // BeautyMode is handled before the map lookup, so its map entry is never used here.
        if ("com.huawei.camera2.mode.beauty.BeautyMode".equals(modeName)) {
            return getBeautyModeSupportOpticalZoom(silentCameraCharacteristics);
        }
        // The lookup yields null for a mode without a tip entry, so callers must handle null;
        // getUnsupportResIdList fills the map on first use.
        return ZoomModeData.getUnsupportResIdList().get(modeName);
    }
}
