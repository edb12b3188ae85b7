/*
 * Converts ACTION_BATTERY_CHANGED broadcasts into an integer percentage and forwards it to the
 * registered listeners. The owner calls onResume to register the receiver and onPause to
 * unregister it, so these calls must alternate. Listeners live in a CopyOnWriteArrayList, so
 * adding or removing one during a notification does not disturb the iteration already in progress.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BatteryController {

    private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getExtras().getInt(BatteryManager.EXTRA_LEVEL);
            int scale = intent.getExtras().getInt(BatteryManager.EXTRA_SCALE);
            // Multiplying before the truncating division keeps the precision: level 37 of scale 50
            // gives 37 * 100 / 50 = 74.
            int percentage = level * 100 / scale;
            notifyBatteryChanged(percentage);
        }
    };
    private Activity mActivity;
    private List<BatteryListener> mBatteryListener;

    public interface BatteryListener {
        void onBatteryChanged(int percentage);
    }

    public BatteryController(Activity activity) {
        mActivity = activity;
        mBatteryListener = new CopyOnWriteArrayList<BatteryListener>();
    }

    void onResume() {
        mActivity.registerReceiver(mBatteryInfoReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
    }

    void onPause() {
        mActivity.unregisterReceiver(mBatteryInfoReceiver);
    }

    private void notifyBatteryChanged(int percentage) {
        // Each listener receives the value on the receiver's thread, in registration order.
        for (BatteryListener listener : mBatteryListener) {
            listener.onBatteryChanged(percentage);
        }
    }

    public void addBatteryListener(BatteryListener batteryListener) {
        mBatteryListener.add(batteryListener);
    }

    public void removeBatteryListener(BatteryListener batteryListener) {
        mBatteryListener.remove(batteryListener);
    }
}
