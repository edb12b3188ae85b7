/*
 * Keeps three alpha animators on one RelativeLayout: a fade-in from the view's current alpha to 1,
 * a blur fade-out from 0.8 to 0, and a fixed 150 ms black fade-out from 0.8 to 0 with its own
 * interpolator. The two fade-outs share the hide listener, so callers see one hide path whichever
 * runs. initBlurAnim must run before any other method, since each other method uses the animators
 * it creates.
 */
package com.huawei.camera2.ui.page.blur;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import app.anim.AnimationInterpolator;

import com.huawei.dynamicanimation.interpolator.c;

public class BlurModeSwitch {
    private static final String TAG = "BlurModeSwitch";

    private static final long BLACK_FADE_OUT_DURATION = 150;
    private static final String ALPHA = "alpha";

    private static final float BLACK_FADE_OUT_DAMPING = 35f;
    private static final float BLACK_FADE_OUT_STIFFNESS = 300f;
    private static final float BLACK_FADE_OUT_START_ALPHA = 0.8f;
    private static final float BLUR_HIDDEN_START_ALPHA = 0.8f;
    private static final Interpolator HIDE_BLUR_INTERPOLATOR = new AnimationInterpolator();

    private ObjectAnimator mShowBlurAnim;
    private ObjectAnimator mHideBlurAnim;
    private ObjectAnimator mBlackFadeOutAnim;
    private RelativeLayout inAnimTarget;

    void initBlurAnim(RelativeLayout target, AnimatorListenerAdapter showListener, AnimatorListenerAdapter hideListener) {
        inAnimTarget = target;
        // A single target value makes the fade-in start from whatever alpha the view has when
        // started, and its 300 ms default can be replaced through setDuration.
        mShowBlurAnim = ObjectAnimator.ofFloat(target, ALPHA, 1.f);
        mShowBlurAnim.setDuration(300L);
        mShowBlurAnim.addListener(showListener);
        // Two values pin the start at 0.8, so a hide first sets the view to 0.8 whatever its
        // current alpha; its duration comes from hideBlurSetDuration or
        // hideBlurSetDurationAndShow.
        mHideBlurAnim = ObjectAnimator.ofFloat(inAnimTarget, ALPHA, BLUR_HIDDEN_START_ALPHA, 0);
        mHideBlurAnim.setInterpolator(HIDE_BLUR_INTERPOLATOR);
        mHideBlurAnim.addListener(hideListener);
        mBlackFadeOutAnim = ObjectAnimator.ofFloat(inAnimTarget, ALPHA, BLACK_FADE_OUT_START_ALPHA, 0);
        mBlackFadeOutAnim.setInterpolator(new c(BLACK_FADE_OUT_STIFFNESS, BLACK_FADE_OUT_DAMPING, 1, 0));
        mBlackFadeOutAnim.setDuration(BLACK_FADE_OUT_DURATION);
        mBlackFadeOutAnim.addListener(hideListener);
    }

    /**
     * Only the fade-in duration changes; the fade-outs keep their own.
     */
    void setDuration(long milliseconds) {
        mShowBlurAnim.setDuration(milliseconds);
    }

    boolean isShowingBlur() {
        return mShowBlurAnim.isStarted();
    }

    boolean isHidingBlur() {
        // True while either fade-out runs, because both end through the same hide listener.
        return (mHideBlurAnim.isStarted() || mBlackFadeOutAnim.isStarted());
    }

    void cancel() {
        mShowBlurAnim.cancel();
        mHideBlurAnim.cancel();
        mBlackFadeOutAnim.cancel();
    }

    void showBlurAnimCancel() {
        mShowBlurAnim.cancel();
    }

    void hideBlurAnimCancel() {
        mHideBlurAnim.cancel();
        mBlackFadeOutAnim.cancel();
    }

    void showBlurStart() {
        mShowBlurAnim.start();
    }

    void hideBlurStart() {
        mHideBlurAnim.start();
    }

    void hideBlackStart() {
        mBlackFadeOutAnim.start();
    }

    /**
     * Sets the blur fade-out duration and starts that fade-out straight away.
     */
    void hideBlurSetDurationAndShow(long milliseconds) {
        mHideBlurAnim.setDuration(milliseconds);
        mHideBlurAnim.start();
    }

    void hideBlurSetDuration(long milliseconds) {
        mHideBlurAnim.setDuration(milliseconds);
    }
}
