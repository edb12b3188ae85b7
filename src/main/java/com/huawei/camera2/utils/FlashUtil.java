package com.huawei.camera2.utils;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Flash helpers: the flash values the back camera can give, and turning the flash off.
 */
public final class FlashUtil {
    private static final String TAG = "FlashUtil";

    private static final String VALUE_OFF = "off";

    private static final String VALUE_ULTRAVIOLET = "ultraviolet";

    private FlashUtil() {
    }

    private static boolean isBackSupported(CameraCharacteristics.Key<?> key) {
        SilentCameraCharacteristics characteristics = CameraUtil.getBackCameraCharacteristics();
        // False when the back camera's characteristics are unavailable, so the UV check then
        // reports no support and the manual exposure check reports a conflict.
        return characteristics != null && characteristics.isCapabilitySupported(key);
    }

    /**
     * Returns the flash values of a list that the back camera can give: only "off" without a flash, and no
     * ultraviolet flash without one.
     *
     * @param values the values
     * @return the values supported
     */
    public static List<String> getCurrentFlashSupportValues(List<String> values) {
        List<String> result = new ArrayList<>();
        // A null list gives an empty list, never null.
        if (values == null) {
            return result;
        }
        SilentCameraCharacteristics characteristics = CameraUtil.getBackCameraCharacteristics();
        // Null means unknown (no characteristics or no key) and, unlike FALSE, filters nothing
        // out.
        Boolean hasFlash = characteristics == null ? null : characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        boolean isUltraviolet = isUltravioletFlashSupported();
        for (String value : values) {
            // Values keep their order and duplicates; without a flash only "off" entries pass.
            if (Boolean.FALSE.equals(hasFlash) && !VALUE_OFF.equals(value)) {
                continue;
            }
            if (VALUE_ULTRAVIOLET.equals(value) && !isUltraviolet) {
                continue;
            }
            result.add(value);
        }
        return result;
    }

    /**
     * Whether the back camera has an ultraviolet flash.
     *
     * @return true when it has
     */
    public static boolean isUltravioletFlashSupported() {
        return isBackSupported(CameraCharacteristicsEx.UV_FLASH_SUPPORTED);
    }

    /**
     * Whether the flash conflicts with manual exposure: the back camera cannot flash while exposure is set by hand.
     *
     * @return true when it conflicts
     */
    public static boolean isFlashConflictOnManualAdjustAe() {
        return !isBackSupported(CameraCharacteristicsEx.FLASH_SUPPORT_ON_MANUAL_ADJUST_AE);
    }

    /**
     * Whether the flash (torch) works in the wide aperture video.
     *
     * @return true when the back camera has a flash and wide aperture video
     */
    public static boolean isApVideoFlashSupported() {
        SilentCameraCharacteristics characteristics = CameraUtil.getBackCameraCharacteristics();
        Boolean hasFlash = characteristics == null ? null : characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        // Here unknown counts as no flash, unlike in getCurrentFlashSupportValues.
        return Boolean.TRUE.equals(hasFlash) && CameraUtil.isApertureVideoSupported(characteristics);
    }

    /**
     * Turns the flash off in the preview and the capture of a mode.
     *
     * @param mode the mode
     */
    public static void closeFlash(Mode mode) {
        if (mode == null) {
            return;
        }
        // Both flows are set; setting one leaves the other's flash mode as it was.
        mode.getPreviewFlow().setParameter(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        mode.getCaptureFlow().setParameter(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        Log.debug(TAG, "flash closed");
    }
}
