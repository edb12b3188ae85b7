/*
 * Shows one drawable per second from a supplied id array, either counting up from 0 or counting
 * down from a given duration. start() and countDown() set the start time and post a tick. Each
 * tick takes the elapsed time minus paused time, shows the drawable for that rounded second,
 * reports the second through onTime and reschedules itself for the next whole second. pause()
 * stops the rescheduling, and resume() adds the paused span and ticks at once. stop() and cancel()
 * reset state, so any pending tick exits.
 */
package com.huawei.camera.ui.element;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

public class TimerImageView extends RotateImageView {

    private TimerStatusListener mTimerStatusListener;

    private enum State {
        START, PAUSE, STOP
    }

    private State mState;
    private boolean mIsCountDown;
    private int[] mDrIds;
    private long mCountDownDuration;

    protected long mStartTime = 0L; // 开始时间 ms
    protected long mPauseTime = 0L; // 暂停起始时间 ms
    protected long mPauseTotalDuration = 0L; // 暂停持续时间 ms

    public TimerImageView(Context context) {
        super(context);
    }

    public TimerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initDrIds(int[] ids) {
        if (ids != null) {
            // The array is copied, so later changes to the caller's array do not alter the
            // drawable sequence.
            mDrIds = new int[ids.length];
            System.arraycopy(ids, 0, mDrIds, 0, mDrIds.length);
        }
    }

    public void start() {
        mIsCountDown = false;
        _start(0);
    }

    private void _start(long time) {
        // The start is ignored, with no state change or callback, when there are no ids or none
        // for the starting second. For example, countDown(4000) needs at least 5 ids.
        if (mDrIds != null && mDrIds.length > (int)time / 1000) {
            mState = State.START;
            if (mTimerStatusListener != null) {
                mTimerStatusListener.onStart();
            }
            mStartTime = SystemClock.elapsedRealtime();
            mPauseTime = 0;
            mPauseTotalDuration = 0;
            setImageResource(mDrIds[(int)time / 1000]);
            removeCallbacks(mTimerRunnable);
            // Any earlier tick is removed first, so only one tick chain runs.
            postDelayed(mTimerRunnable, 1000);
        }
    }

    public void countDown(long start) {
        mIsCountDown = true;
        mCountDownDuration = start;
        _start(start);
    }

    /**
     * 暂停
     */
    public void pause() {
        mPauseTime = SystemClock.elapsedRealtime();
        mState = State.PAUSE;
        if (mTimerStatusListener != null) {
            mTimerStatusListener.onPause();
        }
    }

    /**
     * 恢复
     */
    public void resume() {
        // For example, a pause at 10000 ms and a resume at 12500 ms adds 2500 ms, which each tick
        // then subtracts from the elapsed time.
        mPauseTotalDuration += (SystemClock.elapsedRealtime() - mPauseTime);
        mPauseTime = 0;
        mState = State.START;
        if (mTimerStatusListener != null) {
            mTimerStatusListener.onStart();
        }
        // 恢复
        removeCallbacks(mTimerRunnable);
        post(mTimerRunnable);
    }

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
        // The posted tick is not removed; the STOP state makes it return without drawing or
        // posting again.
        mState = State.STOP;
        mPauseTime = 0;
        mPauseTotalDuration = 0;
    }

    public void setListener(TimerStatusListener l) {
        mTimerStatusListener = l;
    }

    public interface TimerStatusListener {
        public void onTime(int l);

        public void onPause();

        public void onCancel();

        public void onStart();

        public void onStop();
    }

    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mState != State.STOP) {
                long pastTime = SystemClock.elapsedRealtime() - mStartTime - mPauseTotalDuration;
                if (mPauseTime != 0) {
                    // While paused, the time since the pause began is also excluded, so a tick
                    // that runs during the pause keeps the image still.
                    pastTime = pastTime - (SystemClock.elapsedRealtime() - mPauseTime);
                }
                if (mIsCountDown) {
                    long now = mCountDownDuration - pastTime;
                    // The countdown stops once it passes zero or its rounded second has no
                    // drawable. For example, a start of 3000 with 1400 ms elapsed gives now =
                    // 1600, which rounds to index 2.
                    if (now < 0 || mDrIds == null || mDrIds.length <= Math.round((float)now / 1000)) {
                        stop();
                        return;
                    }
                    setImageResource(mDrIds[Math.round((float)now / 1000)]);
                    if (mTimerStatusListener != null) {
                        mTimerStatusListener.onTime(Math.round((float)now / 1000));
                    }
                } else {
                    // Counting up stops when the rounded second reaches the end of the ids array.
                    if (mDrIds == null || mDrIds.length <= Math.round((float)pastTime / 1000)) {
                        stop();
                        return;
                    }
                    setImageResource(mDrIds[Math.round((float)pastTime / 1000)]);
                    if (mTimerStatusListener != null) {
                        mTimerStatusListener.onTime(Math.round((float)pastTime / 1000));
                    }
                }
                if (mState == State.START) {
                    // Aligns the next tick to the next whole second: 1230 ms elapsed schedules it
                    // 770 ms later. Ticks are posted again only in START, so pause() halts them.
                    postDelayed(mTimerRunnable, 1000 - pastTime % 1000);
                }
            }
        }
    };
}
