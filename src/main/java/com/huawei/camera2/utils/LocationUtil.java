/*
 * Turns device location on by writing a new Settings.Secure location mode, then broadcasts the old
 * and new modes to receivers holding WRITE_SECURE_SETTINGS. The target mode depends on whether
 * network location is configured. An active super-privacy state is flagged through
 * SuperPrivacyUtil after a successful write.
 */
package com.huawei.camera2.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import app.shortcut.SuperPrivacyUtil;

public class LocationUtil {
    public static final String MODE_CHANGING_ACTION = "com.android.settings.location.MODE_CHANGING";
    public static final String CURRENT_MODE_KEY = "CURRENT_MODE";
    public static final String NEW_MODE_KEY = "NEW_MODE";
    public static final int LOCATION_MODE_OFF = 0;
    public static final int LOCATION_MODE_SENSORS_ONLY = 1;
    public static final int LOCATION_MODE_BATTERY_SAVING = 2;
    public static final int LOCATION_MODE_HIGH_ACCURACY = 3;
    private static final String TAG = LocationUtil.class.getSimpleName();

    private LocationUtil() {
    }

    /**
     * open location access
     * */
    public static void openLocationAccess(Context context) {
        if (context == null) {
            return;
        }
        ContentResolver cr = context.getContentResolver();
        int current = 0;

        try {
            current = Settings.Secure.getInt(cr, Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            Log.error(TAG, "Settings not found exception");
            // If the current mode cannot be read, nothing is written or broadcast.
            return;
        }

        int newMode;
        if (CustomConfigurationUtilHelper.isNetworkLocation()) {
            // 3 when network location is configured, else 1 for sensors only.
            newMode = LOCATION_MODE_HIGH_ACCURACY;
        } else {
            newMode = LOCATION_MODE_SENSORS_ONLY;
        }

        if (cr != null) {
            try {
                Settings.Secure.putInt(cr, Settings.Secure.LOCATION_MODE, newMode);
                if(SuperPrivacyUtil.isSuperPrivacyInEffect()){
                    SuperPrivacyUtil.setNeedDisableAndShowDialog(true);
                }
            } catch (SecurityException e) {
                // A refused write is only logged; the broadcast below is still sent with the
                // intended mode.
                Log.error(TAG, "LocationManager openLocationAccess SecurityException e=" + e);
            }
        }

        Intent intent = new Intent(MODE_CHANGING_ACTION);
        intent.putExtra(CURRENT_MODE_KEY, current);
        intent.putExtra(NEW_MODE_KEY, newMode);
        try {
            // The permission argument limits delivery to receivers that hold it.
            context.sendBroadcast(intent, Manifest.permission.WRITE_SECURE_SETTINGS);
        } catch (SecurityException e) {
            Log.warn(TAG,"LocationManager sendBroadcast failed!");
        }
    }
}
