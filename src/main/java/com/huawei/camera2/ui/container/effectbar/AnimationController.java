/*
 * Builds and runs the slide-in and slide-out motions of a scroll bar held by the effect bar. Two
 * ValueAnimators only produce integer margins between minus the option bar height and zero, and
 * callers apply them on each frame through the listeners they pass in. Two TranslateAnimations
 * move a view by that same height, along x on landscape products and along y otherwise. Their
 * running flags are set from the animation callbacks so the owner can poll them, with the value
 * animators' isRunning, before starting another transition.
 */
package com.huawei.camera2.ui.container.effectbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.beltevik.sdk.R;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;

/**
 *  EffectBar animator.
 */
public class AnimationController {
    private static final String TAG = "AnimationController";
    private static final int DURATION_SHOW = 300;
    private static final int DURATION_HIDE = 150;
    private static final int ZERO = 0;

    /**
     * Bound to the main looper so the hide translate's end runnable runs as a later main-thread
     * message rather than inside the animation callback.
     */
    private Handler mHandler;
    private ValueAnimator mValueAnimatorShow;
    private ValueAnimator mValueAnimatorHide;
    private TranslateAnimation mTranslateAnimationHide;
    private TranslateAnimation mTranslateAnimationShow;
    /**
     * Set true in onAnimationStart and false in onAnimationEnd of the matching translate
     * animation; the owner reads them to refuse or short-circuit new show requests.
     */
    private boolean mIsTranslateAniHideRunning = false;
    private boolean mIsTranslateAniShowRunning = false;

    public AnimationController() {
        // Pixel height of the option bar, used as the travel distance of all four animations; for
        // example 120 px makes the show animator count -120 to 0 and the hide animator 0 to -120.
        int optionImageViewHeight =
                 AppUtil.getDimensionPixelSize(R.dimen.option_image_scroll_bar_height);

        mValueAnimatorShow = ValueAnimator.ofInt(-optionImageViewHeight, ZERO);
        mValueAnimatorShow.setDuration(DURATION_SHOW);
        mValueAnimatorShow.setInterpolator(
                AppUtil.getInterpolator(R.anim.cubic_bezier_interpolator_type_20_80));

        mValueAnimatorHide = ValueAnimator.ofInt(ZERO, -optionImageViewHeight);
        mValueAnimatorHide.setDuration(DURATION_HIDE);
        mValueAnimatorHide.setInterpolator(new FastOutLinearInInterpolator());

        // Landscape products slide along x, moving right by the height to hide and coming back
        // from it to show; other products slide down and back up along y.
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            mTranslateAnimationHide = new TranslateAnimation(0, optionImageViewHeight, 0, 0);
            mTranslateAnimationShow = new TranslateAnimation(optionImageViewHeight, 0, 0, 0);
        } else {
            mTranslateAnimationHide = new TranslateAnimation(0, 0, 0, optionImageViewHeight);
            mTranslateAnimationShow = new TranslateAnimation(0, 0, optionImageViewHeight, 0);
        }

        mHandler = new Handler(Looper.getMainLooper());
    }

    public boolean getIsTranslateAniHideRunning() {
        return mIsTranslateAniHideRunning;
    }

    public boolean getIsTranslateAniShowRunning() {
        return mIsTranslateAniShowRunning;
    }

    public Animator getValueAnimatorShow() {
        return mValueAnimatorShow;
    }

    public Animator getVauleAnimatorHide() {
        return mValueAnimatorHide;
    }

    /**
     * Duration and interpolator are set again on each call because the same TranslateAnimation
     * instance is reused for every hide.
     */
    protected void doTranslateAnimationHide(final View scrollBar, final Runnable onAnimationEnd) {
        mTranslateAnimationHide.setDuration(DURATION_HIDE);
        mTranslateAnimationHide.setInterpolator(new FastOutLinearInInterpolator());
        scrollBar.startAnimation(mTranslateAnimationHide);
        mTranslateAnimationHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIsTranslateAniHideRunning = true;
                Log.d(TAG, "onAnimationStart: ");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The caller's runnable may remove the animated view, so it is posted to the main
                // looper instead of running during the animation end callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAnimationEnd.run();
                        mIsTranslateAniHideRunning = false;
                    }
                });
                mIsTranslateAniHideRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //not used now
            }
        });
    }

    /**
     * Same reuse as the hide path, with the longer show duration and the bezier interpolator; no
     * end work is done beyond clearing the running flag.
     */
    protected void doTranslateAnimationShow(final View scrollBar) {
        mTranslateAnimationShow.setDuration(DURATION_SHOW);
        mTranslateAnimationShow.setInterpolator(
                AppUtil.getInterpolator(R.anim.cubic_bezier_interpolator_type_20_80));
        scrollBar.startAnimation(mTranslateAnimationShow);
        mTranslateAnimationShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIsTranslateAniShowRunning = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsTranslateAniShowRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //not used now
            }
        });
    }

    /**
     * Re-layout the ScrollBar.
     * @param scrollBar scrollBar to reset
     * @param layoutParam margin in dp
     */
    protected void resetScrollBarLayout(final View scrollBar, int layoutParam) {
        // Only the margin facing the slide axis is written, right on landscape and bottom
        // otherwise, converted from dp; passing 0 undoes the negative margin left by the hide
        // value animator.
        Log.d(TAG, "resetScrollBarLayout: " + layoutParam);
        if (scrollBar == null) {
            return;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams =
                ((ViewGroup.MarginLayoutParams) scrollBar.getLayoutParams());
        if (marginLayoutParams == null) {
            Log.e(TAG, "resetScrollBarLayout: layoutParams is null");
            return;
        }
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            marginLayoutParams.rightMargin = AppUtil.dpToPixel(layoutParam);
        } else {
            marginLayoutParams.bottomMargin = AppUtil.dpToPixel(layoutParam);
        }
        // Setting the params again and requesting layout makes the new margin take effect on the
        // next layout pass.
        scrollBar.setLayoutParams(marginLayoutParams);
        scrollBar.requestLayout();
    }

    @SuppressLint("NewApi")
    protected void doValueAnmatorShow(ValueAnimator.AnimatorUpdateListener authListener) {
        // The same show animator is reused, so earlier update listeners are removed to keep only
        // the current caller's listener driving the margins.
        mValueAnimatorShow.removeAllUpdateListeners();
        mValueAnimatorShow.addUpdateListener(authListener);
        mValueAnimatorShow.start();
    }

    protected void doValueAnmatorHide(AnimatorListenerAdapter authListener,
            ValueAnimator.AnimatorUpdateListener authListenerup) {
        // Both update and lifecycle listeners are cleared so a previous hide's end listener cannot
        // fire again for this run.
        mValueAnimatorHide.removeAllUpdateListeners();
        mValueAnimatorHide.removeAllListeners();
        mValueAnimatorHide.addUpdateListener(authListenerup);
        mValueAnimatorHide.start();
        mValueAnimatorHide.addListener(authListener);
    }
}
