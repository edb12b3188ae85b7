/*
 * Builds the pair of 350 ms value animators for an edit transition. Both run between 1 and 0, from
 * 1 to 0 when start is true and from 0 to 1 otherwise, and differ only in the interpolator
 * resource they load from the context. getEditAnimator creates both, attaches the caller's
 * listeners and returns them in an AnimatorSet that plays them together. The animators only
 * produce values, so the listeners must apply them to views.
 */
package com.huawei.uikit.animations.animator;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;

import com.huawei.uikit.hwanimations.R;

/**
 * HwEditAnimationUtils
 *
 * @hide
 */
public class HwEditAnimationUtils {
    /**
     * These endpoints are shared by both animators; the translation animator also runs over this 0
     * to 1 range, so its listener scales the value to a distance itself.
     */
    private static final float alphaMin = 0;

    private static final float alphaMax = 1;

    private static final long animationDuration = 350;

    private HwEditAnimationUtils() {
    }

    /**
     * getAlphaAnimator
     *
     * @param context context
     * @param start   boolean
     * @return ValueAnimator
     * @hide
     */
    public static ValueAnimator getAlphaAnimator(@NonNull Context context, boolean start) {
        // start true fades out from 1 to 0; start false fades in from 0 to 1.
        float startAlpha = start ? alphaMax : alphaMin;
        float endAlpha = start ? alphaMin : alphaMax;
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(startAlpha, endAlpha);
        alphaAnimator.setInterpolator(AnimationUtils.loadInterpolator(context,
                R.interpolator.cubic_bezier_interpolator_type_33_33));
        alphaAnimator.setDuration(animationDuration);
        return alphaAnimator;
    }

    /**
     * getEditAnimator
     *
     * @param context              context
     * @param start                boolean
     * @param transUpdateListener  ValueAnimator.AnimatorUpdateListener
     * @param alphaUpdateListener  ValueAnimator.AnimatorUpdateListener
     * @return AnimatorSet
     * @hide
     */
    public static AnimatorSet getEditAnimator(@NonNull Context context, boolean start,
                                              @NonNull ValueAnimator.AnimatorUpdateListener transUpdateListener,
                                              @NonNull ValueAnimator.AnimatorUpdateListener alphaUpdateListener) {
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator transAnimator = getTransAnimator(context, start);
        // The listener named for alpha goes on the translation animator, and the one named for
        // translation goes on the alpha animator.
        if (alphaUpdateListener != null) {
            transAnimator.addUpdateListener(alphaUpdateListener);
        }
        ValueAnimator alphaAnimator = getAlphaAnimator(context, start);
        if (transUpdateListener != null) {
            alphaAnimator.addUpdateListener(transUpdateListener);
        }
        // playTogether starts both at once, and with equal durations they also end together.
        animatorSet.playTogether(alphaAnimator, transAnimator);
        return animatorSet;
    }

    /**
     * getTransAnimator
     *
     * @param context context
     * @param start   boolean
     * @return ValueAnimator
     * @hide
     */
    public static ValueAnimator getTransAnimator(@NonNull Context context, boolean start) {
        // This is the same 1-to-0 or 0-to-1 range as the alpha animator, used here as a
        // translation progress value.
        float startAlpha = start ? alphaMax : alphaMin;
        float endAlpha = start ? alphaMin : alphaMax;
        ValueAnimator transAnimator = ValueAnimator.ofFloat(startAlpha, endAlpha);
        transAnimator.setInterpolator(AnimationUtils.loadInterpolator(context,
                R.interpolator.cubic_bezier_interpolator_type_20_80));
        transAnimator.setDuration(animationDuration);
        return transAnimator;
    }
}
