/*
 * Drives the camera-switch blur transition between two layouts. The in target shrinks, flips to
 * 80° and fades out, while the out target fades in, grows from half size and flips from −80° to
 * flat. initCameraSwitchAnimation must run first, because it builds every animator and stores the
 * targets and listeners they use. The start methods and isCameraSwitchAnimStarted then run against
 * that shared animator state.
 */
package com.huawei.camera2.ui.page.blur;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.huawei.camera.R;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.utils.Log;

public class BlurCameraSwitch {
    private static final String ALPHA = "alpha";
    private static final float CAMERA_SWITCH_ANIMATION_BEGIN_ROTATION_80 = 80.0f;
    private static final float CAMERA_SWITCH_ANIMATION_END_ROTATION_80 = -80.0f;
    public static final float CAMERA_SWITCH_ANIMATION_SCALE_RATIO = 0.5f;
    private static final long DURATION_SHOW_BLUR_200 = 200;
    private static final long DURATION_SHOW_BLUR_250 = 250;
    private static final long DURATION_SHOW_BLUR_300 = 300;
    private static final long DURATION_SHOW_BLUR_350 = 350;
    private static final long DURATION_SHOW_BLUR_400 = 400;
    private static final long DURATION_SHOW_BLUR_DELAY = 150;
    private static final long DURATION_SHOW_BLUR_DELAY_50 = 50;
    private static final String TAG = "BlurCameraSwitch";
    /**
     * Fades the out target from 1 to 0 after a 350 ms delay; only cameraSwitchEndAnimStart starts
     * it.
     */
    private ValueAnimator blurShowAndHideAnim;
    private AnimatorListenerAdapter blurShowAndHideAnimLis;
    /**
     * Fades the out target in; only cameraSwitchAnimStart starts it.
     */
    private ValueAnimator blurShowAnim;
    /**
     * Scale, flip and fade-out of the in target, built by initCameraSwitchBeginAnimation.
     */
    private AnimatorSet cameraSwitchBeginAnimations;
    /**
     * Scale-up and flip-in of the out target, built by initCameraSwitchEndAnimations.
     */
    private AnimatorSet cameraSwitchEndAnimations;
    private AnimatorListenerAdapter fadeOutAnimListener;
    private RelativeLayout inAnimTarget;
    private RelativeLayout outAnimTarget;
    private AnimatorListenerAdapter scaleOutAnimListener;

    /**
     * Adds the listener to both animator sets, so it is notified twice per full switch; calling it
     * before initCameraSwitchAnimation throws because the sets are still null.
     */
    void addBlurAnimListener(AnimatorListenerAdapter listener) {
        this.cameraSwitchBeginAnimations.addListener(listener);
        this.cameraSwitchEndAnimations.addListener(listener);
    }

    /**
     * Full switch: at time 0 the in target starts shrinking, at 50 ms it starts flipping, and from
     * 150 ms the out target fades in (to 450 ms), flips (to 450 ms) and grows (to 550 ms).
     */
    void cameraSwitchAnimStart() {
        Log.debug(TAG, "cameraSwitchAnimStart()");
        this.cameraSwitchBeginAnimations.start();
        this.cameraSwitchEndAnimations.start();
        this.blurShowAnim.start();
    }

    /**
     * Short path without the in target: the out target flips and grows from 150 ms, then fades
     * back out from 350 to 550 ms, so the fade ends when the scale-up does.
     */
    void cameraSwitchEndAnimStart() {
        Log.debug(TAG, "cameraSwitchEndAnimStart()");
        this.cameraSwitchEndAnimations.start();
        this.blurShowAndHideAnim.start();
    }

    /**
     * Listeners must be stored before the init calls, because the builders attach these fields to
     * the animators when they create them.
     */
    void initCameraSwitchAnimation(RelativeLayout targetLayoutone, RelativeLayout targetLayoutTwo, AnimatorListenerAdapter fadeOutListener, AnimatorListenerAdapter scaleOutListener, AnimatorListenerAdapter blurShowAndHideAnimLisOne) {
        this.inAnimTarget = targetLayoutone;
        this.outAnimTarget = targetLayoutTwo;
        this.fadeOutAnimListener = fadeOutListener;
        this.scaleOutAnimListener = scaleOutListener;
        this.blurShowAndHideAnimLis = blurShowAndHideAnimLisOne;
        initCameraSwitchBeginAnimation();
        initCameraSwitchEndAnimation();
    }

