package capturekeys;

import android.hardware.camera2.CaptureRequest;

import app.ui.CaptureMetadataKeys;

/**
 * Vendor capture request keys of the location function.
 */
public final class CaptureKeys {
    /**
     * Whether the GPS location is left out of the picture (1) or not (0).
     */
    public static final CaptureRequest.Key<Byte> LOCATION_DISABLED = CaptureMetadataKeys.hwGpsDisabled;

    /**
     * The class holds only constants; the private constructor keeps it from being instantiated.
     */
    private CaptureKeys() {
    }
}
