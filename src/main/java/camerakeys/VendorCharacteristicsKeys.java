package camerakeys;

import android.hardware.camera2.CameraCharacteristics;

import app.ui.MetadataKeyFactory;

/**
 * Vendor camera characteristics keys of the portrait tracking view.
 */
public final class VendorCharacteristicsKeys {
    /**
     * Whether enhanced focus is supported. The code gives no name for this key: it is named after the constant.
     */
    public static final CameraCharacteristics.Key<Integer> ENHANCED_FOCUS_SUPPORTED =
            MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.enhancedFocusSupported");

    /**
     * The class holds only constants; the private constructor keeps it from being instantiated.
     */
    private VendorCharacteristicsKeys() {
    }
}
