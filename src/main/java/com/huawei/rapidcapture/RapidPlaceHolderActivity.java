/*
 * A full-screen activity that shows over the lock screen and exposes its current instance to
 * package code through getInstance. It registers a screen-off receiver in onCreate and unregisters
 * it in onDestroy, finishing itself when the screen turns off and the device is no longer
 * interactive.
 */
package com.huawei.rapidcapture;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;

public class RapidPlaceHolderActivity extends Activity {
    /**
     * Set in onCreate and cleared at the end of onDestroy.
     */
    private static RapidPlaceHolderActivity instance = null;

    private PowerManager powerManager;

    static Activity getInstance() {
        return instance;
    }

    @Override
    @SuppressWarnings("checkstyle:MagicNumber")
    protected final void onCreate(Bundle icicle) {
        Log log = Log.begin("RapidPlaceHolderActivity", "onCreate");
        // Window flags and the no-title feature are applied before super.onCreate and
        // setContentView, because window features must be requested before content is added.
        int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        getWindow().addFlags(flags);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);
        setContentView(2131558429);
        int sysUiVisFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(sysUiVisFlags);
        instance = this;
        powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        ActivityUtil.registerReceiver(this, screeOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        log.end();
    }

    @Override
    protected final void onDestroy() {
        Log.debug("RapidPlaceHolderActivity", "onDestroy");
        ActivityUtil.unregisterReceiver(this, screeOffReceiver);
        powerManager = null;
        super.onDestroy();
        instance = null;
    }

    private BroadcastReceiver screeOffReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            Log.debug("RapidPlaceHolderActivity", "onReceive ACTION_SCREEN_OFF");
            // The null check covers a broadcast that arrives after onDestroy has cleared the power
            // manager; the interactive check ignores a screen-off broadcast that arrives once the
            // device is already back on.
            if (powerManager != null && !powerManager.isInteractive()) {
                SecurityUtil.safeFinishActivity(RapidPlaceHolderActivity.this);
            }
        }
    };
}
