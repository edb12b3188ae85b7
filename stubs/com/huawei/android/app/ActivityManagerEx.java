/*
 * Stand-in for com.huawei.android.app.ActivityManagerEx, the phone platform's activity manager extension.
 */
package com.huawei.android.app;

import android.app.ActivityManager;
import android.content.res.Configuration;
import android.os.RemoteException;
import android.content.res.Resources;

/**
 * Activity manager queries, answered by the platform.
 */
public final class ActivityManagerEx {
    private ActivityManagerEx() {
    }

    /**
     * Returns the id of the user in the foreground.
     *
     * @return the user id
     */
    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }

    /**
     * Returns the system's current configuration.
     *
     * @return a copy of the configuration
     */
    public static Configuration getConfiguration() throws RemoteException {
        return new Configuration(Resources.getSystem().getConfiguration());
    }
}
