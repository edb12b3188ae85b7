/*
 * Keeps the activity's screen awake for one minute (SCREEN_DELAY, 60,000 ms) after resume and
 * after each user interaction while resumed, then lets it sleep; onPause clears the flag at once.
 * Both the flag changes and the delayed clear run through a handler on the activity's main looper.
 */
package com.huawei.qcamera.control;

import android.app.Activity;
import android.os.Handler;
import android.view.WindowManager;

public class QcameraScreenController {
    private static final long SCREEN_DELAY = 1 * 60 * 1000;

    private Activity activity;

    private boolean isPaused = true;

    private Handler mainHandler;

    private Runnable mClearScreenDelayRunnable = new Runnable() {
        @Override
        public void run() {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    };

    public QcameraScreenController(Activity activity) {
        this.activity = activity;
        mainHandler = new Handler(this.activity.getMainLooper());
    }

    private void resetScreenOn() {
        mainHandler.removeCallbacks(mClearScreenDelayRunnable);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void keepScreenOnAwhile() {
        // Removing the pending clear before posting it again restarts the full minute on each call
        // instead of stacking timers.
        mainHandler.removeCallbacks(mClearScreenDelayRunnable);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mainHandler.postDelayed(mClearScreenDelayRunnable, SCREEN_DELAY);
    }

    public void onDestroy() {
        activity = null;
    }

    public void onPause() {
        isPaused = true;
        resetScreenOn();
    }

    public void onResume() {
        isPaused = false;
        keepScreenOnAwhile();
    }

    public void onUserInteraction() {
        if (!isPaused) {
            keepScreenOnAwhile();
        }
    }
}
