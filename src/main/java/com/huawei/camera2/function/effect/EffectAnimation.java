package com.huawei.camera2.function.effect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera2.utils.AppUtil;

public class EffectAnimation {
    private static final long DEFAULT_ANIMATION_DURATION = 200;
    private static final int EFFECT_TEXT_ANIM_DURATION = 400;
    private static final int EFFECT_TEXT_ANIM_START = 200;
    public static final float INTERVAL = ((float) AppUtil.getDimensionPixelSize(R.dimen.effect_view_item_interval));
    /**
     * Three items with two gaps fill the bar width: width = (bar - 2 * interval) / 3.
     */
    public static final float EFFECT_ITEM_WIDTH = ((((float) AppUtil.getDimensionPixelSize(R.dimen.base_layout_bar_width)) - (INTERVAL * 2.0f)) / 3.0f);
    /**
     * Items use a 3:4 aspect ratio, e.g. width 90 gives height 120.
     */
    public static final float EFFECT_ITEM_HEIGHT = ((EFFECT_ITEM_WIDTH / 3.0f) * 4.0f);

    private EffectAnimation() {
    }

    /**
     * Fades the view in (200 ms delay, 400 ms) or out (no delay, 200 ms); only the start event is
     * forwarded to the listener, which may be null.
     */
    public static void effectTextAnimation(View view, boolean show, AnimatorListenerAdapter listener) {
        long startDelay;
        long duration;
        float startAlpha = 1.0f;
        float endAlpha = 0.0f;
        if (show) {
            startAlpha = 0.0f;
            endAlpha = 1.0f;
            startDelay = 200;
            duration = 400;
        } else {
            startDelay = 0;
            duration = 200;
        }
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(new float[]{startAlpha, endAlpha});
        alphaAnim.setDuration(duration);
        alphaAnim.setStartDelay(startDelay);
        alphaAnim.setInterpolator(Utils.getInterpolator(R.anim.effect_interpolator_type_b));
        alphaAnim.addUpdateListener(animation -> {
            view.setAlpha((Float) animation.getAnimatedValue());
            // Invalidated on every frame so each alpha step is redrawn.
            view.invalidate();
        });
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }
        });
        alphaAnim.start();
    }
}
