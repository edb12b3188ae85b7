package vendor.camera.metadata;

import android.hardware.camera2.CaptureRequest;

import app.ui.CaptureMetadataKeys;

import com.huawei.camera2ex.CaptureRequestEx;

/**
 * The capture request keys of automatic zoom.
 */
public final class RequestKeys {
    /**
     * The vendor zoom ratio.
     */
    public static final CaptureRequest.Key<Float> ZOOM_RATIO = CaptureMetadataKeys.zoomRatio;

    /**
     * The platform's zoom ratio.
     */
    public static final CaptureRequest.Key<Float> CONTROL_ZOOM_RATIO = CaptureRequest.CONTROL_ZOOM_RATIO;

    /**
     * The size of the picture that is really captured, as width and height.
     */
    public static final CaptureRequest.Key<int[]> REAL_JPEG_SIZE = CaptureRequestEx.HUAWEI_REAL_JPEG_SIZE;

    /**
     * Whether the capture is a special zoom capture (1) or not (0).
     */
    public static final CaptureRequest.Key<Byte> SPECIAL_ZOOM_CAPTURE = CaptureMetadataKeys.specialZoomCapture;

    /**
     * Constants only. Each key is the object held by its source class, so this name and the
     * source's name address the same entry.
     */
    private RequestKeys() {
    }
}
