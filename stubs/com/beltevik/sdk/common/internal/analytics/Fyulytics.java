/*
 * Stand-in for com.beltevik.sdk.common.internal.analytics.Fyulytics, part of the 3D capture SDK that no registry
 * serves: the SDK's usage analytics.
 */
package com.beltevik.sdk.common.internal.analytics;

import com.beltevik.sdk.common.DLog;

/**
 * The SDK's usage analytics. No analytics service is contacted from this build: events are only
 * written to the log.
 */
public final class Fyulytics {
    private static final String TAG = "Fyulytics";
    private static final Fyulytics INSTANCE = new Fyulytics();

    private Fyulytics() {
    }

    /**
     * Gets the shared instance.
     *
     * @return the instance
     */
    public static Fyulytics sharedInstance() {
        return INSTANCE;
    }

    /**
     * Records an event.
     *
     * @param event the event
     */
    public void recordEvent(StyleTransferEvent event) {
        DLog.d(TAG, "recordEvent " + event);
    }
}
