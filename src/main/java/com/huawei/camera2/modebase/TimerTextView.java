/*
 * Tracks recording time with SystemClock.elapsedRealtime() and shows it as formatted text,
 * counting up or down. Elapsed time is computed as now minus the start time, minus the summed
 * closed pauses, minus any open pause. A main-looper handler reposts a tick about every 200 ms
 * while the state is START; pause freezes the value and lets the tick chain lapse, and resume
 * folds the pause into the total and ticks again. Start and pause times also go onto two stacks so
 * adjust() can remove the last run interval, and the whole state can be saved to and restored from
 * preferences as one colon-joined string.
 */
package com.huawei.camera2.modebase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.camera2.R;
import com.huawei.camera2.ui.element.AntiColorTextView;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.SecurityUtil;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * TimerTextView show record time countdown and store the information of record.
 */
public class TimerTextView extends AntiColorTextView {
    private static final String TAG = TimerTextView.class.getSimpleName();

    private static final int MSG_UPDATE_TIMER = 1;
    /**
     * Tick period in milliseconds; setRecoderTime aligns ticks to multiples of it in elapsed time.
     */
    private static final int UPDATE_INTERVAL = 200;

    /**
     * elapsedRealtime() of the first start; stop() does not reset it.
     */
    protected long mStartTime = 0;
    /**
     * elapsedRealtime() when the current pause began, or 0 when there is no open pause; every
     * elapsed-time computation treats 0 that way.
     */
    protected long mPauseTime = 0;
    /**
     * Sum in ms of all closed pauses, plus any run intervals removed by adjust().
     */
    protected long mPauseTotalDuration = 0;
    /**
     * Recording limit in seconds, as passed to DateUtils.formatElapsedTime; 0 means no maximum is
     * shown.
     */
    public int mMaxRecorderDuration = 0;

    protected enum State {
        START, PAUSE, STOP
    }

    private boolean mIsFolding = false;
    protected State mState;
    private boolean mIsCountDown;
    /**
     * Count-down length in ms; the remaining time is this minus the elapsed time.
     */
    private long mCountDownDuration;

    /**
     * Times of each start and resume, paired with the pause times in stopTimeStack for adjust();
     * saveRecordInfo stores both stacks.
     */
    private Stack startTimeStack = new Stack();
    private Stack stopTimeStack = new Stack();

    /**
     * Bound to the main looper, so ticks and their text updates run on the main thread whichever
     * thread started the timer.
     */
    final private Handler mHandler = new MainHandler(Looper.getMainLooper());

    /**
     * Last time string shown, without the maximum part; RecordTimerTextView parses it to decide on
     * blinking.
     */
    public String mCountDownText;

    private Context mContext;

    /**
     * Constructor method
     *
     * @param context context
     */
    public TimerTextView(Context context) {
        super(context);
        Util.setLKTypeFace(getContext(), this);
        mContext = context;
    }

