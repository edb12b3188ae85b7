/*
 * Keeps a stored flag recording whether the battery has been seen above 15 percent, and reports it
 * to other components by broadcast. Each start broadcasts the flag as it stands and then clears
 * it. A battery-change receiver then sets the flag once the level passes the threshold and stops
 * the service. The shared preference file is the state carried between runs.
 */
package com.huawei.camera.controller;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.IBinder;

/**
 * Listen battery status and send battery-charged broadcast.
 *
 */
public class BatteryDetectService extends Service {
    /**
     * Tracks whether the receiver is registered, so repeated starts register it only once;
     * stopItself clears it.
     */
    private boolean mHasRegister = false;
    private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getExtras().getInt(BatteryManager.EXTRA_LEVEL);
            int scale = intent.getExtras().getInt(BatteryManager.EXTRA_SCALE);
            // Integer percentage; for example, level 30 with scale 200 gives 15.
            int percentage = level * 100 / scale;
            
            // Strictly above 15, so the 15 from the example leaves the flag unset and the service
            // keeps listening.
            if(percentage > 15) {
                setChargedTag();
                stopItself();
            }
        }
    };
    
    private void stopItself() {
        // Unregisters on the application context because that is the context registration used.
        getApplicationContext().unregisterReceiver(mBatteryInfoReceiver);
        mHasRegister = false;
        stopSelf();
    }
    
    private void writePreferred(SharedPreferences prefs, String key, boolean writeData) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, writeData);
        editor.apply();
        editor.commit();
    }
    
    /**
     * Save battery-charged persistent status.
     */
    private void setChargedTag() {
        SharedPreferences mPrefs = getSharedPreferences("battery_charged", Context.MODE_PRIVATE);
        writePreferred(mPrefs, "pref_battery_has_charged", true);
    }

    /**
     * Reset battery-charged persistent status.
     */
    private void resetChargedTag() {
        SharedPreferences mPrefs = getSharedPreferences("battery_charged", Context.MODE_PRIVATE);
        writePreferred(mPrefs, "pref_battery_has_charged", false);
    }
    
    /**
     * Read battery-charged persistent status.
     * 
     * @return True once the battery level has risen above 15% since the last reset
     */
    private boolean getChargedTag() {
        SharedPreferences mPrefs = getSharedPreferences("battery_charged", Context.MODE_PRIVATE);
        return mPrefs.getBoolean("pref_battery_has_charged", false);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(!mHasRegister) {
            getApplicationContext().registerReceiver(mBatteryInfoReceiver, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
            mHasRegister = true;
        }
        // The broadcast carries the flag left from before this start, and only afterwards is it
        // cleared. It therefore reports whether the battery passed 15 percent since the previous
        // start.
        sendBroadCast();
        resetChargedTag();
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }
    
    /**
     * Send battery-charged broadcast.
     */
    private void sendBroadCast() {
        Intent intent = new Intent();
        intent.setAction("com.huawei.camera.BatteryCharged");
        intent.putExtra("BatteryCharged", getChargedTag());
        sendBroadcast(intent);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }   
}
