package com.huawei.camera2.controller;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.camera2.utils.Log;

/**
 * Service that BootReceiver starts after boot so that the camera process is already running
 * when the camera is first opened; it does no work of its own and offers no binding.
 */
public class BootDaemonService extends Service {
    private static final String TAG = "BootDaemonService";

    /**
     * Logs the start; the service is not restarted by the system if the process is killed.
     *
     * @param intent the start intent
     * @param flags start flags
     * @param startId the start id
     * @return START_NOT_STICKY
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.debug(TAG, "onStartCommand");
        // Not sticky: if the system kills the process, the service is not started again, so the
        // process stays warm only until then.
        return START_NOT_STICKY;
    }

    /**
     * The service offers no binding.
     *
     * @param intent the bind intent
     * @return null
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Binding gets no binder; the service is only meant to be started.
        return null;
    }
}
