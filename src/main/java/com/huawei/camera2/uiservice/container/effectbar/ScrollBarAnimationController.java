package com.huawei.camera2.uiservice.container.effectbar;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.huawei.camera2.ui.container.effectbar.AnimationControllerBase;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

/**
 * Controller of Animation for scroll bar.
 */

public final class ScrollBarAnimationController extends AnimationControllerBase {
    /**
     * Scroll-bar animation controller that fades the bar out from alpha 1 to 0 and in from 0 to 1.
     */
    private static final String TAG = "AnimationController";

    public ScrollBarAnimationController() {
        alphaAnimationHide = new AlphaAnimation(1.0F, 0.0F);
        alphaAnimationShow = new AlphaAnimation(0.0F, 1.0F);
    }

    /**
     * Sets the bottom margin of the scroll bar.
     *
     * @param scrollBarView {@link View} Scroll bar to adjust layout.
     * @param bottomMargin  {@code int} Gap in dp between the bottom edge of scroll bar and the parent.
     */
    @Override
    public void resetScrollBarLayout(View scrollBarView, int bottomMargin) {
        Log.debug(TAG, "resetScrollBarLayout: " + bottomMargin);
        if (scrollBarView == null) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams;
        if (scrollBarView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            layoutParams = (ViewGroup.MarginLayoutParams) scrollBarView.getLayoutParams();
        } else {
            layoutParams = null;
        }

        if (layoutParams == null) {
            Log.error(TAG, "resetScrollBarLayout: layoutParams is null");
            return;
        }
        // The margin is given in dp and converted to pixels here; params that are not margin
        // params leave the layout untouched.
        layoutParams.bottomMargin = AppUtil.dpToPixel(bottomMargin);
        scrollBarView.setLayoutParams(layoutParams);
        scrollBarView.requestLayout();
    }
}
