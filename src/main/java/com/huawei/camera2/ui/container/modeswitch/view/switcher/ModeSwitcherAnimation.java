/*
 * Drives the mode bar's motion and the colour fade of mode titles. initAnimator must run first: it
 * builds, once, two colour animators that fade the incoming title from the normal colour list to
 * the highlight colour and fade the outgoing title back. startSlideAnimation plays a
 * caller-supplied slide animator, together with those fades when the configuration asks for colour
 * animation; otherwise it switches the selection style at once. The views it receives are stored
 * in fields so the fade listeners know what to recolour. startRollAnimation runs a separate
 * roll-back on an int property with a stiffness and damping interpolator, and stopAnimations
 * cancels the latest slide and roll-back.
 */
package com.huawei.camera2.ui.container.modeswitch.view.switcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.container.modeswitch.api.AnimationEndCallback;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.dynamicanimation.interpolator.PhysicalInterpolatorBase;

/**
 * mode switch animation control
 */
public class ModeSwitcherAnimation {
    private static final String TAG = "ModeSwitcherAnimation";

    /**
     * Stiffness and damping handed to the roll-back interpolator; the roll-back duration comes
     * from that interpolator rather than from a fixed constant.
     */
    private static final float INTERPOLATOR_DAMPING = 36f;
    private static final float INTERPOLATOR_STIFFNESS = 328f;
    /**
     * Both colour fades last 100 ms and the fade-in waits 50 ms, so the fade-in ends 150 ms after
     * start, still inside the 200 ms slide.
     */
    private static final int FADE_ANIMATION_TIME = 100;
    private static final int FADE_IN_ANIMATION_DELAY = 50;
    private static final int SWITCH_ANIMATION_TIME = 200;

    // color of selected mode title
    private int highlightColor;

    // color of unselected mode title
    private ColorStateList normalColorStateList;
    /**
     * True from the start of a slide until its end listener runs; it gates the end callback so
     * that callback fires once per slide.
     */
    private boolean isAnimatoring = false;

    private ValueAnimator inValueAnimator = null;
    private ValueAnimator outValueAnimator = null;
    /**
     * Targets of the in and out fade listeners, replaced on every startSlideAnimation; the
     * listeners skip work while these are null.
     */
    private View modeViewTo = null;
    private TextView modeViewFrom = null;
    /**
     * Cleared after it fires, so a repeated end event for the same slide does not call it again.
     */
    private AnimationEndCallback callback = null;
    /**
     * Only the latest animators are kept, and only these are what the stop methods cancel.
     */
    private ObjectAnimator rollBackAnimator;
    private AnimatorSet slideAnimatorSet;
    /**
     * Written by startRollAnimation and setAnimationEndValue; stays 0 until either runs.
     */
    private float animationEndValue = 0;

    public float getAnimationEndValue() {
        return animationEndValue;
    }

    /**
     * @return the {@link ModeSwitcherAnimation#isAnimatoring} value
     */
    public boolean getAnimationState() {
        return isAnimatoring;
    }

    /**
     * cancel the roll back animator if it has started
     */
    private void stopRollBackAnimator() {
        if (rollBackAnimator == null) {
            return;
        }
        // isStarted also covers the start-delay phase, so an animator that is still waiting is
        // cancelled too.
        if (rollBackAnimator.isStarted() || rollBackAnimator.isRunning()) {
            rollBackAnimator.cancel();
        }
    }

    /**
     * cancel the slide animator set if it has started
     */
    private void stopSlideAnimator() {
        if (slideAnimatorSet == null) {
            return;
        }
        if (slideAnimatorSet.isStarted() || slideAnimatorSet.isRunning()) {
            slideAnimatorSet.cancel();
        }
    }

    /**
     * stop the slide and roll back animators
     */
    public void stopAnimations() {
        stopSlideAnimator();
        stopRollBackAnimator();
    }

