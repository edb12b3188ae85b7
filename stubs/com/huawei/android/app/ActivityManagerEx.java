/*
 * Stand-in for com.huawei.android.app.ActivityManagerEx, the phone platform's activity manager extension.
 */
package com.huawei.android.app;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.Intent;
import android.provider.Settings;
import android.content.res.Configuration;
import android.os.RemoteException;
import android.content.res.Resources;

/**
 * Activity manager queries, answered by the platform; its coordination mode shows an app's activity on the folding
 * phone's other screen and tells the global setting {@code coordination_create_mode} (4 while coordinating, 0 after).
 */
public final class ActivityManagerEx {
    private static final String COORDINATION_MODE = "coordination_create_mode";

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

    /**
     * Enters coordination mode: starts the intent's activity (on the other screen) as a task of its own.
     *
     * @param intent the activity to show
     * @return true when it was started
     */
    public static boolean enterCoordinationMode(Intent intent) {
        ActivityThread.currentApplication().startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return Settings.Global.putInt(ActivityThread.currentApplication().getContentResolver(), COORDINATION_MODE, 4);
    }

    /**
     * Leaves coordination mode.
     *
     * @param isExitByApp unused by this platform
     * @return true when left
     */
    public static boolean exitCoordinationMode(boolean isExitByApp) {
        return Settings.Global.putInt(ActivityThread.currentApplication().getContentResolver(), COORDINATION_MODE, 0);
    }
}
