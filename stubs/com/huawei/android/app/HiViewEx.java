/*
 * Stand-in for com.huawei.android.app.HiViewEx, the phone platform's event-report service (HiView).
 */
package com.huawei.android.app;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Reports events. This platform has no event-report service: an event is written to the log only.
 */
public final class HiViewEx {
    private static final String TAG = "HiViewEx";

    private HiViewEx() {
    }

    /**
     * Builds an event with text content.
     *
     * @param eventId the event id
     * @param context the context
     * @param content the content
     * @return the event
     */
    public static HiEventEx byContent(int eventId, Context context, String content) {
        return new HiEventEx(eventId).setContent(content);
    }

    /**
     * Builds an event with JSON content.
     *
     * @param eventId the event id
     * @param json the content
     * @return the event
     */
    public static HiEventEx byJson(int eventId, String json) {
        return new HiEventEx(eventId).setContent(json);
    }

    /**
     * Builds an event with JSON content.
     *
     * @param eventId the event id
     * @param json the content, may be null
     * @return the event
     */
    public static HiEventEx byJson(int eventId, JSONObject json) {
        return byJson(eventId, json == null ? null : json.toString());
    }

    /**
     * Reports an event (to the log, as there is no report service).
     *
     * @param event the event
     */
    public static void report(HiEventEx event) {
        if (event != null) {
            Log.i(TAG, "event " + event.getEventId() + ": " + event.getContent());
        }
    }
}
