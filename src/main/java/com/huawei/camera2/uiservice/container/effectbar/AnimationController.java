/*
 * Prepares a fade-out and a fade-in alpha animation in the fields inherited from the base class,
 * and sets a view's bottom margin from a dp value before laying it out again.
 */
package com.huawei.camera2.uiservice.container.effectbar;

import outline.helper.log.util.LogHelper;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.huawei.camera2.ui.container.effectbar.AnimationControllerBase;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

public class AnimationController extends AnimationControllerBase {
    private static final String TAG = "AnimationController";

    public AnimationController() {
        // Hide goes from fully opaque to fully transparent; show runs the reverse.
        this.alphaAnimationHide = new AlphaAnimation(1.0f, 0.0f);
        this.alphaAnimationShow = new AlphaAnimation(0.0f, 1.0f);
    }

    @Override // com.huawei.camera2.ui.container.effectbar.AnimationControllerBase
    public void resetScrollBarLayout(View scroll, int margin) {
        LogHelper.logWithValue("resetScrollBarLayout: ", margin, TAG);
        if (scroll == null) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = null;
        // Only MarginLayoutParams have a bottom margin; any other params type leaves layoutParams
        // null, so the method logs and returns without changing the view.
        if (scroll.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            layoutParams = (ViewGroup.MarginLayoutParams) scroll.getLayoutParams();
        }
        if (layoutParams == null) {
            Log.error(TAG, "resetScrollBarLayout: layoutParams is null");
            return;
        }
        // The argument is in dp, so a margin of 16 is turned into the matching pixel count for the
        // screen density before it is stored.
        layoutParams.bottomMargin = AppUtil.dpToPixel(margin);
        scroll.setLayoutParams(layoutParams);
        scroll.requestLayout();
    }
}
