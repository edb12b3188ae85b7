package app.activity;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.utils.Log;

import java.util.Arrays;
import java.util.List;

/**
 * Blocks and unblocks the repeating request for the AI movie, beauty level and auto watermark features.
 */
public final class VideoUriCallback {
    /**
     * Only these three features block the repeating request; any other id is ignored.
     */
    private static final List<FeatureId> featuresToBlock = Arrays.asList(
        FeatureId.AI_MOVIE, FeatureId.BEAUTY_LEVEL, FeatureId.AUTO_WATERMARK);

    private VideoUriCallback() {
    }

    /**
     * Block the repeating request.
     *
     * @param featureId   the feature id
     * @param captureFlow the capture flow
     */
    public static void blockRepeatingRequest(@NonNull FeatureId featureId,
        @NonNull Mode.CaptureFlow captureFlow) {
        if (featuresToBlock.contains(featureId)) {
            Log.debug("n", "blockRequest");
            // The flag stays set until unblockRepeatingRequest is called with one of the same
            // features.
            captureFlow.blockSetRepeatingRequest(true);
        }
    }

    /**
     * Unblock the repeating request.
     *
     * @param featureId   the feature id
     * @param captureFlow the capture flow
     */
    public static void unblockRepeatingRequest(@NonNull FeatureId featureId,
        @NonNull Mode.CaptureFlow captureFlow) {
        if (featuresToBlock.contains(featureId)) {
            Log.debug("n", "unblockRequest");
            captureFlow.blockSetRepeatingRequest(false);
            // After clearing the block a capture is issued at once, so the pending settings take
            // effect without waiting for the next repeat.
            captureFlow.capture(null);
        }
    }
}
