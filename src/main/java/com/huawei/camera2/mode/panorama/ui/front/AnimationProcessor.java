/*
 * Plays a sliding direction-arrow hint for the front panorama and hides it again. startAnimation
 * picks the left or right arrow from an AnimationInfo, shows the shared direction layout and runs
 * a repeating translation on that arrow. Both the end callback and hideAnimation hide the arrow
 * and layout and reset the running flag. While mAnimationRunning is set, further start requests
 * are ignored, so a new direction only takes effect after the current run ends or is cleared.
 */
package com.huawei.camera2.mode.panorama.ui.front;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.utils.Log;

public class AnimationProcessor {
    private static final String TAG = "OSGI_NCAM_" + AnimationProcessor.class.getSimpleName();
    /**
     * Attached to every arrow animation. After the last pass it hides the arrows and layout, drops
     * the animated view and lets the next start proceed.
     */
    Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            hideAllDirectionArrows();
            clearCurrentAnimation();
            mAnimationRunning = false;
        }
    };
    private ImageView mAnimationView = null;
    private boolean mAnimationRunning = false;
    private IPanoramaModeContext mContext;
    private AnimationInfo mAnimationInfo;
    private boolean currentShowLeftAnimation = false;
    private LinearLayout mDirectionLayout;

    public AnimationProcessor(IPanoramaModeContext context) {
        mContext = context;
    }

    /**
     * Has the same effect as hideAnimation. The guide bar calls it when the parameter says no
     * animation should show.
     */
    public void clearCurrentAnimation() {
        hideAnimation();
    }

    public void hideAnimation() {
        // clearAnimation stops the translation first. Because mAnimationView is then nulled, the
        // later hideAllDirectionArrows only has the layout left to hide.
        if (mAnimationView != null) {
            mAnimationView.clearAnimation();
            mAnimationView.setVisibility(View.INVISIBLE);
            mAnimationView = null;
            mAnimationRunning = false;
        }
        Log.d(TAG, "hideAllDirectionArrows");
        hideAllDirectionArrows();
    }

    public void startAnimation(AnimationInfo animationInfo, LinearLayout directionLayout, ImageView leftArrow, ImageView rightArrow) {
        Log.d(TAG, "onParameterChanged run startAnimation");
        if (mAnimationRunning) {
            Log.d(TAG, "startAnimation mAnimationRunning");
            return;
        }

        mAnimationInfo = animationInfo;

        float fromXValue = 0.0F;
        float toXValue = 0.0F;
        float fromYValue = 0.0F;
        float toYValue = 0.0F;

        ImageView imageView = null;

        // The first layout passed in is kept for the processor's lifetime, and layouts passed to
        // later calls are ignored.
        if(mDirectionLayout == null){
            mDirectionLayout = directionLayout;
        }
        mDirectionLayout.setVisibility(View.VISIBLE);

        // In landscape no arrow is chosen, so imageView stays null and only the layout is shown,
        // and the processor does not count as running.
        if (isScreenPortrait()) {
            if (mAnimationInfo.showLeftAnimation()) {
                currentShowLeftAnimation = true;
                Log.d(TAG, "startAnimation currentShowLeftAnimation = " + currentShowLeftAnimation);
                imageView = leftArrow;
                if (rightArrow != null) {
                    rightArrow.setVisibility(View.INVISIBLE);
                }

                // RELATIVE_TO_SELF values are fractions of the arrow's own width, so 0 to -1
                // slides it one full width to the left.
                fromXValue = 0.0F;
                toXValue = -1.0F;
                fromYValue = 0.0F;
                toYValue = 0.0F;
            } else {
                currentShowLeftAnimation = false;
                Log.d(TAG, "startAnimation currentShowLeftAnimation = " + currentShowLeftAnimation);
                imageView = rightArrow;
                if (leftArrow != null) {
                    leftArrow.setVisibility(View.INVISIBLE);
                }

                // -0.5 to 0.5 also spans one width but is centred on the rest position. For
                // example, a 40 px arrow moves from 20 px left to 20 px right.
                fromXValue = 0.0F - 1.0F / 2;
                toXValue = 1.0F / 2;
                fromYValue = 0.0F;
                toYValue = 0.0F;
            }
        }

        mAnimationView = imageView;
        Animation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, fromXValue, TranslateAnimation.RELATIVE_TO_SELF, toXValue,
                TranslateAnimation.RELATIVE_TO_SELF, fromYValue, TranslateAnimation.RELATIVE_TO_SELF, toYValue);
        // Each pass lasts 600 ms, and setRepeatCount adds passes after the first. A repeat count
        // of 2 therefore plays three passes, 1800 ms, before onAnimationEnd fires.
        animation.setDuration(600);
        animation.setRepeatCount(mAnimationInfo.getRepeatCount());
        animation.setAnimationListener(mAnimationListener);
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);

            imageView.startAnimation(animation);
        }
        // Set only when an arrow was animated; its end callback or hideAnimation clears it.
        mAnimationRunning = imageView != null;
    }

    private void hideAllDirectionArrows() {
        if (mAnimationView != null) {
            mAnimationView.setVisibility(View.INVISIBLE);
        }
        if(mDirectionLayout != null){
            mDirectionLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Orientation values 0 and 180 count as portrait, and any other value is treated as landscape.
     */
    private boolean isScreenPortrait() {
        return mContext.getOrientation() == 0 || mContext.getOrientation() == 180;
    }
}
