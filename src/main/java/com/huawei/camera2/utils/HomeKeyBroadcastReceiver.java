package com.huawei.camera2.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the home and recent apps keys: they come as the broadcast that closes the system dialogs, told apart by
 * its reason.
 */
public class HomeKeyBroadcastReceiver extends BroadcastReceiver {
    /**
     * The home key.
     */
    public static final int REASON_HOME_KEY = 0;

    /**
     * The recent apps key.
     */
    public static final int REASON_RECENT_APPS = 1;

    private static final String TAG = "HomeKeyBroadcastReceiver";

    private static final String EXTRA_REASON = "reason";

    private static final String SYSTEM_HOME_KEY = "homekey";

    private static final String SYSTEM_RECENT_APPS = "recentapps";

    private final HomeKeyCallback callback;

    /**
     * Told when the home or the recent apps key is pressed.
     */
    public interface HomeKeyCallback {
        /**
         * A key was pressed.
         *
         * @param reason {@link #REASON_HOME_KEY} or {@link #REASON_RECENT_APPS}
         */
        void notifyKeyDown(int reason);
    }

    /**
     * Creates a receiver that only logs the keys.
     */
    public HomeKeyBroadcastReceiver() {
        this(null);
    }

    /**
     * Creates a receiver that tells a callback.
     *
     * @param callback the callback
     */
    public HomeKeyBroadcastReceiver(HomeKeyCallback callback) {
        // A null callback is allowed; keys are then only logged.
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action is ignored.
        if (intent == null || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        String reason = intent.getStringExtra(EXTRA_REASON);
        int keyReason;
        // The reason extra tells the keys apart; a missing or other reason ends here, with no log
        // and no callback.
        if (SYSTEM_HOME_KEY.equals(reason)) {
            keyReason = REASON_HOME_KEY;
        } else if (SYSTEM_RECENT_APPS.equals(reason)) {
            keyReason = REASON_RECENT_APPS;
        } else {
            return;
        }
        // Logged before the callback, so the key shows even when the callback throws.
        Log.debug(TAG, "key down, reason " + reason);
        if (callback != null) {
            callback.notifyKeyDown(keyReason);
        }
    }
}