    /**
     * Constructor method
     *
     * @param context context
     * @param attrs attrs
     */
    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Util.setLKTypeFace(getContext(), this);
        mContext = context;
    }

    /**
     * Constructor method
     *
     * @param context context
     * @param attrs attrs
     * @param defStyle defStyle
     */
    public TimerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Util.setLKTypeFace(getContext(), this);
        mContext = context;
    }

    /**
     * Count-down rounds and count-up truncates: 2600 ms shows as 3 s counting down and 2 s
     * counting up, so a 10000 ms count-down opens at 00:10.
     */
    private int getSecondByMilliSecond(long time) {
        if (mIsCountDown) {
            return Math.round(time / 1000.0f);
        } else {
            return (int) Math.floor(time / 1000.0f);
        }
    }

    /**
     * Handler message, re-set the time.
     */
    private class MainHandler extends Handler {
        MainHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPDATE_TIMER:
                setRecoderTime();
                break;
            default:
                break;
            }
        }
    }

    private void setRecoderTime() {
        // Closed pauses are excluded, and while paused the open pause is too, so the value stays
        // frozen until resume.
        long pastTime = SystemClock.elapsedRealtime() - mStartTime - mPauseTotalDuration;
        if (mPauseTime != 0) {
            pastTime -= SystemClock.elapsedRealtime() - mPauseTime;
        }

        long timeRemain = mCountDownDuration - pastTime;

        // stop() dispatches to any subclass override, so a finished count-down also runs the
        // subclass's stop steps.
        if (mIsCountDown && timeRemain < 0) {
            // count down finish
            stop();
        } else {
            Log.d(TAG, "pastTime = " + pastTime);

            if (mState == State.START) {
                // The next tick lands on the next multiple of 200 ms of elapsed time: at 1250 ms
                // the delay is 200 - 50 = 150 ms. Outside START nothing is reposted, so the chain
                // ends after pause or stop.
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, UPDATE_INTERVAL - pastTime % UPDATE_INTERVAL);
            }
            if (mIsCountDown) {
                setRecorderText(DateUtils.formatElapsedTime(getSecondByMilliSecond(timeRemain)));
            } else {
                if (mIsFolding) {
                    // This branch rounds instead of truncating and passes the maximum directly, so
                    // it is shown even when it is 0.
                    setRecorderText(DateUtils.formatElapsedTime(Math.round(pastTime / 1000.0f)),
                            DateUtils.formatElapsedTime(mMaxRecorderDuration));
                } else {
                    setRecorderText(DateUtils.formatElapsedTime(getSecondByMilliSecond(pastTime)));
                }
            }

            updateContentDescription();
        }
    }

    private void setRecorderText(String time) {
        mCountDownText = time;
        String content = time;
        // Folding shows the time against a zero maximum; otherwise the maximum is added only when
        // set, e.g. "00:05" with 600 fills RecorderParams with "00:05" and "10:00".
        if (mIsFolding) {
            content = LocalizeUtil.getLocalizeString(mContext.getResources().getString(R.string.RecorderParams),time,DateUtils.formatElapsedTime(0));
        } else {
            if (mMaxRecorderDuration > 0) {
                content = LocalizeUtil.getLocalizeString(mContext.getResources().getString(R.string.RecorderParams),time,DateUtils.formatElapsedTime(mMaxRecorderDuration));
            }
        }
        Log.i(TAG, "setRecorderText =" + content);
        setText(content);
    }

    private void setRecorderText(String duration, String maxDuration) {
        mCountDownText = duration;
        String content = LocalizeUtil.getLocalizeString(mContext.getResources().getString(R.string.RecorderParams),duration,maxDuration);
        setText(content);
    }

    /**
     * Updates the content description, overridden in sub-class.
     */
    protected void updateContentDescription() {
    }

    /**
     * Start timer.
     */
    public void start() {
        // The 0 is replaced by the elapsed time when the timer is currently paused.
        mIsCountDown = false;
        _start(0);
    }

    private void _start(long startTime) {
        Log.d(TAG, "_start " + mState);
        long curTime = SystemClock.elapsedRealtime();
        // In PAUSE, including after resumeRecordInfo, the run continues: the open pause joins the
        // total and the display starts at the elapsed time rather than the argument.
        if (mState == State.PAUSE) {
            long pastTime = curTime - mStartTime - mPauseTotalDuration;
            if (mPauseTime != 0) {
                pastTime -= curTime - mPauseTime;
                mPauseTotalDuration += curTime - mPauseTime;
            }
            startTime = pastTime;
        } else {
            // Otherwise a fresh run begins now with no pause history.
            mStartTime = curTime;
            mPauseTotalDuration = 0;
        }
        mState = State.START;
        mPauseTime = 0;
        startTimeStack.push(curTime);
        Log.d(TAG, "start at " + curTime + " start stack size " + startTimeStack.size());
        setRecorderText(DateUtils.formatElapsedTime(getSecondByMilliSecond(startTime)));
        setVisibility(View.VISIBLE);
        // First tick after a full interval; later ticks align themselves in setRecoderTime.
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, UPDATE_INTERVAL);
    }

    /**
     * Shows a time without starting ticks: the elapsed time if paused, otherwise 00:00.
     */
    public void preDisplayTimer() {
        if (mState == State.PAUSE) {
            long pastTime = SystemClock.elapsedRealtime() - mStartTime - mPauseTotalDuration;
            if (mPauseTime != 0) {
                pastTime -= SystemClock.elapsedRealtime() - mPauseTime;
            }
            setRecorderText(DateUtils.formatElapsedTime(getSecondByMilliSecond(pastTime)));
        } else {
           setRecorderText(DateUtils.formatElapsedTime(0));
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * countDown timer.
     * @param countDownDuration the count down duration
     */
    public void countDown(long countDownDuration) {
        mIsCountDown = true;
        mCountDownDuration = countDownDuration;
        _start(countDownDuration);
    }

    /**
     * pause timer.
     */
    public void pause() {
        // Only the first of repeated pauses records a time, so the pause start is kept and the
        // stop stack gets one entry per pause.
        if (mPauseTime == 0) {
            mPauseTime = SystemClock.elapsedRealtime();

            stopTimeStack.push(mPauseTime);
            Log.d(TAG, "pause at " + mPauseTime + " stop stack size " + stopTimeStack.size());
        }
        mState = State.PAUSE;
    }

    /**
     * resume timer.
     */
    public void resume() {
        long startTime = SystemClock.elapsedRealtime();
        startTimeStack.push(startTime);
        Log.d(TAG, "resume at " + startTime + " start stack size " + startTimeStack.size());
        // Only an open pause is added to the pause total; a timer restored while running has none.
        if (mPauseTime != 0) {
            mPauseTotalDuration += startTime - mPauseTime;
        }
        mPauseTime = 0;
        mState = State.START;
        // An immediate tick refreshes the text and restarts the tick chain.
        mHandler.sendEmptyMessage(MSG_UPDATE_TIMER);
    }

    /**
     * stop timer and remove timer handler.
     */
    public void stop() {
        Log.i(TAG, "TimerText stop");
        // Pending ticks are dropped first so none redraws the view after it is hidden.
        mHandler.removeMessages(MSG_UPDATE_TIMER);
        mState = State.STOP;
        mPauseTime = 0;
        mPauseTotalDuration = 0;
        mIsFolding = false;
        setVisibility(View.GONE);
        startTimeStack.clear();
        stopTimeStack.clear();
        Log.d(TAG, "stop, clear stack");
    }

    /**
     * adjust timer by the last start-to-pause interval.
     */
    public void adjust() {
        try {
            Log.d(TAG, "start size " + startTimeStack.size() + " stop stack size " + stopTimeStack.size());
            // Pops the last pause time, then the last start time, and adds their difference to the
            // pause total: start 1000 and pause 6000 add 5000 ms, so the display drops by 5 s. If
            // either stack is empty the exception is only logged, and a pause time already popped
            // is not pushed back.
            long stopTime = (Long) stopTimeStack.pop();
            long startTime = (Long) startTimeStack.pop();
            long optTime = stopTime - startTime;
            Log.d(TAG, "adjustTime is " + optTime);
            mPauseTotalDuration += optTime;
            long pastTime = SystemClock.elapsedRealtime() - mStartTime - mPauseTotalDuration;
            if (mPauseTime != 0) {
                pastTime -= SystemClock.elapsedRealtime() - mPauseTime;
            }
            setRecorderText(DateUtils.formatElapsedTime(getSecondByMilliSecond(pastTime)));
        } catch (EmptyStackException e) {
            Log.e(TAG, "empty stack " + e.getMessage());
        }
    }

    /**
     * Store the information of record.
     */
    public void saveRecordInfo() {
        Log.d(TAG, "saveRecordInfo state is " + mState);
        StringBuffer tmpStrBuf = new StringBuffer();
        // Fields are joined with ':'; Stack.toString() gives forms like "[1000, 6000]" with no
        // colon, so resumeRecordInfo can split the string back into five parts.
        tmpStrBuf.append(String.valueOf(mStartTime)).append(":");
        tmpStrBuf.append(String.valueOf(mPauseTime)).append(":");
        tmpStrBuf.append(String.valueOf(mPauseTotalDuration)).append(":");
        tmpStrBuf.append(startTimeStack.toString()).append(":");
        tmpStrBuf.append(stopTimeStack.toString());

        Log.d(TAG, tmpStrBuf.toString());
        PreferencesUtil.writeTimerTextViewState(tmpStrBuf.toString());
    }

    /**
     * Recover the information of record.
     */
    public void resumeRecordInfo() {
        Log.d(TAG, "resumeRecordInfo state is " + mState);
        String tmp = PreferencesUtil.readTimerTextViewState();
        String[] tmpArr = tmp.split(":");
        // Any other part count leaves all state untouched.
        if (tmpArr.length == 5) {
            // Restored state is always PAUSE, so the next start() continues from the saved elapsed
            // time instead of resetting it.
            mState = TimerTextView.State.PAUSE;
            mStartTime = SecurityUtil.parseLong(tmpArr[0]);
            mPauseTime = SecurityUtil.parseLong(tmpArr[1]);
            mPauseTotalDuration = SecurityUtil.parseLong(tmpArr[2]);
            Log.d(TAG, "values are " + mStartTime + " " + mPauseTime + " " + mPauseTotalDuration);
            PreferencesUtil.constructStackFromString(startTimeStack, tmpArr[3]);
            PreferencesUtil.constructStackFromString(stopTimeStack, tmpArr[4]);
            Log.d(TAG, "start stack " + startTimeStack.toString());
            Log.d(TAG, "stop stack " + stopTimeStack.toString());

            // The saved times are elapsedRealtime() values, so this difference only holds while
            // that clock keeps its base.
            long pastTime = SystemClock.elapsedRealtime() - mStartTime - mPauseTotalDuration;
            if (mPauseTime != 0) {
                pastTime -= SystemClock.elapsedRealtime() - mPauseTime;
            }
            setRecorderText(DateUtils.formatElapsedTime(getSecondByMilliSecond(pastTime)));
        }
    }

    /**
     * set max duration.
     * @param maxRecorderDuration max duration
     */
    public void setMaxRecorderDuration(int maxRecorderDuration) {
        // Only stored; the text shows it on the next tick or display call.
        this.mMaxRecorderDuration = maxRecorderDuration;
    }

    /**
     * set timer status in folding screen.
     *
     * @param isFolding isFolding
     */
    public void setFolding(boolean isFolding) {
        // stop() sets this back to false.
        mIsFolding = isFolding;
    }
}
