package vendor.camera.metadata;

import android.hardware.camera2.CameraCharacteristics;

import app.ui.CameraCapabilityKeys;

/**
 * The camera characteristics keys of automatic zoom.
 */
public final class CharacteristicsKeys {
    /**
     * The active array of the secondary sensor, as left, top, right and bottom.
     */
    public static final CameraCharacteristics.Key<int[]> SECONDARY_SENSOR_ARRAY_SIZE =
            CameraCapabilityKeys.hwSubActiveArraySize;

    /**
     * Constants only; the key is the same object held by CameraCapabilityKeys.
     */
    private CharacteristicsKeys() {
    }
}
