package com.huawei.camera2.uiservice.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Create animator set for big text tip.
 */
public class BigTextAnimatorUtil {
    private static final String TAG = "BigTextAnimatorUtil";

    private static final int FADE_DURATION_SINGLE_TIP = 50;

    private static final int KEEP_DURATION_SINGLE_TIP = 300;

    private static final String ALPHA = "alpha";

    /**
     * get animator set when show big text tip.
     * @param textView big text view
     * @param onAnimationFinished the task when animation end.
     * @return animator set.
     */
    public static AnimatorSet getAnimatorSet(final View textView, final Runnable onAnimationFinished) {
        // The set runs fade-in, hold and fade-out back to back: 50 ms + 300 ms + 50 ms, so the tip
        // takes about 400 ms in all.
        final ObjectAnimator animatorIn = getAnimatorIn(textView);
        final ObjectAnimator animatorKeep = getAnimatorKeep(textView);
        final ObjectAnimator animatorOut = getAnimatorOut(textView, onAnimationFinished);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animatorIn, animatorKeep, animatorOut);
        // This clears only listeners on the set itself; the listeners on the child animators stay,
        // so the finish task still runs.
        animatorSet.removeAllListeners();
        return animatorSet;
    }

    /**
     *
     * create animator when show big text tip.
     * @param textView big text view.
     * @return fade-in animator.
     */
    private static ObjectAnimator getAnimatorIn(final View textView) {
        ObjectAnimator animatorIn = ObjectAnimator.ofFloat(textView, ALPHA, 0f, 1.0f);
        animatorIn.setDuration(FADE_DURATION_SINGLE_TIP);
        animatorIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Alpha is forced to 0 at start so a view left visible by an earlier run does not
                // flash at full opacity before the fade.
                textView.setAlpha(0.0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // do nothing.
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // do nothing.
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // do nothing.
            }
        });
        return animatorIn;
    }

    /**
     *
     * create animator that keeps big text tip visible.
     * @param textView big text view.
     * @return keep animator.
     */
    private static ObjectAnimator getAnimatorKeep(View textView) {
        // Animating alpha from 1 to 1 changes nothing visible; it only holds the tip on screen for
        // the keep duration inside the sequence.
        ObjectAnimator animatorKeep = ObjectAnimator.ofFloat(textView, ALPHA, 1f, 1f);
        animatorKeep.setDuration(KEEP_DURATION_SINGLE_TIP);
        return animatorKeep;
    }

    /**
     *
     * create animator when hide big text tip.
     * @param textView big text view.
     * @return fade-out animator.
     */
    private static ObjectAnimator getAnimatorOut(final View textView, final Runnable onAnimationFinished) {
        ObjectAnimator animatorOut = ObjectAnimator.ofFloat(textView, ALPHA, 1f, 0.0f);
        animatorOut.setDuration(FADE_DURATION_SINGLE_TIP);
        animatorOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The finish task runs on both end and cancel. A task that must not run twice
                // should guard itself if both callbacks can fire.
                if (onAnimationFinished != null) {
                    onAnimationFinished.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (onAnimationFinished != null) {
                    onAnimationFinished.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return animatorOut;
    }
}
