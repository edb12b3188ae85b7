package com.huawei.camera.ui.pageAnimation;

import android.view.View;
import android.view.animation.Animation;

import com.huawei.camera.util.Log;

/**
 * Base of the page animations: runs a view animation on the root view of a page. A view
 * animation is drawn even while its view is invisible, so a hide animation can play after the
 * page has already been hidden.
 */
public abstract class AbstractPageAnimation implements PageAnimationAction {
    private static final String TAG = "CAMERA3_AbstractPageAnimation";

    /**
     * Duration of a page animation in milliseconds.
     */
    protected static final long PAGE_ANIMATION_DURATION = 300L;

    /**
     * This may be null, in which case doAnimation only logs.
     */
    protected final View mView;

    /**
     * Creates the animation for the root view of a page.
     *
     * @param view the page's root view
     */
    protected AbstractPageAnimation(View view) {
        mView = view;
    }

    /**
     * Creates the view animation to run; called once per doAnimation.
     *
     * @return the animation
     */
    protected abstract Animation createAnimation();

    /**
     * {@inheritDoc}
     */
    @Override
    public void doAnimation() {
        if (mView == null) {
            Log.w(TAG, getClass().getSimpleName() + " has no view to animate");
            return;
        }
        // A running animation of an earlier page change is replaced by this one.
        mView.clearAnimation();
        // A new Animation is made on every call, so no animation object is shared between runs.
        mView.startAnimation(createAnimation());
    }
}
