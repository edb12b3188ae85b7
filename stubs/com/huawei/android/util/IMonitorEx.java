/*
 * Stand-in for com.huawei.android.util.IMonitorEx, the phone platform's fault-monitor event service.
 */
package com.huawei.android.util;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends monitor events: an event stream collects parameters and is then sent. This platform has no monitor service:
 * a sent event is written to the log.
 */
public final class IMonitorEx {
    private static final String TAG = "IMonitorEx";

    private IMonitorEx() {
    }

    /**
     * Opens the stream of an event.
     *
     * @param eventId the event id
     * @return the stream
     */
    public static EventStreamEx openEventStream(int eventId) {
        return new EventStreamEx(eventId);
    }

    /**
     * Sends an event.
     *
     * @param stream the event's stream
     * @return true when sent (to the log)
     */
    public static boolean sendEvent(EventStreamEx stream) {
        if (stream == null) {
            return false;
        }
        Log.i(TAG, "event " + stream.eventId + " " + stream.params);
        return true;
    }

    /**
     * Closes an event's stream.
     *
     * @param stream the stream
     */
    public static void closeEventStream(EventStreamEx stream) {
        if (stream != null) {
            stream.params.clear();
        }
    }

    /**
     * The parameters of one event.
     */
    public static final class EventStreamEx {
        private final int eventId;

        private final Map<String, Object> params = new LinkedHashMap<>();

        private EventStreamEx(int eventId) {
            this.eventId = eventId;
        }

        /**
         * Sets a parameter by name.
         *
         * @param stream the stream (this one)
         * @param name the name
         * @param value the value
         * @return the stream
         */
        public EventStreamEx setParam(EventStreamEx stream, String name, Object value) {
            stream.params.put(name, value);
            return stream;
        }

        /**
         * Sets a parameter by number.
         *
         * @param stream the stream (this one)
         * @param id the parameter number
         * @param value the value
         * @return the stream
         */
        public EventStreamEx setParam(EventStreamEx stream, short id, String value) {
            stream.params.put(String.valueOf(id), value);
            return stream;
        }
    }
}
