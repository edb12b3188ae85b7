/*
 * Static helpers that act only for the video resolution feature. At the start of a user change
 * they block session creation in the capture flow. At the end they unblock it and restart the
 * flow, so a session is created once for the final value. Other features are ignored.
 */
package com.huawei.camera2.uiservice.controller;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.utils.Log;

import java.util.Arrays;
import java.util.List;

/**
 * When some features change value, create session once.
 * Session creation is blocked until the change ends, then the flow is restarted.
 */
public class SetSessionCreateOnceController {
    private static final String TAG = SetSessionCreateOnceController.class.getSimpleName();
    private static final List<FeatureId> BLOCK_REQUEST_FEATURES = Arrays.asList(FeatureId.VIDEO_RESOLUTION);

    private SetSessionCreateOnceController() {
    }

    public static void onUserChangeValueBegin(@NonNull FeatureId featureId, @NonNull Mode.CaptureFlow captureFlow) {
        if (BLOCK_REQUEST_FEATURES.contains(featureId)) {
            Log.debug(TAG, "blockSession");
            captureFlow.blockCreateSession(true);
        }
    }

    public static void onUserChangeValueEnd(@NonNull FeatureId featureId, @NonNull Mode.CaptureFlow captureFlow) {
        if (BLOCK_REQUEST_FEATURES.contains(featureId)) {
            Log.debug(TAG, "unblockSession");
            captureFlow.blockCreateSession(false);
            // Unblocking comes before the restart so that the restarted flow is allowed to create
            // its session.
            captureFlow.restart();
        }
    }
}
