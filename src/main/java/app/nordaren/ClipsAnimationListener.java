/*
 * Turns each frame of a linear time animation into text updates on a ClipsTimeAxis, posted to the
 * main thread. While the fraction is below 1, it formats the time still left. At the final frame
 * it instead schedules a segment update for the current index.
 */
package app.nordaren;

import android.animation.ValueAnimator;

import com.huawei.camera.controller.ModeActionRunnable;
import com.huawei.camera2.shared.story.ui.ClipsTimeAxis;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.StringUtil;

/**
 * Update view info based on the progress of animation
 */
public final class ClipsAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final TimeAnimator animator;
    public final ClipsTimeAxis timeAxis;
    /**
     * Total animation length in milliseconds; the remaining time is derived from it.
     */
    public final long recordDuration;

    public ClipsAnimationListener(TimeAnimator animator, ClipsTimeAxis timeAxis, long recordDuration) {
        this.animator = animator;
        this.timeAxis = timeAxis;
        this.recordDuration = recordDuration;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The fraction is read rather than the animated value, so the remaining time depends only
        // on elapsed progress through the duration.
        final float percentage = animation.getAnimatedFraction();
        if (MathUtil.floatEqual(percentage, 1.0F)) {
            // As in the branch below, the update is skipped when there is no timeAxis.
            if (timeAxis != null) {
                int tempIndex = timeAxis.getCurrentIndex();
                // Uses DeferredClickCall index 0, which calls ClipsTimeAxis.updateSegment with the
                // current index and a null message.
                HandlerThreadUtil.runOnMainThread(new DeferredClickCall(timeAxis, tempIndex, null, 0));
            }
        } else {
            // The cast truncates toward zero. For example, with a duration of 10000 and a fraction
            // of 0.25, the remaining time is 7500 ms.
            final long timeRemaining = (long) ((1 - percentage) * recordDuration);
            if (timeAxis != null) {
                String tempTime = StringUtil.getMilliSecondsString(timeAxis.getContentView().getContext(), timeRemaining);
                HandlerThreadUtil.runOnMainThread(true, new ModeActionRunnable(5, timeAxis, tempTime));
            }
        }
    }
}
