/*
 * Static helpers that bracket a user's value change for a small fixed set of features. The begin
 * call blocks the capture flow's repeating requests; the end call unblocks them and sends one
 * capture with a null argument. Calls are meant to come in begin/end pairs for the same feature,
 * and any other feature passes through without effect.
 */
package com.huawei.camera2.uiservice.controller;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.utils.Log;

import java.util.Arrays;
import java.util.List;

/**
 * When some features change value, repeating requests are blocked until the change ends,
 * so that the collected settings are applied in one frame.
 */
public class SetRequestInOneFrameController {
    private static final String TAG = SetRequestInOneFrameController.class.getSimpleName();
    /**
     * Only these three features trigger blocking; membership is checked with List.contains.
     */
    private static final List<FeatureId> BLOCK_REQUEST_FEATURES = Arrays.asList(FeatureId.AI_MOVIE,
            FeatureId.BEAUTY_LEVEL, FeatureId.AUTO_WATERMARK);

    private SetRequestInOneFrameController() {
    }

    public static void onUserChangeValueBegin(@NonNull FeatureId featureId, @NonNull Mode.CaptureFlow captureFlow) {
        if (BLOCK_REQUEST_FEATURES.contains(featureId)) {
            Log.debug(TAG, "blockRequest");
            captureFlow.blockSetRepeatingRequest(true);
        }
    }

    public static void onUserChangeValueEnd(@NonNull FeatureId featureId, @NonNull Mode.CaptureFlow captureFlow) {
        if (BLOCK_REQUEST_FEATURES.contains(featureId)) {
            Log.debug(TAG, "unblockRequest");
            captureFlow.blockSetRepeatingRequest(false);
            // Sent after unblocking, this single capture carries the settings gathered while
            // requests were blocked together in one request.
            captureFlow.capture(null);
        }
    }
}
