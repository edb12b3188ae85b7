/*
 * Reads vendor camera characteristics in two shapes: a byte array widened to unsigned ints, and a
 * single byte treated as a flag.
 */
package app.beauty;

import android.hardware.camera2.CameraCharacteristics;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;

public final class CharacteristicsUtil {
    public static int[] getByteArrayAsInts(@NonNull SilentCameraCharacteristics silentCameraCharacteristics, @NonNull CameraCharacteristics.Key<byte[]> key) {
        byte[] byArray = silentCameraCharacteristics.get(key);
        if (byArray == null) {
            return new int[0];
        }
        int[] nArray = new int[byArray.length];
        int n = 0;
        while (n < byArray.length) {
            // Masking with 0xFF reads each byte as unsigned, so a stored -1 becomes 255; a missing
            // key gives an empty array, never null.
            nArray[n] = byArray[n] & 0xFF;
            ++n;
        }
        return nArray;
    }

    /**
     * Only an exact value of 1 counts; null characteristics, a missing key or any other byte give
     * false.
     */
    public static boolean isByteFlagSet(SilentCameraCharacteristics silentCameraCharacteristics, CameraCharacteristics.Key<Byte> key) {
        if (silentCameraCharacteristics == null) {
            return false;
        }
        Byte value = silentCameraCharacteristics.get(key);
        if (value == null) return false;
        if (value.byteValue() != 1) return false;
        return true;
    }
}
