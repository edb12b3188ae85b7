/*
 * Listens to battery level and phone state and warns that the camera can't be used during a call
 * at low battery, finishing the activity when the warning is confirmed. onResume subscribes to
 * both controllers and onPause unsubscribes, while mPaused ignores notifications that arrive while
 * paused. mLowBatteryDialog is non-null only while a warning is up, which blocks duplicates and
 * lets onHangup dismiss it. onDestroy drops all references, so onPause must not be called after
 * it.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.app.AlertDialog;

import com.huawei.camera.R;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.DialogUtil;
import com.huawei.camera.util.Log;

public class CameraDisableController implements BatteryController.BatteryListener,
        PhoneStateController.OnPhoneStateChangedListener {
    private static final String TAG = "CAMERA3_" + CameraDisableController.class.getSimpleName();

    private boolean mPaused;
    private Activity mActivity;
    private AlertDialog mLowBatteryDialog;
    private BatteryController mBatteryController;
    private PhoneStateController mPhoneStateController;

    public CameraDisableController(Activity activity, BatteryController batteryController,
            PhoneStateController phoneStateController) {
        mActivity = activity;
        mBatteryController = batteryController;
        mPhoneStateController = phoneStateController;
    }

    void onResume() {
        mPaused = false;
        mBatteryController.addBatteryListener(this);
        mPhoneStateController.addPhoneStateListener(this);
    }

    void onPause() {
        mPaused = true;
        mBatteryController.removeBatteryListener(this);
        mPhoneStateController.removePhoneStateListener(this);
    }

    void onDestroy() {
        mActivity = null;
        mLowBatteryDialog = null;
        mBatteryController = null;
        mPhoneStateController = null;
    }

    @Override
    public void onBatteryChanged(int percentage) {
        // All four conditions must hold: the controller is resumed, no dialog is open, the level
        // is 5 or less (5 qualifies, 6 does not), and AppUtil.isCallIDLE reports false.
        if (!mPaused && mLowBatteryDialog == null && percentage <= 5 && !AppUtil.isCallIDLE()) {
            showDialog();
        }
    }

    private void showDialog() {
        Log.d(TAG, "Show calling in low power can not use camera dialog.");

        // This runnable is passed to initDialog twice; it clears the dialog reference and finishes
        // the activity.
        Runnable positiveRunnable = new Runnable() {

            @Override
            public void run() {
                mLowBatteryDialog = null;
                mActivity.finish();
            }
        };

        // The timeout only clears the reference, so a later low-battery notification can show the
        // dialog again.
        Runnable timeoutRunnable = new Runnable() {

            @Override
            public void run() {
                mLowBatteryDialog = null;
            }
        };

        mLowBatteryDialog = DialogUtil.initDialog(mActivity,
                R.string.low_power_can_not_use_camera_dialog_title,
                R.string.low_power_can_not_use_camera_dialog_message, positiveRunnable, null,
                positiveRunnable, timeoutRunnable);
    }

    @Override
    public void onHangup() {
        // Hanging up dismisses an open warning, and clearing the reference lets a new one appear
        // if the conditions recur.
        if (mLowBatteryDialog != null) {
            Log.d(TAG, "onHangup dismiss can not use camera dialog.");

            mLowBatteryDialog.dismiss();
            mLowBatteryDialog = null;
        }
    }

    @Override
    public void onCallHook() {
    }

    @Override
    public void onCallRing() {
    }
}
