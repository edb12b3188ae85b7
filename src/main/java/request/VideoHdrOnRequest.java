package request;

import app.ui.CaptureMetadataKeys;

import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.Log;

/**
 * Video HDR on request: the counterpart of VideoHdrOffRequest.
 */
public final class VideoHdrOnRequest implements Mode.Request {
    /**
     * The tag is the extension's, not this class's name, so these logs appear under
     * VideoHdrExtension.
     */
    private static final String TAG = "VideoHdrExtension";

    @Override
    public void apply(Mode mode) {
        // A null mode is skipped and nothing is logged.
        if (mode != null) {
            Log.debug(TAG, "VideoHDROnRequest, mode:" + mode);
            // HDR is turned on, with value 1, on both the capture flow and the preview flow; then a
            // preview capture is issued so the preview picks up the change.
            mode.getCaptureFlow().setParameter(CaptureMetadataKeys.videoHdrMode, (byte) 1);
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.videoHdrMode, (byte) 1);
            // The preview capture comes after both flows are set, so the preview request carries
            // the new HDR value.
            mode.getPreviewFlow().capture(null);
        }
    }
}
