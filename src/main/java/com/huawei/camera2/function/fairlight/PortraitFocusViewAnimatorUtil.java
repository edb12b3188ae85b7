/*
 * Builds and starts property animations for a PortraitFocusView. Show and hide fade its circle and
 * rectangle while changing the circle radius over 300 ms; the focused and unfocused variants
 * recolor the focus line and shrink or restore the radius by 4 over 50 ms. Each ObjectAnimator
 * drives the named property on the view through its setter, and its update listener also writes
 * the value onto a paint or the radius before invalidating. Two static flags are shared by all
 * calls and views: a circle-opacity fade-in holds back focusedLineAnimator until it ends, then
 * replays it at full opacity. showAnimator clears both flags at the start of each show sequence.
 */
package com.huawei.camera2.function.fairlight;

import common.log.helper.format.LogHelper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.Log;

/**
 * Utility class to operate PortraitFocusView.
 */
public class PortraitFocusViewAnimatorUtil {

    private static final String TAG = "PortraitFocusViewAnimatorUtil";
    /**
     * Full Paint alpha, used as the end opacity when a held-back focus line animation is replayed.
     */
    private static final int RGB_MAX_VALUE = 255;

    /**
     * Passed to AnimatorSet.setDuration, which applies it to every child animator in the set and
     * overrides their own durations.
     */
    private static final int FOCUS_ANIMATOR_TIME = 50;
    private static final int LOAD_ANIMATOR_TIME = 300;
    /**
     * Amount the circle radius shrinks while focused: a base radius of 40 animates to 36 on focus
     * and from 36 back to 40 on unfocus.
     */
    private static final int RADIUS_DIFF = 4;
    /**
     * Property name handed to ObjectAnimator, which resolves it to the view's setCircleRadius
     * setter.
     */
    private static final String CIRCLE_RADIUS = "circleRadius";

    /**
     * True only while a circle-opacity fade-in (start below end) is running; set and cleared by
     * that animator's listener and reset by showAnimator.
     */
    private static boolean isCircleOpacityAnimatorDoing = false;
    /**
     * Set when focusedLineAnimator is called during such a fade-in; replaying the deferred
     * animation leaves it set, and only showAnimator clears it, so until the next show every
     * fade-in end replays the focus line animation.
     */
    private static boolean isFocusedLineAnimatorDelay = false;

    private PortraitFocusViewAnimatorUtil() {

    }

