package app.mode22;

import android.animation.Animator;
import android.view.View;

/**
 * Sets the view's alpha to {@code 0} when an animation starts.
 *
 * <p>Attached to the fade-in phase of the sequence built by
 * {@link FadeAnimations#createFadeSequence}.
 *
 */
final class AlphaResetListener implements Animator.AnimatorListener {

    final View view;

    AlphaResetListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Forces alpha to zero at start so the view is invisible during any start delay, before
        // the first fade-in frame is applied.
        view.setAlpha(0f);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // no-op
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // no-op
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // no-op
    }
}
