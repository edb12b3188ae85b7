/*
 * Box-entry form of the video resolution function: it installs no pre-capture handler, rejects
 * every set call and reports the resolution box feature id, and its UI reuses one title string for
 * the title, category and box text.
 */
package com.huawei.camera2.function.resolution.uiservice;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.beauty.ModeRequestHelper;

import com.huawei.camera2.R;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.impl.UnfixedUiElements;

import java.util.Arrays;
import java.util.List;

/**
 * VideoResolutionBoxFunction.
 */
public class VideoResolutionBoxFunction extends VideoResolutionFunction {
    private static final String TAG = "VideoResolutionBoxFunction";

    @Override
    protected void setPreCaptureHandler() {
        // Replaces the parent's handler setup with only a debug log, so no pre-capture handler is
        // installed.
        Log.d(TAG, "the videoResolution do not set preCaptureHandler");
    }

    @Override
    public boolean set(@NonNull String value, boolean isChanged, boolean isPersistent, boolean isApply) {
        // Returns false for any input without calling the parent, so values passed here are
        // neither stored nor applied.
        return false;
    }

    @Override
    @NonNull
    protected List<FeatureId> getConflictProviderFeatureIdsList() {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(FeatureId.VIDEO_RESOLUTION_BOX, FeatureId.VIDEO_FPS_BOX);
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.VIDEO_RESOLUTION_BOX;
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        return ModeRequestHelper.setTreasureBoxText(context, R.string.function_video_resolution_title, new UnfixedUiElements().setIconId(R.drawable.feature_resolution_icon_selector).setTitleId(R.string.function_video_resolution_title).setCategoryId(R.string.function_video_resolution_title).setViewId(R.id.video_resolution_title));
    }
}
