/*
 * Manages the camera activity's system UI around a rapid-capture launch. When the global rapid
 * flag is set, system UI stays hidden until both window focus and the first drawn frame have
 * arrived, and whichever comes second restores it and marks the camera shown. Lifecycle calls must
 * be forwarded; a pause arms a delayed reset of the rapid state that a resume within two seconds
 * cancels.
 */
package com.huawei.camera.controller;

import shared.log.util.helper.LogHelper;

import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;

/**
 * Tracks whether the camera was started by rapid capture and restores the system UI afterwards.
 */
public class RapidCaptureController {
    private static final String TAG = RapidCaptureController.class.getSimpleName();
    private static final long RESET_START_FROM_RAPID_DELAY_MS = 2000L;
    /**
     * False only while a rapid launch waits for its first frame; onWindowFocusChanged checks it
     * before restoring system UI.
     */
    private boolean isScreenNailReadyToDraw = true;
    private boolean isStartFromRapid = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    private CameraActivity activity;
    private boolean isWindowFocused = false;

    RapidCaptureController(CameraActivity activity) {
        this.activity = activity;
        checkStartFromRapid();
        if (isStartFromRapid) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.huawei.intent.ADDIMAGE");
            ActivityUtil.showSystemUi(this.activity, false);
            // During a rapid start, an uncaught exception on any thread clears the global rapid
            // flag and kills the process.
            catchUnExpectedExceptions();
        }
    }

    private void catchUnExpectedExceptions() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.error(TAG, "catch exception when rapid start, " + e);
                Util.setStartingFromRapid(false);
                Process.killProcess(Process.myPid());
            }
        });
    }

    private void checkStartFromRapid() {
        isStartFromRapid = Util.isStartingFromRapid();
        isScreenNailReadyToDraw = !isStartFromRapid;
    }

    void onFirstFrameDraw() {
        isScreenNailReadyToDraw = true;
        // If focus has not arrived yet, onWindowFocusChanged does the restore later, because this
        // method has already set the frame flag.
        if (isWindowFocused) {
            Log.info(TAG, "FLOW OnFrameDrawnListener");
            Util.setCameraShow(true);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeStartFromRapid();
                }
            });
        }
    }

    void onNewIntent() {
        Log.verbose(TAG, "FLOW onNewIntent");
        // A new intent re-reads the flag: a rapid launch hides system UI again, and any other
        // launch restores it.
        checkStartFromRapid();
        if (isStartFromRapid) {
            ActivityUtil.showSystemUi(activity, false);
        } else {
            removeStartFromRapid();
        }
        Util.setCameraShow(true);
    }

    void onPause() {
        Log.verbose(TAG, "FLOW onPause");
        // If no resume cancels it within 2000 ms, the rapid state is dropped.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isStartFromRapid = false;
            }
        }, RESET_START_FROM_RAPID_DELAY_MS);
    }

    void onResume() {
        Log.verbose(TAG, "FLOW onResume");
        if (!isStartFromRapid) {
            ActivityUtil.showSystemUi(activity, true);
        }
        // Removes every pending callback on this handler, including the delayed reset posted by
        // onPause.
        handler.removeCallbacksAndMessages(null);
    }

    void onWindowFocusChanged(boolean hasFocus) {
        LogHelper.logWithFlag("FLOW onWindowFocusChanged:", hasFocus, TAG);
        isWindowFocused = hasFocus;
        if (!hasFocus) {
            return;
        }
        // Waits for onFirstFrameDraw when a rapid launch has not drawn its first frame.
        if (!isScreenNailReadyToDraw) {
            return;
        }
        Util.setCameraShow(true);
        removeStartFromRapid();
    }

    void removeStartFromRapid() {
        ActivityUtil.showSystemUi(activity, true);
        isStartFromRapid = false;
    }
}
