/*
 * Turns battery-change broadcasts into a whole percentage and passes it to each registered
 * listener. The receiver is attached to the application context by registerBatteryReceiver and
 * detached by unregisterBatteryReceiver, and both do nothing on car products. Listeners sit in a
 * CopyOnWriteArrayList, so adding or removing one while a notification is iterating leaves that
 * pass over its snapshot unchanged.
 */
package com.huawei.camera2.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.layeredtest.LayeredTestManager;
import com.huawei.layeredtest.commands.IntentCommand;
import com.huawei.secure.android.common.intent.SafeIntent;

import intents.BundleReader;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BatteryController {
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // The wrapped intent goes to LayeredTestManager before its extras are read.
            SafeIntent safeIntent = new SafeIntent(intent);
            LayeredTestManager.dispatch(safeIntent, IntentCommand.IntentFlag.BatteryController);
            BundleReader reader = new BundleReader(safeIntent.getExtras());
            int level = reader.getInt("level", 0);
            int scale = reader.getInt("scale", 0);
            // A scale of 0 or less would divide by zero, so the update is dropped.
            if (scale <= 0) {
                Log.error("BatteryController", "scale is an invalid parameter!");
                return;
            }
            // Integer maths truncates: level 45 and scale 50 give 4500 / 50 = 90, while level 1
            // and scale 3 give 33.
            BatteryController.notifyBatteryChanged(BatteryController.this, (level * 100) / scale);
        }
    };
    private Context context;
    private CopyOnWriteArrayList listeners;

    public interface BatteryListener {
        void onBatteryChanged(int percentage);
    }

    BatteryController(Activity activity) {
        // The application context outlives the activity; a null activity leaves context null.
        this.context = activity == null ? null : activity.getApplicationContext();
        this.listeners = new CopyOnWriteArrayList();
    }

    /**
     * Called from the receiver with the owning instance; listeners run in list order.
     */
    static void notifyBatteryChanged(BatteryController batteryController, int percentage) {
        Iterator it = batteryController.listeners.iterator();
        while (it.hasNext()) {
            ((BatteryListener) it.next()).onBatteryChanged(percentage);
        }
    }

    public final void addBatteryListener(BatteryListener l) {
        this.listeners.add(l);
    }

    final void unregisterBatteryReceiver() {
        if (!ProductTypeUtil.isCarProduct()) {
            ActivityUtil.unregisterReceiver(this.context, this.batteryReceiver);
        }
    }

    final void registerBatteryReceiver() {
        if (!ProductTypeUtil.isCarProduct()) {
            ActivityUtil.registerReceiver(this.context, this.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        }
    }

    public final void removeBatteryListener(BatteryListener l) {
        this.listeners.remove(l);
    }
}
