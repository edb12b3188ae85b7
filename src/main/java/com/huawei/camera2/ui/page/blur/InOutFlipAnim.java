/*
 * Runs a two-view camera flip: the first target shrinks, turns away and fades out, while the
 * second turns in from the other side, grows back to full size and is briefly faded in and then
 * out again. setTargets and setListener must come before initAnims, because each init method reads
 * the targets and the listener only at that point. initAnims must run before either start method,
 * since those start the animators it builds. The listener gets begin/end events through
 * FlipListenerAdapter, each tagged with an AnimType.
 */
package com.huawei.camera2.ui.page.blur;

import app.anim.AnimationInterpolator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.util.FlipDirection;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;

/**
 * class <p>
 * flip camera with in out animation.
 */
public class InOutFlipAnim implements LensFlipAnim {
    private static final String TAG = "BlurCameraSwitch";
    private static final String ALPHA = "alpha";
    /**
     * The first target turns to +80 degrees around Y on the way out. The second target starts at
     * -80 degrees and turns back to 0, so the two rotations continue the same turning motion.
     */
    private static final float CAMERA_SWITCH_ANIMATION_BEGIN_ROTATION_80 = 80.0f;
    private static final float CAMERA_SWITCH_ANIMATION_END_ROTATION_80 = -80.0f;
    private static final long DURATION_SHOW_BLUR_400 = 400;
    private static final long DURATION_SHOW_BLUR_350 = 350;
    private static final long DURATION_SHOW_BLUR_300 = 300;
    private static final long DURATION_SHOW_BLUR_275 = 275;
    private static final long DURATION_SHOW_BLUR_250 = 250;
    private static final long DURATION_SHOW_BLUR_200 = 200;
    private static final long DURATION_SHOW_BLUR_DELAY = 150;
    private static final long DURATION_SHOW_BLUR_DELAY_75 = 75;
    /**
     * Scale reached by the first target at the end of the begin phase, and preset on the second
     * target before its end phase grows it back to 1.
     */
    public static final float CAMERA_SWITCH_ANIMATION_SCALE_RATIO = 0.5f;

    private AnimatorSet cameraSwitchBeginAnimations;
    private AnimatorSet cameraSwitchEndAnimations;

    private View inAnimTarget;
    private View outAnimTarget;

    private FlipAnimListener flipListener;

    private ValueAnimator blurShowAnim;        // fades outAnimTarget in
    private ValueAnimator blurShowAndHideAnim; // fades outAnimTarget out after a delay

    @Override
    public void setListener(FlipAnimListener listener) {
        flipListener = listener;
    }

    @Override
    public void setTargets(@NonNull List<View> views) {
        // With fewer than two views the earlier targets are kept, and an init method whose target
        // is still null skips building its animators. Views after index 1 are ignored.
        if (views.size() < 2) {
            Log.error(TAG, "set target failed.");
            return;
        }
        inAnimTarget = views.get(0);
        outAnimTarget = views.get(1);
    }

    @Override
    public void updateFlipDirection(FlipDirection flipDirection) {

    }

    @Override
    public void initAnims() {
        initCameraSwitchBeginAnimation();
        initBlurAnimation();
        initCameraSwitchEndAnimation();
    }

    /**
     * Relative to start(), timing is: alpha 0–250 ms, scale 0–300 ms, rotation 75–350 ms, so the
     * set ends at 350 ms. The second target's fade-in runs 150–450 ms.
     */
    @Override
    public void startBeginAnims() {
        cameraSwitchBeginAnimations.start();
        blurShowAnim.start();
    }

    /**
     * Relative to start(), rotation runs 150–450 ms and scale 150–550 ms. The fade-out runs
     * 350–550 ms, so it ends together with the scale-up.
     */
    @Override
    public void startEndAnims() {
        cameraSwitchEndAnimations.start();
        blurShowAndHideAnim.start();
    }

