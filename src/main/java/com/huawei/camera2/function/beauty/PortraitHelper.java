/*
 * Static helpers that read beauty capabilities from camera characteristics. Single-byte flags
 * count as supported only when equal to 1, byte-array lists are widened to unsigned ints, and a
 * seek bar step is scaled from a dimension resource.
 */
package com.huawei.camera2.function.beauty;

import android.hardware.camera2.CameraCharacteristics;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;

public class PortraitHelper {
    /**
     * Masks a signed byte to 0..255, so byte -1 becomes 255.
     */
    private static final int VALUE_MASK = 255;
    private static final int MAX_STEP = 10;

    private PortraitHelper() {
    }

    public static boolean isAvailable(SilentCameraCharacteristics silentCharacteristics) {
        return isSupport(silentCharacteristics, CameraCharacteristicsEx.HUAWEI_BEAUTY_SETTING_SUPPORTED);
    }

    /**
     * get characteristic value.
     *
     * @param characteristics SilentCameraCharacteristics object.
     * @param key             Key: beauty type.
     * @return all supported mode by beauty type int array.
     */
    public static int[] getValues(@NonNull SilentCameraCharacteristics characteristics,
                                  @NonNull CameraCharacteristics.Key<byte[]> key) {
        // A missing key yields an empty array rather than null, so callers can iterate without a
        // check.
        byte[] characteristicsModes = characteristics.get(key);
        if (characteristicsModes == null) {
            return new int[0];
        }
        int[] modes = new int[characteristicsModes.length];
        for (int i = 0; i < characteristicsModes.length; i++) {
            modes[i] = characteristicsModes[i] & VALUE_MASK;
        }
        return modes;
    }

    public static float getStepValue(int previewPercent) {
        float stepValue = AppUtil.getFloatValue(R.dimen.beauty_seek_bar_step_value);
        // Scales the configured step by previewPercent tenths: with a step of 2.0 and
        // previewPercent 5, the result is 2.0 * 5 / 10 = 1.0.
        return stepValue * previewPercent / (float) PortraitHelper.MAX_STEP;
    }

    public static boolean isSupport(
            SilentCameraCharacteristics silentCharacteristics, CameraCharacteristics.Key<Byte> key) {
        if (silentCharacteristics == null) {
            return false;
        }
        Byte support = silentCharacteristics.get(key);
        // A null characteristics object, an absent key, or any value other than 1 all report
        // unsupported.
        return support != null && support == 1;
    }
}
