/*
 * Confirms a camera launch requested by a remote device. The intent carries the device name and
 * udid. If RemoteCallConfirmUtil reports status 1 for that udid, the camera starts at once.
 * Otherwise WatchConnectServiceManager shows a connect dialog with this activity as its listener,
 * and onConfirm starts the camera. Back, touch, refusal, the exit broadcast and most pauses all
 * close the flow through finishAll. The confirmed, forceFinish and resumeTimestamp fields carry
 * state between onCreate, the dialog callbacks, onPause and onDestroy.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.DialogUtils;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.StringUtil;

import app.shortcut.RemoteCallConfirmUtil;

/**
 * the activity if enter camera by remote call
 */
public class RemoteCallConfirmActivity extends Activity
        implements WatchConnectServiceManager.WatchConnectDialogListener {
    private static final String TAG = "RemoteCallConfirmActivity";
    /**
     * Set in onResume and read in onPause to measure how long the activity stayed resumed.
     */
    private long resumeTimestamp = 0;
    /**
     * When true, onPause finishes the activity whatever the elapsed time; onResume clears it.
     */
    private boolean forceFinish = false;
    private String udid = "";
    /**
     * onDestroy calls forbideenBroadcast only while this is false, so it is set before any path
     * that launches the camera.
     */
    private boolean confirmed = false;
    private BroadcastReceiver remoteExitReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null || context == null) {
                Log.warn(TAG, "intent or context is null");
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                Log.info(TAG, "action is null");
                return;
            }
            Log.info(TAG, "mRemotePhotoCastReceiver action:" + action);
            // Only the exit action finishes the flow; any other action is logged and ignored.
            if (action.equals("com.huawei.remote.camera.exit")) {
                finishAll();
            } else {
                Log.info(TAG, "Other action");
            }
        }
    };

    /**
     * Hides the connect dialog, dismisses this activity's dialogs and finishes. It is reached from
     * many callbacks and may run more than once for one activity.
     */
    private void finishAll() {
        Log.info(TAG, "safeFinishAll");
        WatchConnectServiceManager.getInstance().hideConfirmDialog(false);
        DialogUtils.dismissDialog(this);
        SecurityUtil.safeFinishActivity(this);
    }

    private void startCameraActivity() {
        Intent watchIntent = new Intent();
        Context context;
        // On a secure keyguard the secure-camera action and SecureCameraActivity are used;
        // otherwise the normal action and CameraActivity are used.
        if (ActivityUtil.isKeyguardSecureLock(this)) {
            watchIntent.setAction("android.media.action.STILL_IMAGE_CAMERA_SECURE");
            context = getApplicationContext();
            watchIntent.setClass(context, SecureCameraActivity.class);
        } else {
            watchIntent.setAction("android.media.action.STILL_IMAGE_CAMERA");
            context = getApplicationContext();
            watchIntent.setClass(context, CameraActivity.class);
        }
        // SecureCameraActivity reads this extra to turn the screen on.
        watchIntent.putExtra("isFromRemote", true);
        watchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(watchIntent);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finishAll();
    }

    @Override
    public final void onConfirm() {
        Log.info(TAG, "onConfirm");
        // Set before finishAll so that the resulting onDestroy skips forbideenBroadcast.
        confirmed = true;
        finishAll();
        startCameraActivity();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // After 30000 ms the keep-screen-on flag is cleared, so the screen may time out while the
        // dialog is still shown.
        ActivityUtil.postDelayOnUiThread(this, new Handler(Looper.getMainLooper()), 30000, new Runnable() {

            @Override
            public final void run() {
                Log.info(TAG, "run: remove keep screen on");
                RemoteCallConfirmActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });

        this.confirmed = false;
        Intent intent = getIntent();
        if (intent == null) {
            Log.info(TAG, "intent is null");
        } else {
            String watchName = intent.getStringExtra("device_name");
            this.udid = intent.getStringExtra("udid");
            if (StringUtil.isEmptyString(this.udid) || StringUtil.isEmptyString(watchName)) {
                Log.info(TAG, "udid or watchName is null");
            } else {
                // A status of 1 skips the dialog and goes straight to the camera; any other value
                // shows the connect dialog.
                int status = RemoteCallConfirmUtil.queryStatus(this.udid);
                androidx.activity.result.MessageLog.debugInt("isShowDialog status: ", status, "RemoteCallConfirmUtil");
                if (status != 1) {
                    WatchConnectServiceManager.getInstance().setWatchConnectDialogListener(this);
                    WatchConnectServiceManager.getInstance().showDeviceConnectDialog(this, this.udid, watchName);
                } else {
                    Log.info(TAG, "toCamera");
                    this.confirmed = true;
                    this.forceFinish = true;
                    startCameraActivity();
                    SecurityUtil.safeFinishActivity(this);
                }
            }
        }
        // The receiver is registered on every path, even when the intent is null or incomplete,
        // which matches the unconditional unregister in onDestroy.
        ActivityUtil.registerReceiver(this, this.remoteExitReceiver, new IntentFilter("com.huawei.remote.camera.exit"));
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Reached whenever the dialog closes without confirmation, for example by refusal, back,
        // touch or the exit broadcast.
        if (!this.confirmed) {
            WatchConnectServiceManager.getInstance().forbideenBroadcast(this);
        }
        this.udid = "";
        ActivityUtil.unregisterReceiver(this, this.remoteExitReceiver);
        WatchConnectServiceManager.getInstance().hideConfirmDialog(false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WatchConnectServiceManager.getInstance().releaseObject();
        finishAll();
        Log.info(TAG, "onDestroy");
    }

    /**
     * pause
     */
    @Override
    protected final void onPause() {
        super.onPause();
        // For example, a resume at t and a pause at t + 200 ms give 200 < 500, so the pause is
        // ignored unless forceFinish is set. A pause at t + 600 ms finishes the flow.
        long costTime = System.currentTimeMillis() - this.resumeTimestamp;
        Log.info(TAG, "onPause timeDleta:" + costTime + " isForceFinish:" + this.forceFinish);
        if (this.forceFinish || costTime >= 500) {
            finishAll();
        } else {
            Log.info(TAG, "ignore this pause because of lock launch");
        }
    }

    @Override
    public final void onRefuse() {
        Log.info(TAG, "onRefuse");
        finishAll();
    }

    /**
     * onResume
     */
    @Override
    protected final void onResume() {
        super.onResume();
        Log.info(TAG, "onResume");
        // Restarts the timing window used by onPause.
        this.forceFinish = false;
        this.resumeTimestamp = System.currentTimeMillis();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Any touch on the activity itself, outside the dialog, ends the flow before the event is
        // passed on.
        finishAll();
        return super.onTouchEvent(event);
    }
}