    /**
     * init animators, prepare them to use later
     *
     * @param normalColor normal color of the mode title
     * @param highlightColor highlight color of the mode title
     */
    public void initAnimator(int normalColor, int highlightColor) {
        this.highlightColor = highlightColor;
        // Built only when null: later calls update highlightColor, but animators that already
        // exist keep the colours they were created with.
        if (normalColorStateList == null) {
            normalColorStateList = AppUtil.getContext().getColorStateList(R.color.template_option_set);
        }
        if (inValueAnimator == null) {
            // Animates from the normal colour list to the highlight colour; the evaluator flag
            // tells it that the list is the start value.
            inValueAnimator = ValueAnimator.ofObject(new ColorStateEvaluator(true),
                    normalColorStateList, highlightColor);
            inValueAnimator.setInterpolator(DevkitUiUtil.getInterpolator(R.interpolator.optical_strong_easing_out));
            inValueAnimator.setDuration(FADE_ANIMATION_TIME);
            inValueAnimator.setStartDelay(FADE_IN_ANIMATION_DELAY);
            inValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                    if (modeViewTo == null || valueAnimator == null) {
                        return;
                    }
                    // modeViewTo is typed as a View, so only a TextView target gets recoloured and
                    // any other view is left as it is.
                    if (modeViewTo instanceof TextView) {
                        Object object = valueAnimator.getAnimatedValue();
                        ColorStateList colorStateList = (ColorStateList) object;
                        ((TextView) modeViewTo).setTextColor(colorStateList);
                    }
                }
            });
        }

        if (outValueAnimator == null) {
            // Reverse direction, from the highlight colour to the normal list, applied to the
            // title that is losing selection.
            outValueAnimator = ValueAnimator.ofObject(new ColorStateEvaluator(false),
                    highlightColor, normalColorStateList);
            outValueAnimator.setInterpolator(DevkitUiUtil.getInterpolator(R.interpolator.optical_strong_easing_out));
            outValueAnimator.setDuration(FADE_ANIMATION_TIME);
            outValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                    if (modeViewFrom == null) {
                        return;
                    }
                    Object object = valueAnimator.getAnimatedValue();
                    if (object instanceof ColorStateList) {
                        ColorStateList colorStateList = (ColorStateList) valueAnimator.getAnimatedValue();
                        modeViewFrom.setTextColor(colorStateList);
                    }
                }
            });
        }
    }

    /**
     * set the value the current animation ends at
     *
     * @param animationEndValue the end value of the animation
     */
    public void setAnimationEndValue(float animationEndValue) {
        this.animationEndValue = animationEndValue;
    }

    /**
     * start roll back animation of the mode bar
     *
     * @param fromValue the scroll-from value
     * @param toValue the scroll-to value
     * @param mModeBar the animation target object
     * @param type the propertyName of the target object
     */
    public void startRollAnimation(float fromValue, float toValue, Object mModeBar, String type) {
        // Equal ends start nothing and leave animationEndValue and any existing roll-back animator
        // untouched.
        if (MathUtil.floatEqual(fromValue, toValue)) {
            return;
        }
        animationEndValue = toValue;
        // ofInt truncates both ends, for example 12.7 to -3.9 animates 12 to -3; type names the
        // int property on mModeBar, which is set through its setter.
        rollBackAnimator = ObjectAnimator.ofInt(mModeBar, type, (int) fromValue, (int) toValue);
        PhysicalInterpolatorBase interpolatorBase =
                new com.huawei.dynamicanimation.interpolator.c(INTERPOLATOR_STIFFNESS, INTERPOLATOR_DAMPING);
        // The duration is the estimated duration obtained through the interpolator, so the
        // animator runs as long as that curve needs.
        rollBackAnimator.setDuration((long) interpolatorBase.d().getEstimatedDuration());
        rollBackAnimator.setInterpolator(interpolatorBase);
        rollBackAnimator.start();
    }

    /**
     * start slide animation of the mode bar
     *
     * @param objectAnimator the slide scroll-animation of mode group
     * @param lastModeView the last mode name view
     * @param newModeView the current mode name view
     * @param animationEndCallback the listen for end of animation
     * @param screenWidth the window content width
     */
    public void startSlideAnimation(@NonNull ObjectAnimator objectAnimator, TextView lastModeView,
                                    View newModeView, AnimationEndCallback animationEndCallback, int screenWidth) {
        // Stored for the fade listeners and the end listener, which read these fields while the
        // set runs.
        this.modeViewTo = newModeView;
        this.modeViewFrom = lastModeView;
        this.callback = animationEndCallback;

        objectAnimator.setDuration(SWITCH_ANIMATION_TIME);
        objectAnimator.setInterpolator(DevkitUiUtil.getInterpolator(R.interpolator.optical_strong_easing_in_out));
        // A new listener is added to the supplied animator on each call; Android reports
        // onAnimationEnd after a cancel as well, so a cancelled slide still clears the flag and
        // runs the callback.
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag check makes the callback run only once, even if the end is reported
                // more than once.
                if (isAnimatoring) {
                    isAnimatoring = false;
                    if (callback != null) {
                        callback.animationEnd();
                        callback = null;
                    }
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                isAnimatoring = true;
            }
        });

        slideAnimatorSet = new AnimatorSet();
        // Without colour animation the titles switch style immediately, to selected with the heavy
        // typeface and back to regular, before the slide plays.
        if (!CustomConfigurationUtilHelper.shouldDoModeSwitcherColorAnim()) {
            slideAnimatorSet.play(objectAnimator);
            if (lastModeView != null) {
                ModeSwitchUiHelper.setModeTitleSelected(lastModeView, false);
            }
            if (modeViewTo != null && newModeView instanceof TextView) {
                ModeSwitchUiHelper.setModeTitleSelected((TextView) newModeView, true);
            }
        } else {
            // Needs initAnimator to have run first; both fades start together with the slide, with
            // the fade-in held back by its 50 ms delay.
            slideAnimatorSet.play(objectAnimator).with(inValueAnimator).with(outValueAnimator);
        }
        slideAnimatorSet.start();
    }

    /**
     * TypeEvaluator for animation of ColorStateList.
     */
    private static class ColorStateEvaluator implements TypeEvaluator {
        /**
         * true means the start value is the normal ColorStateList and the end value is the
         * highlight Integer; false means the reverse.
         */
        private boolean isAnimatorIn;

        /**
         * mode title single color evaluator, for animation fraction to accurate color value.
         *
         * @param isAnimatorIn true for highlight-color animation, false for normal-color animation
         */
        ColorStateEvaluator(boolean isAnimatorIn) {
            this.isAnimatorIn = isAnimatorIn;
        }

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            ColorStateList normalColorStateList = isAnimatorIn ? (ColorStateList) startValue
                    : (ColorStateList) endValue;
            // Rebuilds a two-entry list, one entry for state_pureImg and one default, with each
            // base colour read from the normal list and white as the fallback.
            int[][] colorsState = new int[2][];
            colorsState[0] = new int[]{R.attr.state_pureImg};
            colorsState[1] = new int[0];
            int[] colors = new int[2];
            ArgbEvaluator argbEvaluator = new ArgbEvaluator();
            // Each state blends separately: in the in direction, fraction 0 gives that state's
            // normal colour and fraction 1 gives the highlight colour in both states; the out
            // direction runs the other way.
            for (int i = 0; i < colorsState.length; i++) {
                colors[i] = normalColorStateList.getColorForState(colorsState[i], Color.WHITE);
                int startColor;
                int endColor;
                if (isAnimatorIn) {
                    startColor = colors[i];
                    endColor = (Integer) endValue;
                } else {
                    startColor = (Integer) startValue;
                    endColor = colors[i];
                }
                Object textColor = argbEvaluator.evaluate(fraction, startColor, endColor);
                if (textColor instanceof Integer) {
                    colors[i] = (Integer) textColor;
                }
            }
            return new ColorStateList(colorsState, colors);
        }
    }
}
