/*
 * Keeps the system UI hidden while the camera activity starts through the rapid path, and restores
 * it once the camera is ready to show. startingFromRapid and showOnFocus are set together from
 * Util.isStartingFromRapid at construction and on each new intent. showOnFocus lets window focus
 * alone restore the UI, and onFrameDrawn sets it and restores the UI if the window already has
 * focus. restoreSystemUi shows the UI and clears startingFromRapid.
 */
package com.huawei.camera.controller;

import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;

public final class RapidStartController {
    public static final int DEFAULT_FLAG;
    private CameraActivity activity;
    /**
     * Main-looper handler used only for the delayed reset in onPause; onResume clears its whole
     * queue.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean showOnFocus = true;
    private boolean startingFromRapid = false;
    private boolean windowFocused = false;

    final void onFrameDrawn() {
        showOnFocus = true;
        // Without focus nothing else happens here. The restore then waits for
        // onWindowFocusChanged, which acts because showOnFocus is now true.
        if (windowFocused) {
            Log.info("B0", "FLOW OnFrameDrawnListener");
            Util.setCameraShow(true);
            // Posts the restore through runOnUiThread so it runs on the UI thread, whichever
            // thread calls onFrameDrawn.
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    RapidStartController.this.restoreSystemUi();
                }
            });
        }
    }

    final void onNewIntent() {
        Log.verbose("B0", "FLOW onNewIntent");
        startingFromRapid = Util.isStartingFromRapid();
        showOnFocus = !startingFromRapid;
        if (startingFromRapid) {
            ActivityUtil.showSystemUi(activity, false);
        } else {
            restoreSystemUi();
        }
        Util.setCameraShow(true);
    }

    final void onPause() {
        Log.verbose("B0", "FLOW onPause");
        // Clear the rapid-start state shortly after pausing unless resumed in the meantime
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // If 2000 ms pass with no onResume in between, the next resume shows the system UI
                // again.
                RapidStartController.this.startingFromRapid = false;
            }
        }, 2000);
    }

    final void onResume() {
        Log.verbose("B0", "FLOW onResume");
        // After a rapid start the system UI stays hidden on resume; otherwise it is shown.
        if (!startingFromRapid) {
            ActivityUtil.showSystemUi(activity, true);
        }
        // Cancels the pending reset from onPause. For example, a resume 500 ms after pausing keeps
        // startingFromRapid as it was.
        handler.removeCallbacksAndMessages(null);
    }

    final void onWindowFocusChanged(boolean hasFocus) {
        BooleanLogHelper.log("FLOW onWindowFocusChanged:", hasFocus, "B0");
        windowFocused = hasFocus;
        // Focus alone restores the UI only when showOnFocus is set, which is the case for a
        // non-rapid start or after a frame has been drawn.
        if (hasFocus && showOnFocus) {
            Util.setCameraShow(true);
            restoreSystemUi();
        }
    }

    static {
        DEFAULT_FLAG = 0;
    }

    RapidStartController(CameraActivity cameraActivity) {
        activity = cameraActivity;
        startingFromRapid = Util.isStartingFromRapid();
        showOnFocus = !startingFromRapid;
        if (startingFromRapid) {
            new IntentFilter().addAction("com.huawei.intent.ADDIMAGE");
            ActivityUtil.showSystemUi(cameraActivity, false);
            // A process-wide default handler for uncaught exceptions is installed only on the
            // rapid path.
            Thread.setDefaultUncaughtExceptionHandler(new RapidStartExceptionHandler());
        }
    }

    final void restoreSystemUi() {
        ActivityUtil.showSystemUi(activity, true);
        startingFromRapid = false;
    }
}
