package com.huawei.camera.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;

/**
 * Posted when the screen turns off while the secure camera runs: the camera over the lock screen
 * closes, as it does when the home key is pressed.
 */
public final class ScreenOffFinisher implements Runnable {
    private static final String TAG = "ScreenOffFinisher";

    private final BroadcastReceiver receiver;
    private final Context context;

    /**
     * Creates the task.
     *
     * @param receiver the screen-off receiver that got the broadcast
     * @param context the context the broadcast came to: the camera activity
     */
    public ScreenOffFinisher(BroadcastReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        // The receiver only appears in the log; this task never calls it.
        Log.info(TAG, "screen off, " + receiver + " finishes the secure camera");
        // Only an activity context can be finished. For any other context the task logs and does
        // nothing else.
        if (context instanceof Activity) {
            SecurityUtil.safeFinishActivity((Activity) context);
        }
    }
}
