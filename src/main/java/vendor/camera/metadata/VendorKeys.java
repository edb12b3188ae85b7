package vendor.camera.metadata;

import android.hardware.camera2.CameraCharacteristics;

import com.huawei.camera2ex.CameraCharacteristicsEx;

/**
 * The vendor camera characteristics keys of the 3D animoji preview.
 */
public final class VendorKeys {
    /**
     * Whether the dual infrared camera supports 3D animoji.
     */
    public static final CameraCharacteristics.Key<Boolean> DUALIR_SUPPORTED =
            CameraCharacteristicsEx.ANDROID_HW_DUALIR_3DANIMOJI_SUPPORTED;

    /**
     * Constants only. It shares its simple name with vendor.VendorKeys, so imports must name the
     * package.
     */
    private VendorKeys() {
    }
}
