/*
 * Keeps the udid of the last connected watch in one static field, written by setLastWatchUdId and
 * read by getLastWatchUdId. It asks WatchConnectServiceManager whether a given udid is stored as
 * allowed, and holds no other state.
 */
package androidx.constraintlayout.widget;

import android.content.Context;

import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;

/**
 * Static helpers of the watch connection: they keep the udid of the watch that connected last and tell whether a
 * watch is one the user already allowed.
 */
public final class WatchUdIdStore {
    /**
     * volatile makes a udid written on one thread visible to readers on other threads. The field
     * starts null, and nothing here clears it once set.
     */
    private static volatile String watchUdId;

    private WatchUdIdStore() {
    }

    /**
     * Returns the udid of the watch that connected last.
     *
     * @return the udid, null before a watch connected
     */
    public static String getLastWatchUdId() {
        return watchUdId;
    }

    /**
     * Tells whether the watch is stored as allowed.
     *
     * @param context the application context
     * @param udId the watch's udid
     * @return true when the watch's udid is stored
     */
    public static boolean isAllowedWatch(Context context, String udId) {
        return WatchConnectServiceManager.getInstance().isContainUdId(context, udId);
    }

    /**
     * Records the udid of the watch that connects.
     *
     * @param udId the watch's udid
     */
    public static void setLastWatchUdId(String udId) {
        watchUdId = udId;
    }
}
