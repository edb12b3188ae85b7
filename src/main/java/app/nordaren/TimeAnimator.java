package app.nordaren;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.huawei.camera2.shared.story.ui.ClipsTimeAxis;

/**
 * Animator for time axis
 */
public final class TimeAnimator {
    /**
     * Start value of the animated fraction.
     */
    public static final int IDLE = 0;
    private ValueAnimator animator;

    /**
     * Ends and clears the running animation, if any.
     */
    public static void cancelAnimation(TimeAnimator animation) {
        // end() jumps to the final frame, so the update listener still runs its completion branch
        // before the reference is cleared.
        if (animation.animator != null) {
            animation.animator.end();
            animation.animator = null;
        }
    }

    /**
     * Starts the time axis animation over the given duration.
     */
    public static void startAnimation(TimeAnimator animation, ClipsTimeAxis pageReference, long duration) {
        // A new animator replaces the field without ending an earlier one, so call cancelAnimation
        // first if one may be running.
        animation.animator = ValueAnimator.ofFloat(IDLE, 1);
        animation.animator.addUpdateListener(new ClipsAnimationListener(animation, pageReference, duration));
        animation.animator.setInterpolator(new LinearInterpolator());
        animation.animator.setDuration(duration);
        // Fraction updates begin 100 ms after start, and the whole run lasts duration ms.
        animation.animator.setStartDelay(100);
        animation.animator.start();
    }
}
