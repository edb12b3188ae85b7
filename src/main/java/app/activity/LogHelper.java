package app.activity;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.utils.Log;

import java.util.Arrays;
import java.util.List;

/**
 * Blocks and unblocks session creation for the video resolution feature.
 */
public final class LogHelper {
    /**
     * The tag is taken from VideoUriCallback, so these log lines appear under that class name.
     */
    private static final String logTag = VideoUriCallback.class.getSimpleName();
    /**
     * Only video resolution blocks session creation; every other feature id is a no-op.
     */
    private static final List<FeatureId> sessionBlockedFeatures =
        Arrays.asList(FeatureId.VIDEO_RESOLUTION);

    /**
     * Block the creating session.
     *
     * @param featureId   the feature id
     * @param captureFlow the capture flow
     */
    public static void blockSession(@NonNull FeatureId featureId,
        @NonNull Mode.CaptureFlow captureFlow) {
        if (sessionBlockedFeatures.contains(featureId)) {
            Log.debug(logTag, "blockSession");
            captureFlow.blockCreateSession(true);
        }
    }

    /**
     * Unblock the creating session.
     *
     * @param featureId   the feature id
     * @param captureFlow the capture flow
     */
    public static void unblockSession(@NonNull FeatureId featureId,
        @NonNull Mode.CaptureFlow captureFlow) {
        if (sessionBlockedFeatures.contains(featureId)) {
            Log.debug(logTag, "unblockSession");
            captureFlow.blockCreateSession(false);
            // Restarting after the block is cleared rebuilds the session that was held back.
            captureFlow.restart();
        }
    }
}
