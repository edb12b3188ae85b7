package vendor;

import android.hardware.camera2.CameraCharacteristics;

import app.ui.CameraCapabilityKeys;

/**
 * The camera characteristics keys of optical zoom.
 */
public final class Gallery20CameraCharacteristics {
    /**
     * Whether optical zoom is supported (1) or not.
     */
    public static final CameraCharacteristics.Key<Byte> CAMERA_OPTICAL_ZOOM_SUPPORTED =
            CameraCapabilityKeys.opticalZoomSupported;

    /**
     * The zoom thresholds at which optical zoom switches lenses.
     */
    public static final CameraCharacteristics.Key<byte[]> CAMERA_OPTICAL_ZOOM_THRESHOLD =
            CameraCapabilityKeys.opticalZoomThreshold;

    /**
     * The zoom threshold of the big aperture.
     */
    public static final CameraCharacteristics.Key<Byte> CAMERA_BIG_APERTURE_ZOOM_THRESHOLD =
            CameraCapabilityKeys.bigApertureZoomThreshold;

    /**
     * The largest optical zoom value.
     */
    public static final CameraCharacteristics.Key<Byte> CAMERA_OPTICAL_MAX_ZOOM_ABILITY =
            CameraCapabilityKeys.opticalMaxZoomValue;

    /**
     * These constants are the same key objects as in CameraCapabilityKeys, so either name reads
     * the same value. The private constructor allows no instances.
     */
    private Gallery20CameraCharacteristics() {
    }
}