    boolean isCameraSwitchAnimStarted() {
        // Only the two sets are checked; the standalone blurShowAnim and blurShowAndHideAnim do
        // not count as started here.
        if (!this.cameraSwitchBeginAnimations.isStarted() && !this.cameraSwitchEndAnimations.isStarted()) {
            return false;
        }
        Log.debug(TAG, "isShowingBlurStarted");
        return true;
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
    private void initCameraSwitchBeginAnimation() {
        // Plain ValueAnimators with update listeners apply scale X and Y separately, both 1 to 0.5
        // over 300 ms.
        ValueAnimator scaleXAnim = ValueAnimator.ofFloat(new float[]{1.0f, 0.5f});
        scaleXAnim.setInterpolator(new FastOutSlowInInterpolator());
        scaleXAnim.setDuration(300);
        scaleXAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override // android.animation.ValueAnimator.AnimatorUpdateListener
            public void onAnimationUpdate(@NonNull ValueAnimator animator) {
                BlurCameraSwitch.this.inAnimTarget.setScaleX(((Float) animator.getAnimatedValue()).floatValue());
            }
        });
        ValueAnimator scaleYAnim = ValueAnimator.ofFloat(new float[]{1.0f, 0.5f});
        scaleYAnim.setInterpolator(new FastOutSlowInInterpolator());
        scaleYAnim.setDuration(300);
        scaleYAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override // android.animation.ValueAnimator.AnimatorUpdateListener
            public void onAnimationUpdate(@NonNull ValueAnimator animator) {
                BlurCameraSwitch.this.inAnimTarget.setScaleY(((Float) animator.getAnimatedValue()).floatValue());
            }
        });
        ValueAnimator rotationAnim = ObjectAnimator.ofFloat(this.inAnimTarget, "rotationY", new float[]{0.0f, 80.0f});
        rotationAnim.setInterpolator(new FastOutSlowInInterpolator());
        rotationAnim.setDuration(300);
        // The 50 ms delay makes the flip to 80° end at 350 ms, after the 300 ms scale-down.
        rotationAnim.setStartDelay(50);
        ValueAnimator alphaAnim = ObjectAnimator.ofFloat(this.inAnimTarget, "alpha", new float[]{1.0f, 0.0f});
        alphaAnim.setInterpolator(DevkitUiUtil.getInterpolator(R.anim.cubic_bezier_interpolator_33_33));
        alphaAnim.setDuration(250);
        // The fade-out listener is tied only to the 250 ms alpha fade, so its end callback fires
        // when the in target turns invisible, before the flip finishes.
        alphaAnim.addListener(this.fadeOutAnimListener);
        this.cameraSwitchBeginAnimations = new AnimatorSet();
        this.cameraSwitchBeginAnimations.playTogether(rotationAnim, scaleYAnim, scaleXAnim, alphaAnim);
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
    private void initCameraSwitchEndAnimation() {
        this.blurShowAndHideAnim = ObjectAnimator.ofFloat(this.outAnimTarget, "alpha", new float[]{1.0f, 0.0f});
        this.blurShowAndHideAnim.setDuration(200);
        // Delay of 350 ms matches the end of the begin set's delayed flip (50 + 300).
        this.blurShowAndHideAnim.setStartDelay(300 + 50);
        this.blurShowAndHideAnim.addListener(this.blurShowAndHideAnimLis);
        this.blurShowAnim = ObjectAnimator.ofFloat(this.outAnimTarget, "alpha", new float[]{0.0f, 1.0f});
        this.blurShowAnim.setInterpolator(DevkitUiUtil.getInterpolator(R.anim.cubic_bezier_interpolator_33_33));
        this.blurShowAnim.setDuration(300);
        // Starts at the same 150 ms delay as the end set, so the out target fades in while it
        // flips and grows.
        this.blurShowAnim.setStartDelay(150);
        this.blurShowAnim.addListener(new AnimatorListenerAdapter() {
            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                // The target is made visible only when the fade-in actually starts, not while its
                // 150 ms delay is pending.
                BlurCameraSwitch.this.outAnimTarget.setVisibility(View.VISIBLE);
            }
        });
        // Preset to half size so the out target matches the in target's final scale of 0.5 while
        // its grow animation waits out its 150 ms delay.
        this.outAnimTarget.setScaleX(0.5f);
        this.outAnimTarget.setScaleY(0.5f);
        initCameraSwitchEndAnimations();
    }

    private void initCameraSwitchEndAnimations() {
        ValueAnimator scaleXAnim = ValueAnimator.ofFloat(new float[]{0.5f, 1.0f});
        scaleXAnim.setInterpolator(new FastOutSlowInInterpolator());
        scaleXAnim.setDuration(400);
        scaleXAnim.setStartDelay(150);
        scaleXAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override // android.animation.ValueAnimator.AnimatorUpdateListener
            public void onAnimationUpdate(@NonNull ValueAnimator animator) {
                BlurCameraSwitch.this.outAnimTarget.setScaleX(((Float) animator.getAnimatedValue()).floatValue());
            }
        });
        // The scale-out listener is attached only to the X animator, so it gets one set of
        // callbacks per run, ending at 550 ms.
        scaleXAnim.addListener(this.scaleOutAnimListener);
        ValueAnimator scaleYAnim = ValueAnimator.ofFloat(new float[]{0.5f, 1.0f});
        scaleYAnim.setInterpolator(new FastOutSlowInInterpolator());
        scaleYAnim.setDuration(400);
        scaleYAnim.setStartDelay(150);
        scaleYAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override // android.animation.ValueAnimator.AnimatorUpdateListener
            public void onAnimationUpdate(@NonNull ValueAnimator animator) {
                BlurCameraSwitch.this.outAnimTarget.setScaleY(((Float) animator.getAnimatedValue()).floatValue());
            }
        });
        // Starts at −80° to mirror the in target's 0→80° flip, so the two views read as one
        // continuous turn.
        ValueAnimator rotationAnim = ObjectAnimator.ofFloat(this.outAnimTarget, "rotationY", new float[]{-80.0f, 0.0f});
        rotationAnim.setDuration(300);
        rotationAnim.setInterpolator(DevkitUiUtil.getInterpolator(R.anim.cubic_bezier_switch_camera));
        rotationAnim.setStartDelay(150);
        this.cameraSwitchEndAnimations = new AnimatorSet();
        this.cameraSwitchEndAnimations.playTogether(rotationAnim, scaleXAnim, scaleYAnim);
    }
}
