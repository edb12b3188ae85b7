package app.mode22;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.huawei.camera.controller.SwitchedActionTask;

/**
 * Static factory for view animations.
 *
 * <p>Provides a three-phase fade-in / hold / fade-out {@link AnimatorSet} that
 * can be applied to any {@link View}. The sequence fades in (0 -> 1),
 * holds, then fades out (1 -> 0), optionally invoking an action at
 * the end of the final phase.
 *
 */
public final class FadeAnimations
{

    /**
     * Creates a fade-in / hold / fade-out animation sequence for the given view.
     *
     * @param view          the view to animate
     * @param endActionTask a task invoked when the fade-out phase ends
     *                      (or is cancelled); may be {@code null}
     * @return a ready-to-play {@link AnimatorSet}
     */
    public static AnimatorSet createFadeSequence(View view, Runnable endActionTask) {
        // Phase 1: fade in (alpha 0 -> 1)
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        // Durations are in milliseconds: 50 in, 300 hold, 50 out, so one full sequence takes 400
        // ms.
        fadeIn.setDuration(50);
        fadeIn.addListener(new AlphaResetListener(view));

        // Phase 2: hold (no alpha change)
        ObjectAnimator hold = ObjectAnimator.ofFloat(view, "alpha", 1f, 1f);
        // Animating 1 to 1 keeps the view fully opaque and only takes up time, which delays the
        // fade-out.
        hold.setDuration(300);

        // Phase 3: fade out (alpha 1 -> 0)
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        fadeOut.setDuration(50);
        // The end action is on the last child only, so it runs after the hold and the fade-out,
        // not when the fade-in ends.
        fadeOut.addListener(new EndActionListener(endActionTask));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(fadeIn, hold, fadeOut);
        // Listeners were added to the child animators, not to the set, so this clear leaves the
        // fade-in and end-action listeners in place.
        animatorSet.removeAllListeners();

        return animatorSet;
    }
}
