package shared.metadata.keys;

import android.hardware.camera2.CaptureRequest;

import app.ui.CaptureMetadataKeys;
import app.ui.MetadataKeyFactory;

/**
 * The vendor capture request keys of the external flash.
 */
public final class VendorRequestKeys {
    /**
     * The vendor zoom ratio.
     */
    public static final CaptureRequest.Key<Float> ZOOM_RATIO = CaptureMetadataKeys.zoomRatio;

    /**
     * The platform's zoom ratio.
     */
    public static final CaptureRequest.Key<Float> CONTROL_ZOOM_RATIO = CaptureRequest.CONTROL_ZOOM_RATIO;

    /**
     * Whether the professional mode's parameters apply (1) or not (0).
     */
    public static final CaptureRequest.Key<Byte> PROFESSIONAL_MODE_FLAG = CaptureMetadataKeys.professionalMode;

    /**
     * The preview frame rate; 0 is the normal rate.
     */
    public static final CaptureRequest.Key<Byte> PREVIEW_FPS =
            MetadataKeyFactory.createRequestKey(byte.class, "com.huawei.capture.metadata.profotofps");

    /**
     * The size of the picture that is captured, as width and height.
     */
    public static final CaptureRequest.Key<int[]> CAPTURE_SIZE = CaptureMetadataKeys.captureStreamResolution;

    /**
     * PROFESSIONAL_MODE_FLAG and PREVIEW_FPS take Byte, so an int value needs a (byte) cast.
     * ZOOM_RATIO and CONTROL_ZOOM_RATIO are separate keys, and setting one does not set the other.
     */
    private VendorRequestKeys() {
    }
}
