/*
 * Shows a running elapsed-time text that either counts up from zero or counts down from a given
 * duration. start() or countDown() resets the shared timestamps and schedules the runnable one
 * second later. The runnable recomputes elapsed time from SystemClock.elapsedRealtime() minus
 * paused time, renders it, and reposts itself only while the state is START. pause() and resume()
 * keep the pause bookkeeping, and stop() hides the view.
 */
package com.huawei.camera.ui.element;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.huawei.camera.util.Util;

/**
 * Text view used for 1. Displaying time elapsed in video mode. 2. Displaying video count down in self mode.
 */
public class TimerTextView extends TextView {

    private enum State {
        START, PAUSE, STOP
    }

    protected long mStartTime = 0;
    protected long mPauseTime = 0;
    protected long mPauseTotalDuration = 0;
    private boolean mIsCountDown;
    private long mCountDownDuration;
    private State mState;

    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is time since start minus finished pauses; while paused, the block
            // below also removes the ongoing pause so the shown value holds still.
            long elapsed = SystemClock.elapsedRealtime() - mStartTime - mPauseTotalDuration;
            if (mPauseTime != 0) {
                elapsed -= (SystemClock.elapsedRealtime() - mPauseTime);
            }

            if (mIsCountDown) {
                long remaining = mCountDownDuration - elapsed;
                // Once the countdown passes zero the timer stops and hides instead of showing a
                // negative time.
                if (remaining < 0) {
                    stop();
                    return;
                }

                // Rounds to whole seconds: 2500 ms left shows 00:03, 2400 ms shows 00:02.
                setText(DateUtils.formatElapsedTime(Math.round(remaining / 1000f)));
            } else {
                setText(DateUtils.formatElapsedTime(Math.round(elapsed / 1000f)));
            }

            if (mState == State.START) {
                // The delay lines the next tick up with the next whole second of elapsed time,
                // e.g. elapsed 2350 ms waits 650 ms; in PAUSE or STOP the loop ends here.
                postDelayed(this, 1000 - elapsed % 1000);
            }
        }
    };

    public TimerTextView(Context context) {
        super(context);
        Util.setRobotRegularTypeFace(this);
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Util.setRobotRegularTypeFace(this);
    }

    public TimerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Util.setRobotRegularTypeFace(this);
    }

    public void start() {
        mIsCountDown = false;
        _start(0);
    }

    private void _start(long startTime) {
        mState = State.START;
        mStartTime = SystemClock.elapsedRealtime();
        mPauseTime = 0;
        mPauseTotalDuration = 0;
        // The first text uses truncating division, so countDown(2500) first shows 00:02.
        setText(DateUtils.formatElapsedTime(startTime / 1000));
        postDelayed(mTimerRunnable, 1000);
        setVisibility(View.VISIBLE);
    }

    public void preDisplayTimer() {
        setText(DateUtils.formatElapsedTime(0));
        setVisibility(View.VISIBLE);
    }

    public void countDown(long startTime) {
        mIsCountDown = true;
        mCountDownDuration = startTime;
        _start(startTime);
    }

    public void pause() {
        mPauseTime = SystemClock.elapsedRealtime();
        mState = State.PAUSE;
    }

    public void resume() {
        // Folds the finished pause into the total and restarts the tick loop at once, since the
        // paused runnable did not repost.
        mPauseTotalDuration += (SystemClock.elapsedRealtime() - mPauseTime);
        mPauseTime = 0;
        mState = State.START;
        post(mTimerRunnable);
    }

    public void stop() {
        mState = State.STOP;
        mPauseTime = 0;
        mPauseTotalDuration = 0;
        setVisibility(View.GONE);
    }
}
