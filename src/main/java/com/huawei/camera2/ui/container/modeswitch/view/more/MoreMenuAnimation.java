/*
 * Fades a view in and out with two alpha animators built once per view. Showing runs 200 ms after
 * a 100 ms delay, hiding runs 200 ms with no delay, and both use the same interpolator. Each call
 * cancels the opposite animator first, so the latest request wins.
 */
package com.huawei.camera2.ui.container.modeswitch.view.more;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import com.huawei.camera2.commonui.DevkitUiUtil;

public class MoreMenuAnimation {
    private static final int ANIMATION_DURATION = 200;
    private static final String ANIMATION_PROPERTY_NAME = "alpha";
    private static final int ANIMATION_START_DELAY = 100;
    private static final String TAG = "MoreMenuAnimation";
    private final ObjectAnimator animatorHide;
    private final ObjectAnimator animatorShow;
    private final View moreMenu;

    public MoreMenuAnimation(View v) {
        this.moreMenu = v;
        this.animatorShow = ObjectAnimator.ofFloat(v, ANIMATION_PROPERTY_NAME, 0.0f, 1.0f);
        this.animatorShow.setDuration(200L);
        this.animatorShow.setInterpolator(DevkitUiUtil.getInterpolator(2130772023));
        this.animatorShow.setStartDelay(100L);
        this.animatorHide = ObjectAnimator.ofFloat(v, ANIMATION_PROPERTY_NAME, 1.0f, 0.0f);
        this.animatorHide.setDuration(200L);
        this.animatorHide.setInterpolator(DevkitUiUtil.getInterpolator(2130772023));
    }

    public void animIn() {
        // Cancelling a running animator calls its listeners' onAnimationCancel and onAnimationEnd,
        // so the adapter given to the last animOut also hears when animIn interrupts the hide.
        this.animatorHide.cancel();
        // A show that has already started is left alone, not restarted. Otherwise alpha is set to
        // 0 first so the fade starts fully transparent.
        if (!this.animatorShow.isRunning() && !this.animatorShow.isStarted()) {
            View view = this.moreMenu;
            if (view != null) {
                view.setAlpha(0.0f);
            }
            this.animatorShow.start();
        }
    }

    public void animOut(AnimatorListenerAdapter adapter) {
        this.animatorShow.cancel();
        if (!this.animatorHide.isRunning() && !this.animatorHide.isStarted()) {
            // Earlier listeners are removed, so only the latest adapter is told when this hide
            // ends.
            this.animatorHide.removeAllListeners();
            this.animatorHide.addListener(adapter);
            this.animatorHide.start();
        }
    }
}
