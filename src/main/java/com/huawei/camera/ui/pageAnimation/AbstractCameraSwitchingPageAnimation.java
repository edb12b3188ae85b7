package com.huawei.camera.ui.pageAnimation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.huawei.camera.R;

/**
 * Base of the animations played while the camera switches between front and back: when the
 * switching page is resumed the page's view dims and stays dimmed, when it is paused the view
 * comes back to full opacity. Both follow the switch camera curve.
 */
public abstract class AbstractCameraSwitchingPageAnimation extends AbstractPageAnimation {
    /**
     * Opacity of a page while the camera is switching.
     */
    protected static final float SWITCHING_ALPHA = 0.5f;

    private final boolean mIsResume;

    /**
     * Creates the animation.
     *
     * @param view the page's root view
     * @param isResume true when the switching page is resumed (switching starts), false when it
     *            is paused (switching ends)
     */
    protected AbstractCameraSwitchingPageAnimation(View view, boolean isResume) {
        super(view);
        mIsResume = isResume;
    }

    @Override
    protected Animation createAnimation() {
        // Resume runs 1.0 to 0.5 and pause runs 0.5 to 1.0, so the pause animation starts at the
        // alpha resume left. Pause keeps no end state, so afterwards the view draws at its own
        // alpha.
        Animation animation = mIsResume
                ? new AlphaAnimation(1.0f, SWITCHING_ALPHA)
                : new AlphaAnimation(SWITCHING_ALPHA, 1.0f);
        animation.setDuration(PAGE_ANIMATION_DURATION);
        // While switching the page keeps its dimmed look until the pause animation replaces it.
        animation.setFillAfter(mIsResume);
        animation.setInterpolator(AnimationUtils.loadInterpolator(mView.getContext(),
                R.anim.cubic_bezier_switch_camera));
        return animation;
    }
}
