/*
 * Tells the camera app whether the battery recovered between runs. Each start broadcasts a stored
 * "charged" flag under a private permission, clears the flag, and watches battery-change events.
 * Once the battery level rises past the threshold, the flag is stored as true and the service
 * unregisters and stops itself. The next start then reports that recovery.
 */
package com.huawei.camera2.controller;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;

public class BatteryDetectService extends Service {
    private static final String TAG = "BatteryDetectService";

    /**
     * Guards against registering the receiver twice when onStartCommand runs again while the
     * service lives; stopItself resets it.
     */
    private boolean hasRegister = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void stopItself() {
        Log.d(TAG, "stopItself");
        // Unregisters on the application context because that is where onStartCommand registered
        // the receiver.
        getApplicationContext().unregisterReceiver(batteryInfoReceiver);
        hasRegister = false;
        stopSelf();
    }

    private void setRecoveredTag(boolean hasCharged) {
        SharedPreferences sf = getSharedPreferences("battery_charged", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = sf.edit();
        editor1.putBoolean("pref_battery_has_charged", hasCharged);
        editor1.apply();
        editor1.commit();
    }

    private boolean getRecoveredTag() {
        SharedPreferences sp = getSharedPreferences("battery_charged", Context.MODE_PRIVATE);
        return sp.getBoolean("pref_battery_has_charged", false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!hasRegister) {
            getApplicationContext().registerReceiver(batteryInfoReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            hasRegister = true;
        }
        // The broadcast reads the flag before it is cleared, so listeners get the value left by
        // the previous run; the next start reports false unless recovery is seen in between.
        sendBroadCast();
        setRecoveredTag(false);
        return START_STICKY;
    }

    private void sendBroadCast() {
        boolean hasBatteryCharged = getRecoveredTag();
        Intent mIntent = new Intent();
        mIntent.setAction("com.huawei.camera.BatteryCharged");
        mIntent.putExtra("BatteryCharged", hasBatteryCharged);
        Log.d(TAG, "sendBroadCast BATTERY_CHARGED_RECEIVER_ACTION, " + hasBatteryCharged);
        sendBroadcast(mIntent, "com.huawei.camera.permission.PRIVATE");
    }

    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                int percent = Util.getSafeBundleInt(extras, BatteryManager.EXTRA_LEVEL);
                int scale = Util.getSafeBundleInt(extras, BatteryManager.EXTRA_SCALE);
                // Battery is considered recovered once it is above 15 percent
                if (scale != 0 && percent * 100 / scale > 15) {
                    setRecoveredTag(true);
                    stopItself();
                }
            }
        }
    };
}
