/*
 * Plays a sliding arrow animation that guides front panorama capture. startAnimation picks the
 * left or right arrow from an AnimationInfo and translates it horizontally. A running flag drops
 * any new request until the end listener or hideAnimation clears it. When an animation ends, the
 * arrow and the direction layout are hidden, and the view reference is released unless the repeat
 * count is 2. Views are looked up through the activity rather than through a parent view.
 */
package com.huawei.camera.ui.component.panorama.frontPanorama;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;

public class AnimationProcessor {
    private ImageView mAnimationView = null;
    private LinearLayout mDirectionLayout;
    private AnimationInfo mAnimationInfo;
    private Activity mActivity;
    private CameraContext mCameraContext;
    /**
     * While true, startAnimation returns at once, so requests are dropped rather than queued.
     */
    private boolean mAnimationRunning = false;

    android.view.animation.Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The arrow and its container are hidden first. clearCurrentAnimation may then keep
            // the view reference, but the view is already invisible.
            hideAllDirectionArrows();
            clearCurrentAnimation();
            mAnimationRunning = false;
        }
    };

    public AnimationProcessor(Context context) {
        mActivity = (Activity) context;
        mCameraContext = ((CameraActivity) mActivity).getCameraContext();
    }

    public void clearCurrentAnimation() {
        // With a repeat count of exactly 2 the view reference is kept. Any other count, or no info
        // yet, clears and hides the view and resets the running flag.
        if (null != mAnimationInfo && 2 == mAnimationInfo.getRepeatCount()) {
            return;
        }

        hideAnimation();
    }

    /**
     * Resetting the flag here is what lets a following startAnimation proceed.
     */
    public void hideAnimation() {
        if (null != mAnimationView) {
                mAnimationView.clearAnimation();
                mAnimationView.setVisibility(View.INVISIBLE);
                mAnimationView = null;
                mAnimationRunning = false;
        }
    }

    public void startAnimation(AnimationInfo animationInfo) {
        final int animationDuration = 600;
        final int fromType = Animation.RELATIVE_TO_SELF;
        final int toType = Animation.RELATIVE_TO_SELF;

        if (mAnimationRunning) {
            return;
        }

        mAnimationInfo = animationInfo;

        if (mDirectionLayout == null) {
            // The direction layout is found once through the activity and then reused.
            mDirectionLayout = (LinearLayout) mActivity.findViewById(R.id.direction_linear_layout);
        }
        mDirectionLayout.setVisibility(View.VISIBLE);

        float fromXDelta = 0;
        float toXDelta = 0;
        float fromYDelta = 0;
        float toYDelta = 0;

        ImageView image = null;
        // Arrows are only chosen in portrait. In landscape, image stays null and nothing animates,
        // so mAnimationRunning is not set.
        if (mCameraContext.getParameter(ScreenOrientationParameter.class).isScreenPortrait()) {
            if (mAnimationInfo.showLeftAnimation()) {
                image = (ImageView) mActivity.findViewById(R.id.animation_guide_direc_left);
                ImageView otherNoUseImage = (ImageView) mActivity.findViewById(R.id.animation_guide_direc_right);
                if (otherNoUseImage != null) {
                    otherNoUseImage.setVisibility(View.INVISIBLE);
                }
                // Deltas are fractions of the arrow's own width, so the left arrow slides from 0
                // to -1 width.
                toXDelta = -1;
            } else {
                image = (ImageView) mActivity.findViewById(R.id.animation_guide_direc_right);
                ImageView otherNoUseImage = (ImageView) mActivity.findViewById(R.id.animation_guide_direc_left);
                if (otherNoUseImage != null) {
                    otherNoUseImage.setVisibility(View.INVISIBLE);
                }
                // The right arrow runs from -0.5 to +0.5 of its width, a one-width slide centred
                // on its layout position.
                toXDelta = 1.0f / 2;
                fromXDelta = fromXDelta - toXDelta;
            }
        }

        mAnimationView = image;
        TranslateAnimation animation = new TranslateAnimation(fromType, fromXDelta, toType, toXDelta, fromType,
                fromYDelta, toType, toYDelta);
        animation.setDuration(animationDuration);
        // The repeat count adds plays after the first, so a count of 2 gives 3 runs of 600 ms
        // each, 1800 ms in total.
        animation.setRepeatCount(mAnimationInfo.getRepeatCount());
        animation.setAnimationListener(mAnimationListener);

        if (null != image) {
            image.setVisibility(View.VISIBLE);
            image.startAnimation(animation);
        }
        // Set only when a view started. Only hideAnimation or an end callback clears it.
        mAnimationRunning = null != image;
    }

    private void hideAllDirectionArrows() {
        if (mAnimationView != null) {
            mAnimationView.setVisibility(View.INVISIBLE);
        }

        if (mDirectionLayout != null) {
            mDirectionLayout.setVisibility(View.INVISIBLE);
        }
    }
}
