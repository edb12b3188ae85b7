/*
 * Stand-in for com.huawei.uikit.hwclickanimation.anim.HwClickAnimationUtils of the maker's UI kit: the press and
 * release animations of clickable widgets.
 */
package com.huawei.uikit.hwclickanimation.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

/**
 * Press and release animations: pressing shrinks the view a little, releasing brings it back to full size.
 */
public final class HwClickAnimationUtils {
    private static final float DEFAULT_PRESS_SCALE = 0.95f;

    private static final long PRESS_DURATION_MS = 100L;

    private static final long RELEASE_DURATION_MS = 250L;

    private HwClickAnimationUtils() {
    }

    /**
     * Builds the press animation with the default scale.
     *
     * @param view the view
     * @param type the animation type (all types shrink the view)
     * @return the animation, not started
     */
    public static AnimatorSet getActionDownAnimation(View view, int type) {
        return getActionDownAnimation(view, type, DEFAULT_PRESS_SCALE);
    }

    /**
     * Builds the press animation.
     *
     * @param view the view
     * @param type the animation type (all types shrink the view)
     * @param scale the scale the view shrinks to
     * @return the animation, not started
     */
    public static AnimatorSet getActionDownAnimation(View view, int type, float scale) {
        return scaleTo(view, scale, PRESS_DURATION_MS);
    }

    /**
     * Builds the release animation.
     *
     * @param view the view
     * @param type the animation type (all types restore the view)
     * @return the animation, not started
     */
    public static AnimatorSet getActionUpAnimation(View view, int type) {
        return scaleTo(view, 1f, RELEASE_DURATION_MS);
    }

    private static AnimatorSet scaleTo(View view, float scale, long duration) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, scale),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, scale));
        set.setDuration(duration);
        set.setInterpolator(new PathInterpolator(0.2f, 0f, 0.2f, 1f));
        return set;
    }
}
