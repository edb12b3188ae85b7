package com.huawei.camera2.modebase;

import app.camera.halffold.LogUtil;

import com.huawei.camera2.utils.Log;

/**
 * Used to record the remaining time when the video is paused.
 */
public class ResumePauseTimer {
    private static final String TAG = ResumePauseTimer.class.getSimpleName();
    private long duration;
    private long startTime;
    private long totalTime;

    /**
     * Get reminder time is milli second.
     *
     * @return reminder time
     */
    public long getReminderTime() {
        // Clamped at zero, so an overrun never gives a negative delay; e.g. total 10250 with 4000
        // used leaves 6250.
        long reminder = totalTime > duration ? totalTime - duration : 0;
        Log.debug(TAG, "getReminderTime totalTime=" + totalTime + ", duration=" + duration + ", reminder=" + reminder);
        return reminder;
    }

    /**
     * Adds the time since start or the last resume; pausing twice without a resume counts that
     * span twice.
     */
    public void pause() {
        long current = System.currentTimeMillis();
        long elapsed = current - startTime;
        duration += elapsed;
        Log.debug(TAG, "pause duration=" + duration + ", current=" + current);
    }

    public void resume() {
        startTime = System.currentTimeMillis();
        LogUtil.appendLong(new StringBuilder("resume startTime="), startTime, TAG);
    }

    /**
     * Start timer.
     *
     * @param timeMillis the time remains about to stop.
     */
    public void start(long timeMillis) {
        this.totalTime = timeMillis;
        // Clears the elapsed time left over from an earlier session.
        this.duration = 0;
        startTime = System.currentTimeMillis();
        LogUtil.appendLong(new StringBuilder("start totalTime=").append(timeMillis).append(", startTime="),
                startTime, TAG);
    }
}
