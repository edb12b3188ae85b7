package com.huawei.camera2.radarservice;

import android.content.Context;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.radar.CameraBusinessMonitor;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the camera's business (radar) events off the caller's thread: each event is handed, in the
 * order sent, to {@link CameraBusinessMonitor#reportEvent} on one worker thread.
 */
public final class CameraBusinessMonitorService {
    private static final String TAG = "CameraBusinessMonitorService";

    /**
     * A single thread sends events one at a time in the order queued. Nothing in this class shuts
     * it down.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private CameraBusinessMonitorService() {
    }

    /**
     * Queues one event for sending.
     *
     * @param context the application's context
     * @param eventMap the event's parameters
     * @param eventId the event's id
     */
    public static <K, V> void sendEvent(Context context, HashMap<K, V> eventMap, int eventId) {
        Log.debug(TAG, "sendEvent eventId=" + eventId);
        // The caller's map is captured as is, not copied, so changes to it made before the task
        // runs show in the sent event.
        EXECUTOR.execute(() -> CameraBusinessMonitor.reportEvent(eventMap, eventId));
    }
}