    /**
     * Animator of circleOpacity.
     *
     * @param view       view of portraitFocusView
     * @param startValue value of start
     * @param endValue   value of end
     * @return ObjectAnimator
     */
    public static ValueAnimator circleOpacityAnimator(final PortraitFocusView view, final int startValue, final int endValue) {
        // Besides driving circleOpacity on the view, each frame's value is copied into the line
        // paint's alpha, so the focus line fades along with the circle.
        ValueAnimator circleOpacityValueAnimator = ObjectAnimator.ofInt(view, "circleOpacity", startValue, endValue);

        circleOpacityValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                int value = (int) (animation.getAnimatedValue());
                LogHelper.logValue("value = ", value, TAG);
                view.getLinePaint().setAlpha(value);
                view.invalidate();
            }
        });

        circleOpacityValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Only fade-ins raise the gate; the fade-outs started by hideAnimator run without
                // affecting focusedLineAnimator.
                if (startValue < endValue) {
                    isCircleOpacityAnimatorDoing = true;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (startValue < endValue) {
                    isCircleOpacityAnimatorDoing = false;
                    // Replays a held-back focus request from 0 to 255, whatever start and end
                    // values the original call passed.
                    if (isFocusedLineAnimatorDelay) {
                        focusedLineAnimator(view, 0, RGB_MAX_VALUE);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        return circleOpacityValueAnimator;
    }

    /**
     * Animator of circleRadius.
     *
     * @param view       view of portraitFocusView
     * @param startValue value of start
     * @param endValue   value of end
     * @return ObjectAnimator
     */
    public static ValueAnimator circleRadiusAnimator(final PortraitFocusView view, final int startValue,
                                                     final int endValue) {
        ValueAnimator circleRadiusValueAnimator = ObjectAnimator.ofInt(view, CIRCLE_RADIUS, startValue, endValue);

        circleRadiusValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                // Each frame also sets the radius explicitly and invalidates, so the view redraws
                // at the new radius.
                int value = (int) (animation.getAnimatedValue());
                LogHelper.logValue("value = ", value, TAG);
                view.setCircleRadius(value);
                view.invalidate();
            }
        });

        return circleRadiusValueAnimator;
    }

    /**
     * Animator of FocusLine.
     *
     * @param view       view of view of portraitFocusView
     * @param startValue value of start
     * @param endValue   value of end
     */

    public static void focusedLineAnimator(@NonNull final PortraitFocusView view, final int startValue, final int endValue) {

        // While the circle is still fading in, the request is only recorded and nothing animates;
        // the opacity animator's end callback starts it later.
        if (isCircleOpacityAnimatorDoing) {
            isFocusedLineAnimatorDelay = true;
            return;
        }

        final ValueAnimator focusedLineAnimatorView = ObjectAnimator.ofInt(view, "focusedLineOpacity", startValue,
                endValue);
        // The color is set before any frame because Paint.setColor also replaces the alpha; the
        // update listener then overwrites only the alpha on each frame.
        view.getLinePaint().setColor(UiUtil.COMMON_ACTIVABLE_LINE_COLOR_ACTIVE);
        focusedLineAnimatorView.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                int value = (int) (animation.getAnimatedValue());
                view.getLinePaint().setAlpha(value);
                view.invalidate();
            }
        });

        // The shrink starts from the base radius rather than the current one, so repeated calls
        // start from the same value: a base of 40 animates from 40 to 36.
        final int circleRadiusValue = view.getBaseRadius();
        final int circleRadiusValueTarget = circleRadiusValue - RADIUS_DIFF;
        LogHelper.logValues("circleRadiusValue = ", circleRadiusValue, "  ; circleRadiusValueTarget = ", circleRadiusValueTarget, TAG);

        ValueAnimator circleRadiusAnimatorView  = ObjectAnimator.ofInt(view, CIRCLE_RADIUS, circleRadiusValue,
                circleRadiusValueTarget);
        circleRadiusAnimatorView.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                int value = (int) (animation.getAnimatedValue());
                LogHelper.logValue("focusedLineAnimator value = ", value, TAG);
                view.setCircleRadius(value);
                view.invalidate();
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        // Line fade and radius shrink run together for 50 ms.
        animatorSet.playTogether(focusedLineAnimatorView, circleRadiusAnimatorView);
        animatorSet.setDuration(FOCUS_ANIMATOR_TIME).start();
    }


    /**
     * Animator of unFocusLine.
     *
     * @param view       view of view of portraitFocusView
     * @param startValue value of start
     * @param endValue   value of end
     */

    public static void disFocusedLineAnimator(@NonNull final PortraitFocusView view, final int startValue, final int endValue) {

        // Mirror of focusedLineAnimator without the gate: it runs at once, even while the circle
        // is fading in.
        final ValueAnimator focusedLineAnimatorView = ObjectAnimator.ofInt(view, "focusedLineOpacity", startValue, endValue);
        view.getLinePaint().setColor(UiUtil.COMMON_ACTIVABLE_LINE_COLOR_NORMAL);
        focusedLineAnimatorView.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                // Unlike the focused path, this listener leaves the line paint alpha alone, so the
                // alpha that comes with the normal color stays, and only focusedLineOpacity
                // changes on the view through its setter.
                view.invalidate();
            }
        });

        final int circleRadiusValue = view.getBaseRadius();
        LogHelper.logValue("disFocusedLineAnimator : circleRadiusValue = ", circleRadiusValue, TAG);

        // Restores the radius from base minus 4 to base, for example 36 to 40, reversing the
        // focused shrink.
        ValueAnimator circleRadiusAnimatorView = ObjectAnimator.ofInt(view, CIRCLE_RADIUS, circleRadiusValue - RADIUS_DIFF,
                circleRadiusValue);
        circleRadiusAnimatorView.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                int value = (int) (animation.getAnimatedValue());
                LogHelper.logValue("disFocusedLineAnimator value = ", value, TAG);
                view.setCircleRadius(value);
                view.invalidate();
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(focusedLineAnimatorView, circleRadiusAnimatorView);
        animatorSet.setDuration(FOCUS_ANIMATOR_TIME).start();
    }

    /**
     * AnimatorSet of showAnimator.
     *
     * @param portraitFocusView      view of portraitFocusView
     * @param circleOpacityEndValue  value of circle opacity end
     * @param rectOpacityEndValue    value of rect opacity end
     * @param circleRadiusStartValue value of circle radius start
     * @param circleRadiusEndValue   value of circle radius end
     */
    public static void showAnimator(final PortraitFocusView portraitFocusView, final int circleOpacityEndValue, final int rectOpacityEndValue,
                                    final int circleRadiusStartValue, final int circleRadiusEndValue) {

        // Logs and returns on null, whereas hideAnimator returns silently.
        if (portraitFocusView == null) {
            Log.error(TAG, "showAnimator: portraitFocusView is null!");
            return;
        }
        portraitFocusView.clearAnimation();
        // Clearing both flags before the new fade-in means a deferred focus request from an
        // earlier sequence is dropped, not replayed.
        isCircleOpacityAnimatorDoing = false;
        isFocusedLineAnimatorDelay = false;

        // Opacities always start from 0, so with a positive end value the circle fade-in raises
        // the gate for its 300 ms.
        ValueAnimator circleOpacityValueAnimator = circleOpacityAnimator(portraitFocusView, 0, circleOpacityEndValue);

        ValueAnimator rectOpacityValueAnimator = rectOpacityAnimator(portraitFocusView, 0, rectOpacityEndValue);

        ValueAnimator circleRadiusValueAnimator = circleRadiusAnimator(portraitFocusView, circleRadiusStartValue,
                circleRadiusEndValue);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(circleOpacityValueAnimator, rectOpacityValueAnimator, circleRadiusValueAnimator);
        // The set's duration replaces each child's, so all three animations run in parallel for
        // 300 ms.
        animatorSet.setDuration(LOAD_ANIMATOR_TIME);
        animatorSet.start();

    }

    /**
     * AnimatorSet of hideAnimator.
     *
     * @param portraitFocusView      view of portraitFocusView
     * @param circleOpacityEndValue  circle opacity to fade out from
     * @param rectOpacityEndValue    rect opacity to fade out from
     * @param circleRadiusStartValue value of circle radius start
     * @param circleRadiusEndValue   value of circle radius end
     */


    public static void hideAnimator(final PortraitFocusView portraitFocusView, final int circleOpacityEndValue, final int rectOpacityEndValue,
                                    final int circleRadiusStartValue, final int circleRadiusEndValue) {

        if (portraitFocusView == null) {
            return;
        }
        portraitFocusView.clearAnimation();

        // The parameters named as end values serve as start values here: circle and rect fade from
        // them down to 0, and when positive, start exceeds end, so the gate flags are left
        // untouched.
        ValueAnimator circleOpacityValueAnimator = circleOpacityAnimator(portraitFocusView, circleOpacityEndValue, 0);

        ValueAnimator rectOpacityValueAnimator = rectOpacityAnimator(portraitFocusView, rectOpacityEndValue, 0);

        ValueAnimator circleRadiusValueAnimator = circleRadiusAnimator(portraitFocusView, circleRadiusStartValue,
                circleRadiusEndValue);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(circleOpacityValueAnimator, rectOpacityValueAnimator, circleRadiusValueAnimator);
        animatorSet.setDuration(LOAD_ANIMATOR_TIME);
        animatorSet.start();
    }

    /**
     * Animator of rectOpacity.
     *
     * @param view       view of portraitFocusView
     * @param startValue value of start
     * @param endValue   value of end
     * @return ObjectAnimator
     */
    public static ValueAnimator rectOpacityAnimator(final PortraitFocusView view, final int startValue, final int endValue) {
        // Drives rectOpacity on the view and recolors the rect paint on each frame, with only the
        // alpha varying.
        ValueAnimator rectOpacityValueAnimator = ObjectAnimator.ofInt(view, "rectOpacity", startValue, endValue);

        rectOpacityValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                int value = (int) (animation.getAnimatedValue());
                // black background, only the alpha is animated
                int rgbBackGroundColor = 0x000000;
                // The shifts and masks pull red, green and blue out of the packed RGB, all 0 here,
                // so a value of 128 gives a paint of ARGB (128, 0, 0, 0).
                view.getRectPaint().setARGB(value, (rgbBackGroundColor >> 16) & 255,
                        (rgbBackGroundColor >> 8) & 255, rgbBackGroundColor & 255);
                view.invalidate();
            }
        });

        return rectOpacityValueAnimator;
    }

}
