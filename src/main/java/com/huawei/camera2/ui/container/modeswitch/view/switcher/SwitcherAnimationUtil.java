/*
 * Fades a single view's alpha between two values over 125 ms with the standard easing, and reports
 * the end through an optional listener.
 */
package com.huawei.camera2.ui.container.modeswitch.view.switcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera2.commonui.DevkitUiUtil;

/**
 * Use an alpha animation to show the selected mode
 *
 */
public class SwitcherAnimationUtil {
    private static final String TAG = "SwitcherAnimationUtil";
    public static final long ANIMATION_DURATION = 125;

    /**
     *  callback interface which is used when animation finished.
     */
    interface AnimationListener {
        void animationEnd();
    }

    private SwitcherAnimationUtil() {
    }

    public static void doSwitchAnimation(View selectedMode, float animeCenterValFrom, float animeCenterValTo, AnimationListener listener) {
        // A null view returns at once, without starting anything or calling the listener.
        if (selectedMode == null) {
            return;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(animeCenterValFrom, animeCenterValTo);
        // The animated float goes straight into setAlpha, so both arguments are alpha values, for
        // example 0.4 to 1 fades the view in.
        valueAnimator.addUpdateListener(animator -> selectedMode.setAlpha((float) animator.getAnimatedValue()));

        AnimatorSet animeSet = new AnimatorSet();
        // The interpolator and duration set on the set apply to its child animator.
        animeSet.setInterpolator(DevkitUiUtil.getInterpolator(R.interpolator.optical_standard_easing_function));
        animeSet.play(valueAnimator);
        animeSet.setDuration(ANIMATION_DURATION);
        animeSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                if (listener != null) {
                    listener.animationEnd();
                }
            }
        });

        animeSet.start();
    }
}
