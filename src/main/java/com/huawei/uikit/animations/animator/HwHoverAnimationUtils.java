/*
 * Creates 250 ms hover animators that share the friction-curve interpolator from
 * HwInterpolatorBuilder. The alpha variants animate an int, and the boolean overload picks the end
 * value as 0 or 255. The scale variant animates a view's scaleX and scaleY from their current
 * values to one target inside an AnimatorSet.
 */
package com.huawei.uikit.animations.animator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;

import com.huawei.uikit.animations.interpolator.HwInterpolatorBuilder;

/**
 * HwHoverAnimationUtils
 *
 * @hide
 */
public class HwHoverAnimationUtils {
    private static final int alphaMin = 0;

    private static final int alphaMax = 255;

    private static final int animationDuration = 250;

    private HwHoverAnimationUtils() {
    }

    /**
     * getAlphaAnimator
     *
     * @param start start
     * @param end   end
     * @return ValueAnimator
     * @hide
     */
    public static ValueAnimator getAlphaAnimator(int start, int end) {
        ValueAnimator alphaAnimator = ValueAnimator.ofInt(start, end);
        alphaAnimator.setInterpolator(HwInterpolatorBuilder.createFrictionCurveInterpolator());
        alphaAnimator.setDuration(animationDuration);
        return alphaAnimator;
    }

    /**
     * getAlphaAnimator
     *
     * @param start  start
     * @param reveal reveal
     * @return ValueAnimator
     * @hide
     */
    public static ValueAnimator getAlphaAnimator(int start, boolean reveal) {
        // reveal true ends at alphaMin and reveal false at alphaMax; for example,
        // getAlphaAnimator(255, true) runs from 255 to 0.
        int end = reveal ? alphaMin : alphaMax;
        return getAlphaAnimator(start, end);
    }

    /**
     * getScaleAnimator
     *
     * @param view  view
     * @param scale scale
     * @return Animator
     * @hide
     */
    @NonNull
    public static Animator getScaleAnimator(@NonNull View view, float scale) {
        Interpolator interpolator = HwInterpolatorBuilder.createFrictionCurveInterpolator();

        // Starting from the view's current scale lets a new hover animation continue from wherever
        // an interrupted one left the view.
        ObjectAnimator animY = ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), scale);
        animY.setInterpolator(interpolator);
        animY.setDuration(animationDuration);
        // With setAutoCancel(true), starting this animator cancels any running ObjectAnimator with
        // the same target and property, so quick hover changes do not compete over the same scale.
        animY.setAutoCancel(true);

        ObjectAnimator animX = ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY(), scale);
        animX.setInterpolator(interpolator);
        animX.setDuration(animationDuration);
        animX.setAutoCancel(true);

        // Both axes go to the same target, so a scale of 1.05 enlarges the view evenly.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animY, animX);
        return animatorSet;
    }
}
