/*
 * Arms a wakeup alarm when the activity pauses and disarms it when the activity resumes, so about
 * fifteen minutes in the background delivers a private broadcast to the inner receiver. onPause
 * fetches the AlarmManager once, registers the receiver and sets the alarm. onResume cancels the
 * alarm and unregisters the receiver. onDestroy does the same and then drops the activity and the
 * PendingIntent, so no other method may be called after it. When the alarm fires, the receiver
 * reports the time spent in the persisted mode and then, on the UI thread, calls the preferences
 * restore step.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;

public class TimeoutController {
    private static final String TAG = "TimeoutController";
    /**
     * Subtracted from the hold time so the alarm fires half a second early: 900000 - 500 = 899500
     * ms after the pause.
     */
    private static final long TIMEOUT_OFFSET_MS = 500;
    private static final String TIMEOUT_ACTION = "com.huawei.camera.TIMEOUT_ACTION";
    private Activity activity;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private TimeoutController.TimeoutReceiver timeoutReceiver = new TimeoutReceiver();
    private boolean isTimeoutReceiverRegistered = false;

    public TimeoutController(Activity activity) {
        this.activity = activity;
        Intent timeoutIntent = new Intent(TIMEOUT_ACTION);
        // The explicit package limits who receives the broadcast, and the permission passed at
        // registration limits who may send it.
        timeoutIntent.setPackage("com.huawei.camera");
        pendingIntent = PendingIntent.getBroadcast(activity, 0, timeoutIntent, 0);
    }

    public void onDestroy() {
        if (null != alarmManager) {
            alarmManager.cancel(pendingIntent);
        }
        if (isTimeoutReceiverRegistered) {
            ActivityUtil.unregisterReceiver(activity, timeoutReceiver);
            isTimeoutReceiverRegistered = false;
        }
        pendingIntent = null;
        activity = null;
    }

    public void onPause() {
        if (null == alarmManager) {
            Object object = activity.getSystemService(Context.ALARM_SERVICE);
            if (object instanceof AlarmManager) {
                alarmManager = (AlarmManager) object;
            }
        }
        Log.debug(TAG, "startTimeoutDetect");
        IntentFilter filter = new IntentFilter();
        filter.addAction(TIMEOUT_ACTION); // Action of timeout
        ActivityUtil.registerReceiver(activity, timeoutReceiver, filter, "com.huawei.camera.permission.PRIVATE", null);
        // Tracks registration so that onResume and onDestroy unregister only a receiver that was
        // actually registered.
        isTimeoutReceiverRegistered = true;
        long holdTimes = 15 * 60 * 1000; // 15min
        if (null != alarmManager) {
            // Elapsed realtime keeps counting during sleep, and the wakeup type wakes the device,
            // so the timeout holds even with the screen off.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (holdTimes - TIMEOUT_OFFSET_MS), pendingIntent);
        }
    }

    public void onResume() {
        if (null != alarmManager) {
            Log.debug(TAG, "stopTimeoutDetect");
            alarmManager.cancel(pendingIntent);
            if (isTimeoutReceiverRegistered) {
                ActivityUtil.unregisterReceiver(activity, timeoutReceiver);
                isTimeoutReceiverRegistered = false;
            }
        }
    }

    private class TimeoutReceiver extends BroadcastReceiver {
        private TimeoutReceiver() {  }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.debug(TAG, "Timeout, onReceive");
            int cameraEntryType = ActivityUtil.getCameraEntryType(activity);
            String cameraId = PreferencesUtil.readPersistCameraId(cameraEntryType, HwCameraAdapterWrap.getCameraAbility().getDefaultCameraId());
            // The start time is rebuilt as now minus the full fifteen minutes rather than taken
            // from the pause, so the reported span ignores the 500 ms offset.
            long startTime = System.currentTimeMillis() - (15 * 60 * 1000);
            ReporterWrap.reportTimeInModes(
                    PreferencesUtil.readPersistMode(cameraEntryType, HwCameraAdapterWrap.getCameraAbility().isBackFacingCamera(cameraId) ? "com.huawei.camera2.mode.photo.PhotoMode" : "com.huawei.camera2.mode.beauty.BeautyMode"),
                    startTime,
                    "Time_out_exit",
                    SecurityUtil.parseInt(cameraId));
            activity.runOnUiThread(() -> PreferencesUtil.restoreOnAwhileIfNeeded(activity));
        }
    }
}
