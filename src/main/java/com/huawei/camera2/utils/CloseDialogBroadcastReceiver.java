/*
 * Relays the close-system-dialogs broadcast to an optional listener. registerBroadcastReceiver
 * subscribes this receiver for three actions, but onReceive forwards only CLOSE_SYSTEM_DIALOGS;
 * screen-off and user-present are logged and otherwise dropped. The listener can be given at
 * construction or later through setListener. unregisterBroadcastReceiver should get the context
 * that register was called on.
 */
package com.huawei.camera2.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class CloseDialogBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = CloseDialogBroadcastReceiver.class.getSimpleName();

    private BroadCastListener listener;


    public void setListener(BroadCastListener listener) {
        this.listener = listener;
    }

    public CloseDialogBroadcastReceiver() {
        this(null);
    }

    CloseDialogBroadcastReceiver(BroadCastListener broadCastListener) {
        this.listener = broadCastListener;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Null intents and empty or null actions stop here, before the listener is touched.
        if (intent == null) {
            Log.warn(TAG, "HomeWatchReceiver intent is null");
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            Log.error(TAG, "HomeWatchReceiver action is null");
            return;
        }
        Log.debug(TAG, "HomeWatch action:", action);
        // A null listener simply skips dispatch, so a receiver built with the no-arg constructor
        // only logs.
        if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS") && this.listener != null) {
            this.listener.onCloseDialog();
        }
    }

    public void registerBroadcastReceiver(@NonNull Context context) {
        IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.USER_PRESENT");
        context.registerReceiver(this, intentFilter);
    }

    public void unregisterBroadcastReceiver(@NonNull Context context) {
        context.unregisterReceiver(this);
    }

    public interface BroadCastListener {
        /**
         * Default no-op, so implementers need not override it.
         */
        default void onCloseDialog() {
        }
    }
}
