/*
 * Mode request that sets the video HDR mode to 0 on a mode's capture and preview flows. It also
 * offers a static helper that returns the tab bar rect from the context's BaseUiModel.
 */
package tripod;

import app.ui.CaptureMetadataKeys;

import android.content.Context;

import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.utils.Log;

/**
 * video Hdr off request.
 *
 */
public final class VideoHdrOffRequest implements Mode.Request {
    private static final String TAG = "VideoHdrExtension";

    public static Object getTabBarRectBounds(Context context) {
        return BaseUiModel.from(context).getTabBarRect().get();
    }

    @Override
    public void apply(Mode mode) {
        // A null mode is ignored without logging.
        if (mode != null) {
            Log.debug(TAG, "VideoHDROffRequest, mode:" + mode);
            Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
            captureFlow.setParameter(CaptureMetadataKeys.videoHdrMode, (byte) 0);
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.videoHdrMode, (byte) 0);
            // Called only after both flows hold the new videoHdrMode value.
            mode.getPreviewFlow().capture(null);
        }
    }

}
