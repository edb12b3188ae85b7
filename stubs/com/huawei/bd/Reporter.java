/*
 * Stand-in for com.huawei.bd.Reporter, the phone platform's usage-statistics (big data) reporter.
 */
package com.huawei.bd;

import android.content.Context;
import android.util.Log;

/**
 * Reports usage events. This platform has no statistics service: events are written to the log and reported as not
 * sent. The app calls the event-only report {@code c} and the event-with-message report {@code e}.
 */
public final class Reporter {
    private static final String TAG = "Reporter";

    private Reporter() {
    }

    /**
     * Reports an event.
     *
     * @param context the context
     * @param eventId the event
     * @return false: nothing is sent on this platform
     */
    public static boolean c(Context context, int eventId) {
        Log.d(TAG, "event " + eventId);
        return false;
    }

    /**
     * Reports an event with a message.
     *
     * @param context the context
     * @param eventId the event
     * @param message the message
     * @return false: nothing is sent on this platform
     */
    public static boolean e(Context context, int eventId, String message) {
        Log.d(TAG, "event " + eventId + ": " + message);
        return false;
    }

    /**
     * Reports an event with a message and a priority.
     *
     * @param context the context
     * @param eventId the event
     * @param message the message
     * @param priority the report priority
     * @return false: nothing is sent on this platform
     */
    public static boolean e(Context context, int eventId, String message, int priority) {
        return e(context, eventId, message);
    }
}
