/*
 * Stand-in for com.huawei.android.iaware.IAwareSdkEx, the phone platform's resource-awareness service (thermal and
 * load reports).
 */
package com.huawei.android.iaware;

import android.os.IBinder;
import android.util.Log;

/**
 * Registers callbacks with the platform's awareness service and reports data to it. This platform has no such
 * service: registrations are refused and reports are logged.
 */
public final class IAwareSdkEx {
    private static final String TAG = "IAwareSdkEx";

    private IAwareSdkEx() {
    }

    /**
     * Registers a callback for a resource type.
     *
     * @param resourceType the resource type
     * @param packageName the app
     * @param callback the callback binder
     * @return false: no awareness service on this platform
     */
    public static boolean registerCallback(int resourceType, String packageName, IBinder callback) {
        Log.i(TAG, "no awareness service: registerCallback " + resourceType);
        return false;
    }

    /**
     * Reports data of a resource type.
     *
     * @param resourceType the resource type
     * @param data the data
     */
    public static void reportData(int resourceType, String data) {
        Log.d(TAG, "reportData " + resourceType + ": " + data);
    }
}
