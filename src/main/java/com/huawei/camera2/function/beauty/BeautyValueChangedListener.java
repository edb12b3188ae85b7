/*
 * Passes portrait beauty slider changes to the layout's own value listener, wrapped in a video
 * resolution conflict check. Any level other than zero may also show the portrait snap toast.
 */
package com.huawei.camera2.function.beauty;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.utils.PortraitSnapToastHelper;
import com.huawei.camera2.utils.VideoResolutionConflictToastHelper;

/**
 * Beauty value changed listener.
 */
final class BeautyValueChangedListener implements PortraitRangeValueScrollBar.OnValueChangedListener {
    final BeautyPortraitLayout layout;

    BeautyValueChangedListener(BeautyPortraitLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onValueChanged(int rangeId, int beautyLevel) {
        VideoResolutionConflictToastHelper helper
                = new VideoResolutionConflictToastHelper(this.layout.functionEnv);
        helper.preUpdateConflict();
        this.layout.valueListener.onValueChanged(rangeId, beautyLevel);
        helper.postUpdateConflict(FeatureId.BEAUTY_PORTRAIT);
        // Moving the slider back to level 0 never triggers the snap toast.
        if (beautyLevel != 0) {
            PortraitSnapToastHelper toastHelper = PortraitSnapToastHelper.getInstance();
            if (toastHelper != null) {
                toastHelper.init(this.layout.functionEnv);
                toastHelper.showToastIfNeeded();
            }
        }
    }
}
