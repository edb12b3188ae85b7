/*
 * Reuses VideoFpsFunction's values, storage, attach and conflict rules under the VIDEO_FPS_BOX
 * feature id, with an unfixed UI entry whose title, category and treasure box text all use the
 * same string resource. Its set does nothing and returns false, so choosing a value through this
 * entry writes no preference and changes no capture parameter.
 */
package com.huawei.camera2.function.resolution.uiservice;

import com.huawei.camera.R;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.impl.UnfixedUiElements;

/**
 * fps settings entry shown in the treasure box
 */
public class VideoFpsBoxFunction extends VideoFpsFunction {

    /**
     * These constants hide the parent's same-named ones when referenced through this class.
     */
    public static final String VALUE_AUTO = "auto";

    public static final String VALUE_AUTO_TITLE = "A";

    public static final String VALUE_60_FPS = "60";
    public static final String VALUE_30_FPS = "30";
    public static final String VALUE_24_FPS = "24";

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.VIDEO_FPS_BOX;
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new UnfixedUiElements()
                .setIconId(2131231677)
                .setTitleId(2131888122)
                .setCategoryId(2131888122)
                .setViewId(R.id.ui_fps_time_lapse)
                .setTreasureBoxEntryText(context.getString(2131888122));
    }

    /**
     * Skips the parent's set entirely: no storage, notification, blur or flow update happens here.
     */
    @Override
    public boolean set(@NonNull String value, boolean isPersist, boolean isNotify, boolean isFromAttach) {
        return false;
    }
}
