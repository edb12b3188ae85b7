package com.huawei.camera.controller;

import android.app.Activity;
import android.os.Bundle;

import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.utils.Log;

/**
 * Activity that asks, before the camera starts, whether a watch may connect to the camera. It
 * closes itself once the user has answered.
 */
public class WatchConnectDialogActivity extends Activity
        implements WatchConnectServiceManager.WatchConnectDialogListener {
    private static final String TAG = "WatchConnectDialogActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.info(TAG, "onCreate");
        WatchConnectServiceManager manager = WatchConnectServiceManager.getInstance();
        // The listener is set before the dialog is shown, so an answer given at once still reaches
        // this activity.
        manager.setWatchConnectDialogListener(this);
        manager.showWatchConnectDialogBeforeLaunchCamera(this);
    }

    @Override
    public void onConfirm() {
        Log.info(TAG, "onConfirm");
        // Confirm and refuse both only close the activity; it does nothing else with the answer.
        finish();
    }

    @Override
    public void onRefuse() {
        Log.info(TAG, "onRefuse");
        finish();
    }
}
