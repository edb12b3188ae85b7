/*
 * Reacts to the boot-completed broadcast by starting BootDaemonService, but only when the
 * configuration flag allows starting the camera process on boot. Null inputs and any other action
 * are logged or ignored.
 */
package com.huawei.camera2.controller;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;

/**
 * Monitor self-startup
 */
public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = BootReceiver.class.getSimpleName();
    /**
     * Read once when the class loads, so a configuration change only takes effect in a new
     * process.
     */
    private static final boolean IS_START_CAMERA_PROCESS_ON_BOOT = CustomConfigurationUtil.isStartCameraProcessOnBoot();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.error(TAG, "onReceive: context=" + context + ", intent=" + intent);
            return;
        }
        String action = intent.getAction();
        if (!Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            return;
        }
        Log.debug(TAG, "onReceive boot completed");

        if (!IS_START_CAMERA_PROCESS_ON_BOOT) {
            return;
        }

        Intent daemonServiceIntent = new Intent(context, BootDaemonService.class);
        Log.debug(TAG, "start BootDaemonService");
        try {
            context.startService(daemonServiceIntent);
        } catch (ActivityNotFoundException e) {
            Log.error(TAG, CameraUtil.getExceptionMessage(e));
        }
    }
}
