/*
 * Shows a timer by swapping in one drawable per second from a resource id array. countDown records
 * the duration and starts the run, and a runnable posted on the view reposts itself about once a
 * second. On each run it computes elapsed time minus paused time, picks the frame for the rounded
 * second, and tells the listener. The timer stops when the countdown runs out or no frame exists
 * for the current second. initDrIds must be called first, or starting does nothing. stop and
 * cancel only mark the state STOP, and the pending runnable sees this on its next run and does not
 * repost.
 */
package com.huawei.camera2.mode.lightpainting;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.huawei.camera2.ui.element.RotateImageView;
import com.huawei.camera2.utils.Log;

public class TimerImageView extends RotateImageView {
    /**
     * timer status enumeration
     */
    private enum State {
        START, PAUSE, STOP
    }

    /**
     * Null until the first successful start. Checked by the runnable to decide whether to
     * continue.
     */
    private State mState;
    /**
     * Millisecond timestamps and durations from SystemClock.elapsedRealtime, so clock changes do
     * not affect them.
     */
    protected long mStartTime = 0;
    private long mCountDownDuration;
    private boolean mIsCountDown;
    protected long mPauseTime = 0;
    protected long mPauseTotalDuration = 0;

    /**
     * timer display interval
     */
    private static final int TIMER_INTERVAL_TIME = 1000;
    private int[] mDrIds;
    private TimerStatusListener mTimerStatusListener;

    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mState == State.STOP) {
                return;
            }
            // Time running, with all completed pauses removed. When mPauseTime is set, the ongoing
            // pause is also subtracted.
            long msec = (SystemClock.elapsedRealtime() - mStartTime) - mPauseTotalDuration;
            if (mPauseTime != 0) {
                msec -= SystemClock.elapsedRealtime() - mPauseTime;
            }
            if (mIsCountDown) {
                // Example: with a 5000 ms countdown and 1000 ms elapsed, remaining is 4000. That
                // rounds to 4 seconds, shows index 3 and reports onTime(4), provided at least 5
                // frames exist.
                long remaining = mCountDownDuration - msec;
                if (remaining < 0 || mDrIds == null || mDrIds.length <= Math.round(remaining / 1000.0f)) {
                    stop();
                    return;
                } else {
                    setTimerImage(remaining);
                    if (mTimerStatusListener != null) {
                        mTimerStatusListener.onTime(Math.round(remaining / 1000.0f));
                    }
                }
            } else {
                if (mDrIds == null || mDrIds.length <= Math.round(msec / 1000.0f)) {
                    stop();
                    return;
                } else {
                    setTimerImage(msec);
                    if (mTimerStatusListener != null) {
                        mTimerStatusListener.onTime(Math.round(msec / 1000.0f));
                    }
                }
            }
            if (mState == State.START) {
                // Aligns the next run to the next whole second. For example, at 1030 ms the delay
                // is 970 ms.
                postDelayed(mTimerRunnable, TIMER_INTERVAL_TIME - (msec % TIMER_INTERVAL_TIME));
            }
        }
    };

    public TimerImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public TimerImageView(Context context) {
        super(context);
    }

    public void initDrIds(int[] resourceIds) {
        if (resourceIds != null) {
            mDrIds = new int[resourceIds.length];
            // Copies the array so later changes to the caller's array do not change the frames.
            System.arraycopy(resourceIds, 0, mDrIds, 0, mDrIds.length);
        }
    }

    private void _start(long msec) {
        // The cast applies to msec before the integer division. The frame count must cover the
        // whole seconds of the duration, and negative durations are rejected. Rejection returns
        // silently with no listener call.
        if (mDrIds == null || mDrIds.length < (int) msec / 1000 || msec < 0) {
            return;
        }
        mState = State.START;
        if (mTimerStatusListener != null) {
            mTimerStatusListener.onStart();
        }
        mStartTime = SystemClock.elapsedRealtime();
        mPauseTime = 0;
        mPauseTotalDuration = 0;
        // Shows the starting frame straight away. For example, 3000 ms shows index 2.
        setTimerImage(msec);
        // Drops any pending run so a restart does not leave two update loops.
        removeCallbacks(mTimerRunnable);
        postDelayed(mTimerRunnable, TIMER_INTERVAL_TIME);
    }

    private void setTimerImage(long msec) {
        if (mDrIds == null) {
            Log.w("TimerImageView", "resource id not initialized");
            return;
        }
        // Frames are one-based by rounded seconds. For example, 2600 ms rounds to 3 and gives
        // index 2, while 400 ms rounds to 0 and gives -1, which only logs and keeps the current
        // image.
        int index = Math.round(msec / 1000.0f) - 1;
        if (index < 0 || index >= mDrIds.length) {
            Log.w("TimerImageView", "index is wrong");
        } else {
            Log.d("TimerImageView", "index : "+index);
            setImageResource(mDrIds[index]);
        }
    }

    public void countDown(long msec) {
        mIsCountDown = true;
        // Kept for the runnable, which computes remaining time from it on every run.
        mCountDownDuration = msec;
        _start(msec);
    }

    /**
     * Called by the runnable when the timer runs out. It differs from cancel only in reporting
     * onStop instead of onCancel. A pending run is not removed; it exits on its next execution.
     */
    public void stop() {
        stoping();
        if (mTimerStatusListener != null) {
            mTimerStatusListener.onStop();
        }
    }

    public void cancel() {
        stoping();
        if (mTimerStatusListener != null) {
            mTimerStatusListener.onCancel();
        }
    }

    private void stoping() {
        // Resetting the pause fields means a later start begins with no paused time carried over.
        mState = State.STOP;
        mPauseTime = 0;
        mPauseTotalDuration = 0;
    }

    /**
     * public interface
     */
    public interface TimerStatusListener {
        /**
         * listener process when start
         */
        void onStart();

        /**
         * listener process when stop
         */
        void onStop();

        /**
         * listener process when cancel
         */
        void onCancel();

        /**
         * listener process when update
         * @param second by time
         */
        void onTime(int second);

        /**
         * listener process when pause
         */
        void onPause();
    }

    public void setListener(TimerStatusListener listener) {
        mTimerStatusListener = listener;
    }
}
