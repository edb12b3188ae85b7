/*
 * Builds and starts property animations on a PortraitFocusView: showAnimator fades the circle and
 * rectangle in while the circle radius moves to a target, and playFocusedAnimator fades the
 * focused line in while shrinking the radius slightly. Each animator drives the view through an
 * ObjectAnimator property name, so the view must expose matching int setters, and each animator
 * gets a listener that wraps the view. Two static flags are shared across calls and views:
 * showAnimator clears both, and playFocusedAnimator skips its animation and sets hidePending while
 * isAnimating is true.
 */
package com.huawei.camera2.function.fairlight;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.CameraEnvUtil;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.Log;

public final class ImmersionLogger {

    /**
     * Set to true only by playFocusedAnimator when it returns early because isAnimating is true;
     * showAnimator resets it to false.
     */
    static boolean hidePending = false;

    /**
     * While true, playFocusedAnimator starts nothing and only sets hidePending; showAnimator
     * resets it to false.
     */
    static boolean isAnimating = false;

    /**
     * create ObjectAnimator for circle opacity animation
     *
     * @param startOpacity start value
     * @param endOpacity   end value
     * @param view         PortraitFocusView
     * @return animation
     */
    public static ObjectAnimator createCircleOpacityAnimator(final int startOpacity, final int endOpacity,
                                                             final PortraitFocusView view) {
        // ofInt finds the int setter for "circleOpacity" on the view by reflection, for example
        // animating 0 to 127 in showAnimator; the caller sets the duration and starts the
        // animator.
        ObjectAnimator objectAnimator = ObjectAnimator
                .ofInt(view, "circleOpacity", startOpacity, endOpacity);
        objectAnimator.addUpdateListener(new CircleOpacityListener(view));
        // Unlike the update listener, this listener also receives both end values.
        objectAnimator.addListener(new FocusAnimatorListener(startOpacity, endOpacity, view));
        return objectAnimator;
    }


    /**
     * play focused animator player
     *
     * @param view the focus view
     */
    public static void playFocusedAnimator(@NonNull final PortraitFocusView view) {
        if (isAnimating) {
            // remember the request instead of playing it now
            hidePending = true;
            return;
        }
        // Fades the focused line from 0 (transparent) to 255 (opaque), after the next line
        // switches the line paint to the active colour.
        ValueAnimator lineAnimator = ObjectAnimator.ofInt(view, "focusedLineOpacity", 0, 255);
        view.getLinePaint().setColor(UiUtil.COMMON_ACTIVABLE_LINE_COLOR_ACTIVE);
        lineAnimator.addUpdateListener(new LineOpacityListener(view));

        int circleRadiusValue = view.getBaseRadius();
        // The radius shrinks by a fixed 4: a base radius of 60 animates from 60 down to 56.
        int circleRadiusValueTarget = circleRadiusValue - 4;
        CameraEnvUtil.logConcatenated("circleRadiusValue = ", circleRadiusValue,
                "  ; circleRadiusValueTarget = ", circleRadiusValueTarget, "PortraitFocusViewAnimatorUtil");
        ValueAnimator radiusAnimator = ObjectAnimator.ofInt(view, "circleRadius",
                circleRadiusValue, circleRadiusValueTarget);
        radiusAnimator.addUpdateListener(new FocusedLineRadiusListener(view));

        AnimatorSet set = new AnimatorSet();
        set.playTogether(lineAnimator, radiusAnimator);
        // The line and radius animators run in parallel, and the 50 ms set on the AnimatorSet
        // applies to both children.
        set.setDuration(50L).start();
    }

    /**
     * the show animation
     *
     * @param portraitFocusView      the focus parent view
     * @param circleRadiusValue      the radius
     * @param circleRadiusValueFinal the target radius
     */
    public static void showAnimator(final PortraitFocusView portraitFocusView, final int circleRadiusValue,
                                    final int circleRadiusValueFinal) {
        // A null view is logged and ignored, so no animator is built.
        if ((portraitFocusView == null)) {
            Log.error("PortraitFocusViewAnimatorUtil", "showAnimator: portraitFocusView is null!");
            return;
        }

        // Resetting both flags here lets a later playFocusedAnimator call run instead of only
        // setting hidePending.
        portraitFocusView.clearAnimation();
        isAnimating = false;
        hidePending = false;

        ObjectAnimator circleOpacityAnimator = createCircleOpacityAnimator(0, 127, portraitFocusView);
        ValueAnimator rectOpacityAnimator = ObjectAnimator
                .ofInt(portraitFocusView, "rectOpacity", 0, 127);
        rectOpacityAnimator.addUpdateListener(new RectOpacityListener(portraitFocusView));

        ValueAnimator radiusAnimator = ObjectAnimator.ofInt(portraitFocusView, "circleRadius",
                circleRadiusValue, circleRadiusValueFinal);
        radiusAnimator.addUpdateListener(new CircleRadiusListener(portraitFocusView));

        AnimatorSet showAnimatorSet = new AnimatorSet();
        showAnimatorSet.playTogether(circleOpacityAnimator, rectOpacityAnimator, radiusAnimator);
        // All three animators run together, and the 300 ms duration on the set applies to each of
        // them.
        showAnimatorSet.setDuration(300L).start();
    }

}
