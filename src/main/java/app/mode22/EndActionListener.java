package app.mode22;

import android.animation.Animator;

import com.huawei.camera.controller.SwitchedActionTask;

/**
 * Invokes an action when the fade-out phase ends or is cancelled.
 *
 * <p>Used as an {@link Animator.AnimatorListener} on the last phase of the
 * fade-in/fade-out sequence (see {@link FadeAnimations#createFadeSequence}).
 * The action is a {@link SwitchedActionTask}.
 *
 */
final class EndActionListener implements Animator.AnimatorListener {

    final Runnable endAction;

    EndActionListener(Runnable task) {
        this.endAction = task;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // no-op
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The task may be null, since createFadeSequence passes it through unchecked.
        if (endAction != null) {
            endAction.run();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Cancelling also runs the action, so the end work still happens if the sequence is
        // stopped early; with both callbacks an ordinary cancel runs it twice.
        if (endAction != null) {
            endAction.run();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // no-op
    }
}
