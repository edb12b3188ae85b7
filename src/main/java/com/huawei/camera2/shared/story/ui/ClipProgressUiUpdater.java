/*
 * Counts down a clip's remaining time on a ClipsTimeAxis. start() ends any running animator, then
 * runs a linear 0-to-1 animation lasting the clip length, with a short start delay. Each frame
 * writes the time left as text on the selected clip. The shared animator field is created, ended
 * and cleared only inside runnables handed to the main thread.
 */
package com.huawei.camera2.shared.story.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;

import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.StringUtil;

/**
 * Clip Progress UI Updater
 */
public class ClipProgressUiUpdater {
    private static final String TAG = ClipProgressUiUpdater.class.getSimpleName();

    private ValueAnimator valueAnimator;

    // delay before the progress animation starts
    private static final long REAL_RECORD_START_DELAY = 100L;

    /**
     * Set timer text
     */
    public void setTimerText(ClipsTimeAxis timerAxis, long milliSeconds) {
        if (timerAxis == null) {
            return;
        }
        Context context = timerAxis.getView().getContext();
        String timerText = StringUtil.getMilliSecondsString(context, milliSeconds);
        // The text is formatted on the calling thread; only the view update goes to the main
        // thread, and it targets whichever clip is selected when it runs.
        HandlerThreadUtil.runOnMainThread(true, () -> timerAxis.setClipTimerText(timerAxis.getSelectedIndex(), timerText));
    }

    /**
     * Start progressing
     */
    public void start(ClipsTimeAxis timerAxis, final long timeMillis) {
        stop();
        if (timerAxis == null) {
            Log.warn(TAG, Log.Domain.GUI, "timerAxis is null, progress animation was ignored.");
            return;
        }
        HandlerThreadUtil.runOnMainThread(true, () -> {
            valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            valueAnimator.addUpdateListener(animation -> {
                // On the final frame the label is cleared rather than left showing a near-zero
                // time.
                if (MathUtil.floatEqual(animation.getAnimatedFraction(), 1.0f)) {
                    timerAxis.setClipTimerText(timerAxis.getSelectedIndex(), null);
                } else {
                    // Time left = (1 - fraction) * total; e.g. timeMillis 3000 at fraction 0.25
                    // gives 2250 ms.
                    float offsetTime = (1.0f - animation.getAnimatedFraction()) * timeMillis;
                    setTimerText(timerAxis, (long) offsetTime);
                }
            });
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.setDuration(timeMillis);
            valueAnimator.setStartDelay(REAL_RECORD_START_DELAY);
            valueAnimator.start();
        });
    }

    /**
     * Stop progressing
     */
    public void stop() {
        HandlerThreadUtil.runOnMainThread(true, () -> {
            if (valueAnimator != null) {
                valueAnimator.end();
                valueAnimator = null;
            }
        });
    }
}
