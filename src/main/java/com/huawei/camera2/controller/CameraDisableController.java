/*
 * Watches battery level and phone-call state so that a dialog can be raised when the battery is
 * low while a call is active. resume registers this controller as listener on a battery controller
 * and a phone-state controller, creating them if absent. The static onPause undoes that
 * registration, and onDestroy drops every reference. Battery and ring callbacks post a
 * SwitchRunnable to the UI thread only while the controller is not paused and no dialog is held.
 * The dialog field stays set until onHangup, clearDialog or finishActivity resets it.
 */
package com.huawei.camera2.controller;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.appcompat.app.CallById;

import com.huawei.camera.controller.SwitchRunnable;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.commonui.DialogUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;

import mivovia.material.MsdpDisconnectTask;
import mivovia.material.MsdpConnectTask;

public final class CameraDisableController implements BatteryController.BatteryListener, PhoneStateController.OnPhoneStateChangedListener {
    private static final String TAG = "CameraDisableController";
    private Activity activity;
    private BatteryController batteryController;
    private AlertDialog dialog;
    /**
     * Guards registration and teardown in resume, onPause and onDestroy so these steps do not
     * interleave.
     */
    private final Object lock = new Object();
    /**
     * Set by onBatteryChanged at a level of 5 or below and read by onCallRing to decide whether a
     * ring should post the UI task.
     */
    private boolean lowBattery;
    /**
     * Written outside the lock by pause and resume; both callbacks do nothing while it is true.
     */
    private boolean paused;
    private PhoneStateController phoneStateController;

    public CameraDisableController(Activity activity2) {
        this.activity = activity2;
        this.lowBattery = false;
        // Only the battery controller is built here and it is not yet registered;
        // phoneStateController stays null until the first resume.
        this.batteryController = new BatteryController(activity2);
    }

    public final void pause() {
        this.paused = true;
        // The flag is set at once so callbacks stop acting, then an MsdpDisconnectTask bound to
        // this controller is queued on the shared single-thread executor instead of running on the
        // caller's thread.
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new MsdpDisconnectTask(this, 1));
    }

    public static void showDialog(CameraDisableController invoker) {
        Log.debug(TAG, "Show calling in low power can not use camera dialog.");
        MsdpConnectTask cancelRunnable = new MsdpConnectTask(invoker, 1);
        CallById okRunnable = new CallById(invoker, 4);
        // The cancel runnable fills two slots of the wrapper and the ok runnable a third; the
        // stored dialog is what the callbacks test to skip raising another one.
        invoker.dialog = DialogUtil.initDialog(invoker.activity, new DialogUtil.ResWrap(0, 0, 0, 2131887064, 2131887063), new DialogUtil.DialogRunnableWrap(cancelRunnable, null, cancelRunnable, okRunnable, null));
        Log.debug(TAG, "show dialog in camera disable controller");
        UiServiceInterface mUiService = ActivityUtil.getUiService(invoker.activity);
        // Without a UI service the dialog is still kept in the field, only the binding is skipped.
        if (mUiService != null) {
            mUiService.getDialogWrapper().bind(invoker.dialog, null, false);
        }
    }

    public static void clearDialog(CameraDisableController invoker) {
        invoker.dialog = null;
    }

    public static void onPause(CameraDisableController invoker) {
        synchronized (invoker.lock) {
            Log builder = Log.begin(TAG, "CameraDisableController.onPause");
            // Null checks cover a call after onDestroy, which clears both controllers.
            if (invoker.batteryController != null) {
                invoker.batteryController.unregisterBatteryReceiver();
                invoker.batteryController.removeBatteryListener(invoker);
            }
            if (invoker.phoneStateController != null) {
                invoker.phoneStateController.stopListening();
                invoker.phoneStateController.removeListener(invoker);
            }
            builder.end();
        }
    }

    public static void onDestroy(CameraDisableController invoker) {
        synchronized (invoker.lock) {
            Log builder = Log.begin(TAG, "CameraDisableController.onDestroy");
            invoker.activity = null;
            invoker.dialog = null;
            invoker.batteryController = null;
            if (invoker.phoneStateController != null) {
                invoker.phoneStateController.release();
                invoker.phoneStateController = null;
            }
            builder.end();
        }
    }

    public static void finishActivity(CameraDisableController invoker) {
        invoker.dialog = null;
        // The dialog reference is cleared before finishing, so the callbacks' guard no longer
        // treats a dialog as shown.
        SecurityUtil.safeFinishActivity(invoker.activity);
    }

    public final void resume() {
        this.paused = false;
        synchronized (this.lock) {
            Log builder = Log.begin(TAG, "CameraDisableController.onResume");
            // Recreated because onDestroy nulls it; registering and adding the listener repeat on
            // every resume, matching the removal in onPause.
            if (this.batteryController == null) {
                this.batteryController = new BatteryController(this.activity);
            }
            this.batteryController.registerBatteryReceiver();
            this.batteryController.addBatteryListener(this);
            if (this.phoneStateController == null) {
                this.phoneStateController = new PhoneStateController(this.activity);
            }
            this.phoneStateController.startListening();
            this.phoneStateController.addListener(this);
            builder.end();
        }
    }

    @Override // com.huawei.camera2.controller.BatteryController.BatteryListener
    public final void onBatteryChanged(int battery) {
        if (!this.paused && this.dialog == null) {
            // For example, 6 clears lowBattery and 5 sets it; when the level is low and no call is
            // active only the flag is recorded, so a later ring can act on it.
            if (battery > 5) {
                this.lowBattery = false;
            } else {
                this.lowBattery = true;
                if (!AppUtil.isCallIdle()) {
                    Log.debug(TAG, "low battery in calling...");
                    ActivityUtil.runOnUiThread(this.activity, new SwitchRunnable(this, 3));
                }
            }
        }
    }

    @Override // com.huawei.camera2.controller.PhoneStateController.OnPhoneStateChangedListener
    public final void onHangup() {
        Log.debug(TAG, "onHangup");
        // The field is read once into a local so the null check and the dismiss use the same
        // dialog.
        AlertDialog alertDialog = this.dialog;
        if (alertDialog != null) {
            Log.debug(TAG, "onHangup dismiss can not use camera dialog.");
            alertDialog.dismiss();
            this.dialog = null;
        }
    }

    @Override // com.huawei.camera2.controller.PhoneStateController.OnPhoneStateChangedListener
    public final void onCallHook() {
    }

    @Override // com.huawei.camera2.controller.PhoneStateController.OnPhoneStateChangedListener
    public final void onCallRing() {
        Log.debug(TAG, "onCallRing");
        // A ring posts the UI task only if an earlier battery report at or below the threshold
        // left lowBattery set.
        if (!this.paused && this.dialog == null && this.lowBattery) {
            ActivityUtil.runOnUiThread(this.activity, new SwitchRunnable(this, 3));
        }
    }
}
