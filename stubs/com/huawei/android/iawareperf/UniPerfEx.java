/*
 * Stand-in for com.huawei.android.iawareperf.UniPerfEx, the phone platform's performance-boost service.
 */
package com.huawei.android.iawareperf;

import android.util.Log;

/**
 * Asks the platform for a performance boost on an event. This platform has no boost service: requests are logged
 * and refused.
 */
public final class UniPerfEx {
    private static final String TAG = "UniPerfEx";

    private static final int RESULT_NOT_SUPPORTED = -1;

    private static final UniPerfEx INSTANCE = new UniPerfEx();

    private UniPerfEx() {
    }

    /**
     * Returns the service client.
     *
     * @return the client
     */
    public static UniPerfEx getInstance() {
        return INSTANCE;
    }

    /**
     * Asks for the boost of an event.
     *
     * @param eventId the event
     * @param payload the event's details
     * @param extra more details
     * @return -1: not supported on this platform
     */
    public int uniPerfEvent(int eventId, String payload, int[] extra) {
        Log.d(TAG, "no boost service for event " + eventId);
        return RESULT_NOT_SUPPORTED;
    }
}
