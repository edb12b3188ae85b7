/*
 * Shows a one-time on-screen hint that the shutter can be triggered by key when a wired headset is
 * plugged in or a Bluetooth A2DP device is already connected, and turns Bluetooth headset button
 * broadcasts into shutter presses. initialize must run before release: it stores the shutter
 * button, listens to UiDisplayEventParameter and registers both receivers, which release undoes.
 * While that parameter's value is 1 the hint is deferred, and it is shown when the value later
 * becomes 2.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.TipsParameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.report.CameraReporter;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButtonAction;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.Util;

public class EarPhoneController implements ParameterChangedListener {
    private static final String TAG = "CAMERA3_" + EarPhoneController.class.getSimpleName();
    private CameraContext mCameraContext;
    /**
     * Set once the hint has been shown and never cleared, so each controller shows it at most
     * once.
     */
    private boolean mIsHeadSetPlugOrBlueToothHintShown = false;
    private Activity mActivity;
    private ShutterButton mShutterButton;
    private UiDisplayEventParameter mUIIncidentEventParameter;
    private IntentFilter mBlueToothMediaButtonFilter = new IntentFilter(
            "android.intent.action.BLUETOOTH_BUTTON_COMMAND");
    private IntentFilter mHeadsetPlugFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
    /**
     * Set when a plug-in arrives while the UI event value is 1; consumed by onParameterChanged.
     */
    private boolean mShowToastLater = false;

    public EarPhoneController(Activity activity) {
        mActivity = activity;
        mCameraContext = ((CameraActivity) mActivity).getCameraContext();
    }

    public void initialize(ShutterButton shutterButton) {
        mShutterButton = shutterButton;
        mUIIncidentEventParameter = mCameraContext
                .getParameter(UiDisplayEventParameter.class);
        mUIIncidentEventParameter.addParameterChangedListener(this);
        mActivity.registerReceiver(mHeadsetPlugReceiver, mHeadsetPlugFilter);
        mActivity.registerReceiver(mBlueToothMediaButtonReceiver, mBlueToothMediaButtonFilter);
        // Checked once at setup so a Bluetooth device that is already connected also triggers the
        // hint; the plug receiver only reacts to later broadcasts.
        if (Util.isBlueToothBonded() && AppUtil.isBluetoothA2dpOn()) {
            onHeadSetPlugIn();
        }
    }

    private BroadcastReceiver mHeadsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // HEADSET_PLUG reports state 1 for plugged in; unplug broadcasts and ones without the
            // extra are ignored.
            if (intent.hasExtra("state") &&
                    intent.getIntExtra("state", 0) == 1) {
                onHeadSetPlugIn();
            }
        }
    };

    /**
     * Triggered when the button on a bluetooth headset is pressed.
     */
    private BroadcastReceiver mBlueToothMediaButtonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mBlueToothMediaButtonReceiver receive bluetooth button click");
            CameraReporter.storeTempTriggerMode("bluetooth");
            // Press and release are sent back to back, so each button broadcast acts as one
            // complete key click on the shutter.
            mShutterButton.press(null, ShutterButtonAction.Type.TYPE_KEY);
            mShutterButton.release(ShutterButtonAction.Type.TYPE_KEY);
        }
    };

    private void onHeadSetPlugIn() {
        if (mIsHeadSetPlugOrBlueToothHintShown) {
            return;
        }
        // Defer the hint while a UI incident is being displayed
        if (mUIIncidentEventParameter == null
                || mUIIncidentEventParameter.get().intValue() != 1) {
            // If no TipsParameter is current, the hint is skipped without setting the shown flag,
            // so a later plug-in can try again.
            TipsParameter tipsParameter = mCameraContext.getCurrentParameter(TipsParameter.class);
            if (tipsParameter != null) {
                tipsParameter
                        .showOnScreenToast(R.string.tip_shutter_key_takephoto);
                mIsHeadSetPlugOrBlueToothHintShown = true;
            }
        } else {
            mShowToastLater = true;
        }
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean transition) {
        if (parameter instanceof UiDisplayEventParameter) {
            int event = ((UiDisplayEventParameter) parameter).get().intValue();
            // Any other event value, or no pending hint, leaves both flags as they are.
            if (event == 2 && mShowToastLater) {
                mCameraContext.getCurrentParameter(TipsParameter.class)
                        .showOnScreenToast(R.string.tip_shutter_key_takephoto);
                mShowToastLater = false;
                mIsHeadSetPlugOrBlueToothHintShown = true;
            }
        }
    }

    public void release() {
        mShutterButton = null;
        if (mUIIncidentEventParameter != null) {
            mUIIncidentEventParameter.removeParameterChangedListener(this);
        }
        // Unregistering a receiver that was never registered throws, so release must only follow
        // initialize.
        mActivity.unregisterReceiver(mHeadsetPlugReceiver);
        mActivity.unregisterReceiver(mBlueToothMediaButtonReceiver);
    }
}
