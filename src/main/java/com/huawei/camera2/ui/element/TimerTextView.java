/*
 * Shows a running recording time, or a count-down's remaining time, by re-posting a main-looper
 * message that redraws the text from SystemClock.elapsedRealtime. Each elapsed-time calculation
 * takes now minus startTime minus pauseTotalDuration, and also subtracts the open pause (now minus
 * pauseTime) when pauseTime is nonzero. For that reason start or countDown must set startTime
 * before any tick means anything. pause and resume push timestamps onto two stacks, and adjust
 * later pops them in pairs. saveRecordInfo and resumeRecordInfo round-trip the timing fields
 * through a colon-joined preference string.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SecurityUtil;

import java.util.EmptyStackException;
import java.util.Stack;

public class TimerTextView extends AntiColorTextView {
    private static final String TAG = TimerTextView.class.getSimpleName();
    private static final String COLON = ":";
    private static final int SET_TIMER_TEXT = 1;
    private static final long DURATION_500 = 500;
    private static final long DURATION_200 = 200;
    /**
     * Number of colon-separated fields that saveRecordInfo writes: startTime, pauseTime,
     * pauseTotalDuration and the two stack strings.
     */
    private static final int TIMER_STATE_MAX_LENGTH = 5;
    private static final int INDEX_PAUSE_TOTAL_DURATION = 2;
    private static final int INDEX_START_TIME_STACK = 3;
    private static final int INDEX_STOP_TIME_STACK = 4;
    private static final int STRINT_BUFFER_INIT_LENGTH = 20;
    private static final float SECONDS = 1000f;

    protected String countDownText;
    protected boolean isCountDown;
    protected State state;

    protected long startTime = 0;
    /**
     * Timestamp of the open pause, or 0 when no pause is open; every elapsed-time calculation
     * checks for 0 before subtracting it.
     */
    protected long pauseTime = 0;
    /**
     * Sum of closed pauses in ms; an open pause is subtracted separately through pauseTime.
     */
    protected long pauseTotalDuration = 0;

    protected int maxRecorderDuration = 0;
    protected boolean isFolding = false;

    private long countDownDuration;

    /**
     * Tick period in ms: 500 in the video mode and 200 otherwise, chosen by setUpdateDuration on
     * each start.
     */
    private long updateDuration = DURATION_200;

    /**
     * Whether the next tick should call updateDescription; it is cleared while the view holds
     * accessibility focus and set again on a click or when focus is lost.
     */
    private boolean isNeedDescription = true;

    /**
     * Timestamps of each start and resume, which adjust pairs with the pause timestamps held in
     * stopTimeStack.
     */
    private Stack startTimeStack = new Stack();
    private Stack stopTimeStack = new Stack();
    private final Handler handler = new MainHandler(Looper.getMainLooper());

    protected enum State {
        START, PAUSE, STOP
    }

    private Context cameraContext;

    public TimerTextView(Context context) {
        this(context, null);
    }

    public TimerTextView(Context context, AttributeSet arribute) {
        this(context, arribute, 0);
    }

    public TimerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cameraContext = context;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isNeedDescription = true;
            }
        });
        AccessibilityUtil.removeClickAccessibility(this);
    }

    private class MainHandler extends Handler {
        MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SET_TIMER_TEXT) {
                setRecoderTime();
            }
        }
    }

    /**
     * A count-down rounds to the nearest second, so 2600 ms left shows 3; counting up floors, so
     * 2600 ms elapsed shows 2.
     */
    private int getSecondByMilliSecond(long millisecond) {
        if (isCountDown) {
            return Math.round(millisecond / SECONDS);
        }
        return (int) Math.floor(millisecond / SECONDS);
    }

    private void setRecoderTime() {
        // Example: started 10000 ms ago with 3000 ms of closed pauses and a pause open for 1000
        // ms, this gives 6000 ms.
        long pastTime = SystemClock.elapsedRealtime() - startTime;
        pastTime -= pauseTotalDuration;
        if (pauseTime != 0) {
            pastTime -= (SystemClock.elapsedRealtime() - pauseTime);
        }

        long restTime = countDownDuration - pastTime;
        // A finished count-down stops the timer and hides the view instead of scheduling another
        // tick.
        if (isCountDown && restTime < 0) {
            stop();
            return;
        }
        int seconds = 0;
        Log.debug(TAG, "pastTime = " + pastTime);
        if (state == State.START) {
            // Aligns the next tick to the next multiple of updateDuration in elapsed time: with
            // 200 ms and 1130 ms past, the delay is 70 ms. Only a running timer reschedules, so
            // after pause the loop ends once the current tick has run.
            handler.sendEmptyMessageDelayed(SET_TIMER_TEXT, updateDuration - pastTime % updateDuration);
        }
        if (isCountDown) {
            seconds = getSecondByMilliSecond(restTime);
            setRecorderText(DateUtils.formatElapsedTime(seconds));
        } else if (isFolding) {
            // The folded display rounds instead of flooring and shows the maximum duration beside
            // the time.
            seconds = Math.round(pastTime / SECONDS);
            setRecorderText(DateUtils.formatElapsedTime(seconds), DateUtils.formatElapsedTime(maxRecorderDuration));
        } else {
            seconds = getSecondByMilliSecond(pastTime);
            setRecorderText(DateUtils.formatElapsedTime(seconds));
        }

        updateDescriptionContent();
        if (isAccessibilityFocused() && isNeedDescription) {
            updateDescription();
        }

        // A focused view suppresses repeated descriptions, and losing focus re-arms them. The view
        // is clickable only while suppressed, so a click can re-arm it.
        if (isAccessibilityFocused()) {
            isNeedDescription = false;
        } else {
            isNeedDescription = true;
        }

        setClickable(!isNeedDescription);
    }

    protected void updateDescription() {
    }

    protected void updateDescriptionContent() {
    }

    /**
     * Stores the bare time in countDownText. When folding it wraps the time in the localized
     * record-display pattern with a zero maximum, when a maximum duration is set it uses that
     * maximum, and otherwise it shows the time alone.
     */
    private void setRecorderText(String recTime) {
        countDownText = recTime;
        String text = recTime;
        if (isFolding) {
            text = LocalizeUtil.getLocalizeString(cameraContext.getResources().getString(R.string.description_record_display),
                    countDownText, DateUtils.formatElapsedTime(0));
        } else if (maxRecorderDuration > 0) {
            text = LocalizeUtil.getLocalizeString(cameraContext.getResources().getString(R.string.description_record_display),
                    recTime, DateUtils.formatElapsedTime(maxRecorderDuration));
        }
        Log.info(TAG, "setRecorderText =" + text);
        setText(text);
    }

    private void setRecorderText(String recTime, String maxRecTime) {
        countDownText = recTime;
        String text = LocalizeUtil.getLocalizeString(cameraContext.getResources().getString(R.string.description_record_display),
                recTime, maxRecTime);
        setText(text);
    }

    /**
     * Reads the persisted mode, defaulting to the photo mode class, and picks the slower 500 ms
     * tick only for the video mode class.
     */
    private void setUpdateDuration() {
        String mode = PreferencesUtil.readPersistMode(48, "com.huawei.camera2.mode.photo.PhotoMode");
        updateDuration = "com.huawei.camera2.mode.video.VideoMode".equals(mode) ? DURATION_500 : DURATION_200;
    }

    /**
     * From PAUSE it keeps startTime, folds the open pause into pauseTotalDuration and replaces
     * duration with the elapsed time, so the first text continues from the paused value. From any
     * other state it restarts the clock at now and shows the passed duration.
     */
    private void startInit(long duration) {
        Log.debug(TAG, "startInit " + state);
        setUpdateDuration();
        long curentTime = SystemClock.elapsedRealtime();
        if (state == State.PAUSE) {
            duration = curentTime - startTime;
            duration -= pauseTotalDuration;
            if (pauseTime != 0) {
                duration -= (curentTime - pauseTime);
                pauseTotalDuration += (curentTime - pauseTime);
            }
        } else {
            startTime = curentTime;
            pauseTotalDuration = 0;
        }
        state = State.START;
        pauseTime = 0;
        // Each start pushes a timestamp that adjust may later pair with a pause timestamp.
        startTimeStack.push(curentTime);
        Log.debug(TAG, "start at " + curentTime + " start stack size " + startTimeStack.size());
        setRecorderText(DateUtils.formatElapsedTime(getSecondByMilliSecond(duration)));
        setVisibility(VISIBLE);
        // The first tick fires one full period later; later ticks align themselves in
        // setRecoderTime.
        this.handler.sendEmptyMessageDelayed(SET_TIMER_TEXT, updateDuration);
    }

    /**
     * Pops the latest pause and the latest start timestamp, adds pause minus start to
     * pauseTotalDuration, then redraws the elapsed time. If a stack is empty, the exception is
     * logged and pauseTotalDuration and the text stay unchanged.
     */
    public void adjust() {
        try {
            Log.debug(TAG, "start size " + startTimeStack.size() + " stop stack size " + stopTimeStack.size());
            long adjustTime = ((Long) stopTimeStack.pop()) - ((Long) startTimeStack.pop());
            Log.debug(TAG, "adjustTime is " + adjustTime);
            pauseTotalDuration += adjustTime;
            long pastTime = SystemClock.elapsedRealtime() - startTime;
            pastTime -= pauseTotalDuration;
            if (pauseTime != 0) {
                pastTime -= (SystemClock.elapsedRealtime() - pauseTime);
            }
            String timeLabel = DateUtils.formatElapsedTime(getSecondByMilliSecond(pastTime));
            setRecorderText(timeLabel);
        } catch (EmptyStackException e) {
            Log.error(TAG, "empty stack " + e.getMessage());
        }
    }

    /**
     * The count-down flag is set before startInit so that the first text and every tick round to
     * the nearest second and show the remaining time.
     */
    public void countDown(long duration) {
        isCountDown = true;
        countDownDuration = duration;
        startInit(duration);
    }

    public void pause() {
        // Repeated pause calls keep the first pause timestamp and push only one stop entry.
        if (pauseTime == 0) {
            pauseTime = SystemClock.elapsedRealtime();
            stopTimeStack.push(pauseTime);
            Log.debug(TAG, "pause at " + pauseTime + " stop stack size " + stopTimeStack.size());
        }
        state = State.PAUSE;
    }

    /**
     * Shows the frozen elapsed time when paused and a zero time otherwise, and makes the view
     * visible without starting ticks.
     */
    public void preDisplayTimer() {
        String timeLabel;
        if (state == State.PAUSE) {
            long pastTime = SystemClock.elapsedRealtime() - startTime;
            pastTime = pastTime - pauseTotalDuration;
            if (pauseTime != 0) {
                pastTime -= (SystemClock.elapsedRealtime() - pauseTime);
            }
            timeLabel = DateUtils.formatElapsedTime(getSecondByMilliSecond(pastTime));
        } else {
            timeLabel = DateUtils.formatElapsedTime(0);
        }
        setRecorderText(timeLabel);
        setVisibility(VISIBLE);
    }

    /**
     * Unlike startInit, this neither rereads the mode nor resets startTime, and it ticks at once
     * instead of after a full period.
     */
    public void resume() {
        long curentTime = SystemClock.elapsedRealtime();
        startTimeStack.push(curentTime);
        Log.debug(TAG, "resume at " + curentTime + " start stack size " + startTimeStack.size());

        // Only an open pause is added to the pause total; a timer restored while running has none.
        if (pauseTime != 0) {
            pauseTotalDuration += (curentTime - pauseTime);
        }
        pauseTime = 0;
        state = State.START;
        handler.sendEmptyMessage(SET_TIMER_TEXT);
    }

    /**
     * Restores the saved state as paused. A string without exactly five colon-separated fields
     * returns early and leaves every field as it was.
     */
    public void resumeRecordInfo() {
        Log.debug(TAG, "resumeRecordInfo state is " + state);
        String timerTextViewState = PreferencesUtil.readTimerTextViewState();
        String[] partsState = timerTextViewState.split(COLON);
        if (partsState.length != TIMER_STATE_MAX_LENGTH) {
            return;
        }
        state = State.PAUSE;
        startTime = SecurityUtil.parseLong(partsState[0]);
        pauseTime = SecurityUtil.parseLong(partsState[1]);
        pauseTotalDuration = SecurityUtil.parseLong(partsState[INDEX_PAUSE_TOTAL_DURATION]);
        Log.debug(TAG, "values are " + startTime + " " + pauseTime + " " + pauseTotalDuration);
        PreferencesUtil.constructStackFromString(startTimeStack, partsState[INDEX_START_TIME_STACK]);
        PreferencesUtil.constructStackFromString(stopTimeStack, partsState[INDEX_STOP_TIME_STACK]);
        Log.debug(TAG, "start stack " + startTimeStack.toString() + ", stop stack " + stopTimeStack.toString());

        // Time since saving counts as elapsed unless the saved pauseTime was nonzero, in which
        // case that open pause absorbs it.
        long pastTime = SystemClock.elapsedRealtime() - startTime;
        pastTime = pastTime - pauseTotalDuration;
        if (pauseTime != 0) {
            pastTime = pastTime - (SystemClock.elapsedRealtime() - pauseTime);
        }
        String timeLabel = DateUtils.formatElapsedTime(getSecondByMilliSecond(pastTime));
        setRecorderText(timeLabel);
    }

    /**
     * Joins the three timing fields and both stacks with colons, in the order resumeRecordInfo
     * reads them back.
     */
    public void saveRecordInfo() {
        Log.debug(TAG, "saveRecordInfo state is " + state);
        StringBuffer sb = new StringBuffer(STRINT_BUFFER_INIT_LENGTH);
        sb.append(String.valueOf(startTime));
        sb.append(COLON);
        sb.append(String.valueOf(pauseTime));
        sb.append(COLON);
        sb.append(String.valueOf(pauseTotalDuration));
        sb.append(COLON);
        sb.append(startTimeStack.toString());
        sb.append(COLON);
        sb.append(stopTimeStack.toString());
        Log.debug(TAG, sb.toString());
        PreferencesUtil.writeTimerTextViewState(sb.toString());
    }

    public void setFolding(boolean isFolding) {
        this.isFolding = isFolding;
    }

    public void setMaxRecorderDuration(int maxRecederDuration) {
        this.maxRecorderDuration = maxRecederDuration;
    }

    public void start() {
        isCountDown = false;
        startInit(0);
    }

    public void stop() {
        Log.info(TAG, "TimerText stop");
        // Pending ticks are cancelled first so no queued message redraws the text after the stop.
        // startTime is left as it is, since the next start resets it.
        handler.removeMessages(SET_TIMER_TEXT);
        state = State.STOP;
        pauseTime = 0;
        pauseTotalDuration = 0;
        isFolding = false;
        isCountDown = false;
        setVisibility(GONE);
        startTimeStack.clear();
        stopTimeStack.clear();
        Log.debug(TAG, "stop, clear stack");
    }
}