    @Override
    public boolean isAnimStarted() {
        // Both sets are null until initAnims builds them with targets present, so an uninitialised
        // flip reports not started.
        if (cameraSwitchBeginAnimations == null || cameraSwitchEndAnimations == null) {
            Log.debug(TAG, "isAnimStarted: cameraSwitchBeginAnimations = " + cameraSwitchBeginAnimations +
                ", cameraSwitchEndAnimations = " + cameraSwitchEndAnimations);
            return false;
        }
        // AnimatorSet.isStarted stays true from start() through any start delay until the set ends
        // or is cancelled.
        if (cameraSwitchBeginAnimations.isStarted() || cameraSwitchEndAnimations.isStarted()) {
            Log.debug(TAG, "isShowingBlurStarted");
            return true;
        }
        return false;
    }

    private void initBlurAnimation() {
        if (outAnimTarget == null) {
            Log.debug(TAG, "initBlurAnimation: outAnimTarget is null");
            return;
        }

        // Animates the same alpha property as blurShowAnim. If both run at once, whichever writes
        // later on a frame wins.
        blurShowAndHideAnim = ObjectAnimator.ofFloat(outAnimTarget, ALPHA, 1.0f, 0.0f);
        blurShowAndHideAnim.setDuration(DURATION_SHOW_BLUR_200);
        blurShowAndHideAnim.setStartDelay(DURATION_SHOW_BLUR_350);

        blurShowAnim = ObjectAnimator.ofFloat(outAnimTarget, ALPHA, 0.0f, 1.0f);
        blurShowAnim.setInterpolator(DevkitUiUtil.getInterpolator(R.anim.fast_out_slow_in));
        blurShowAnim.setDuration(DURATION_SHOW_BLUR_300);
        blurShowAnim.setStartDelay(DURATION_SHOW_BLUR_DELAY);
        // Makes the second target visible when its fade-in starts, so the alpha change can be
        // seen.
        blurShowAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                outAnimTarget.setVisibility(View.VISIBLE);
            }
        });

        // Only the fade-out reports to the listener. The fade-in has no FlipListenerAdapter.
        if (flipListener != null) {
            blurShowAndHideAnim.addListener(new FlipListenerAdapter(AnimType.BLUR_SHOW_AND_HIDE, flipListener));
        }
    }

    @SuppressFBWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
    private void initCameraSwitchBeginAnimation() {
        if (inAnimTarget == null) {
            Log.debug(TAG, "initCameraSwitchBeginAnimation: inAnimTarget is null");
            return;
        }

        // A plain ValueAnimator with no target. onCameraSwitchBeginUpdate copies each value into
        // both scale axes, so X and Y stay equal.
        ValueAnimator scalePreviewAnim = ValueAnimator.ofFloat(1.0f, CAMERA_SWITCH_ANIMATION_SCALE_RATIO);
        scalePreviewAnim.setInterpolator(new AnimationInterpolator());
        scalePreviewAnim.setDuration(DURATION_SHOW_BLUR_300);
        scalePreviewAnim.addUpdateListener(this::onCameraSwitchBeginUpdate);

        ValueAnimator rotateAnim = ObjectAnimator.ofFloat(inAnimTarget, "rotationY", 0.0f,
                CAMERA_SWITCH_ANIMATION_BEGIN_ROTATION_80);
        rotateAnim.setInterpolator(new AnimationInterpolator());
        rotateAnim.setDuration(DURATION_SHOW_BLUR_275);
        rotateAnim.setStartDelay(DURATION_SHOW_BLUR_DELAY_75);

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(inAnimTarget, ALPHA, 1.0f, 0.0f);
        alphaAnim.setInterpolator(DevkitUiUtil.getInterpolator(R.anim.fast_out_slow_in));
        alphaAnim.setDuration(DURATION_SHOW_BLUR_250);

        cameraSwitchBeginAnimations = new AnimatorSet();
        cameraSwitchBeginAnimations.playTogether(rotateAnim, scalePreviewAnim, alphaAnim);

        // The listener gets FADE_OUT when the 250 ms alpha animation ends, and CAMERA_SWITCH for
        // the whole set, which ends at 350 ms.
        if (flipListener != null) {
            alphaAnim.addListener(new FlipListenerAdapter(AnimType.FADE_OUT, flipListener));
            cameraSwitchBeginAnimations.addListener(new FlipListenerAdapter(AnimType.CAMERA_SWITCH, flipListener));
        }
    }

    private void initCameraSwitchEndAnimation() {
        if (outAnimTarget == null) {
            Log.debug(TAG, "initCameraSwitchEndAnimation: outAnimTarget is null");
            return;
        }

        // Presets the scale to the animation's start value, so during the 150 ms start delay,
        // before any update has run, the view already sits at half size.
        outAnimTarget.setScaleX(CAMERA_SWITCH_ANIMATION_SCALE_RATIO);
        outAnimTarget.setScaleY(CAMERA_SWITCH_ANIMATION_SCALE_RATIO);

        ValueAnimator scalePreviewAnim = ValueAnimator.ofFloat(CAMERA_SWITCH_ANIMATION_SCALE_RATIO, 1.0f);
        scalePreviewAnim.setInterpolator(new AnimationInterpolator());
        scalePreviewAnim.setDuration(DURATION_SHOW_BLUR_400);
        scalePreviewAnim.setStartDelay(DURATION_SHOW_BLUR_DELAY);
        scalePreviewAnim.addUpdateListener(this::onCameraSwitchEndUpdate);

        ValueAnimator rotateAnim = ObjectAnimator.ofFloat(outAnimTarget, "rotationY",
                CAMERA_SWITCH_ANIMATION_END_ROTATION_80, 0.0f);
        rotateAnim.setDuration(DURATION_SHOW_BLUR_300);
        rotateAnim.setInterpolator(DevkitUiUtil.getInterpolator(R.anim.fast_out_linear_in));
        rotateAnim.setStartDelay(DURATION_SHOW_BLUR_DELAY);

        cameraSwitchEndAnimations = new AnimatorSet();
        cameraSwitchEndAnimations.playTogether(rotateAnim, scalePreviewAnim);

        if (flipListener != null) {
            // SCALE_OUT is attached to the scale-up, which ends last at 550 ms, so it coincides
            // with the end of the whole set.
            scalePreviewAnim.addListener(new FlipListenerAdapter(AnimType.SCALE_OUT, flipListener));
            cameraSwitchEndAnimations.addListener(new FlipListenerAdapter(AnimType.CAMERA_SWITCH, flipListener));
        }
    }

    /**
     * Static form of {@link #onCameraSwitchBeginUpdate(ValueAnimator)} for the outlined listeners.
     */
    public static void onCameraSwitchBeginUpdate(InOutFlipAnim anim, ValueAnimator animation) {
        anim.onCameraSwitchBeginUpdate(animation);
    }

    private void onCameraSwitchBeginUpdate(ValueAnimator animation) {
        // Unboxes the Float from animatedValue. It is always a Float here because the animator was
        // built with ofFloat.
        Float value = (Float) animation.getAnimatedValue();
        inAnimTarget.setScaleX(value);
        inAnimTarget.setScaleY(value);
    }

    /**
     * Static form of {@link #onCameraSwitchEndUpdate(ValueAnimator)} for the outlined listeners.
     */
    public static void onCameraSwitchEndUpdate(InOutFlipAnim anim, ValueAnimator animation) {
        anim.onCameraSwitchEndUpdate(animation);
    }

    private void onCameraSwitchEndUpdate(ValueAnimator animation) {
        // The value runs from 0.5 to 1.0 under AnimationInterpolator and is applied equally to X
        // and Y.
        Float value = (Float) animation.getAnimatedValue();
        outAnimTarget.setScaleX(value);
        outAnimTarget.setScaleY(value);
    }
}
