/*
 * Coordinates camera activity instances through a private broadcast. A normal instance, when
 * paused, records its camera ID and capture mode and starts listening for the checkout action. An
 * instance for which isSecureCamera is true broadcasts its own ID and mode when destroyed. A
 * listening instance that receives a different ID or mode dismisses its dialogs and finishes, so
 * the receiver stays registered from the first onPause until onDestroy.
 */
package com.huawei.camera.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.util.Log;

/**
 * wait input ui controller.
 *
 */
public class WaitInputUIController {
    private static final String TAG = "CAMERA3_" + WaitInputUIController.class.getSimpleName();
    private CameraActivity mActivity;
    private WaitInputUIExitReceiver mReceiver = new WaitInputUIExitReceiver();
    /**
     * Ensures repeated pause and resume cycles register the receiver only once.
     */
    private boolean isReceiverRegistered = false;
    /**
     * Snapshot taken at the latest pause and compared with incoming broadcasts in isSameName.
     */
    private String pauseCaptureMode;
    private String pauseCameraId;

    /**
     * Constructs the wait input ui controller.
     * @param activity the camera activity
     */
    public WaitInputUIController(CameraActivity activity) {
        mActivity = activity;
    }

    /**
     * corresponding to activity onPause function.
     */
    public void onPause() {
        Log.d(TAG, "WaitInputUIController onPause");
        // An instance for which isSecureCamera is true never listens; it only sends in onDestroy.
        if (mActivity.isSecureCamera()) {
            return;
        }
        if (isReceiverRegistered == false) {
            Log.i(TAG, "WaitInputUIController onPause registerReceiver");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.huawei.camera.CHECKOUT_ACTION");
            // Passing the permission string means only senders holding that permission can deliver
            // this broadcast.
            mActivity.registerReceiver(mReceiver, intentFilter,
                    "com.huawei.camera.permission.PRIVATE", null);
            isReceiverRegistered = true;
        }
        // Refreshed on every pause, so comparisons use the values from the most recent pause.
        pauseCaptureMode = getName("captureMode");
        pauseCameraId = getName("id");
    }

    /**
     * corresponding to activity onResume function.
     */
    public void onResume() {
    }

    /**
     * corresponding to activity onDestroy function.
     */
    public void onDestroy() {
        // This path sends the broadcast and returns without unregistering or clearing mActivity.
        if (mActivity.isSecureCamera()) {
            Log.d(TAG, "WaitInputUIController, onDestroy call notifyExitIfNeeded");
            notifyExit();
            return;
        }
        if (isReceiverRegistered == true) {
            Log.i(TAG, "WaitInputUIController, onDestroy unregisterReceiver");
            mActivity.unregisterReceiver(mReceiver);
            isReceiverRegistered = false;
        }
        mActivity = null;
    }

    /**
     * The extras use the same "captureMode" and "id" keys that isSameName reads on the receiving
     * side.
     */
    private void notifyExit() {
        Log.i(TAG, "WaitInputUIController, notifyExitIfNeeded");
        Intent intent = new Intent("com.huawei.camera.CHECKOUT_ACTION");
        intent.putExtra("captureMode", getName("captureMode"));
        intent.putExtra("id", getName("id"));
        mActivity.sendBroadcast(intent);
    }

    private void handleBroadcast(Intent intent) {
        // A mismatch in either the camera ID or the capture mode finishes this activity.
        if (!isSameName(intent, "id") || !isSameName(intent, "captureMode")) {
            mActivity.notifyAlertDialogDismiss();
            mActivity.finish();
        }
    }

    /**
     * A broadcast without extras counts as matching. A missing snapshot counts as different; for
     * example, snapshot id "0" and received "1" give false.
     */
    private boolean isSameName(Intent intent, String paramName) {
        boolean paramState = true;
        if (intent.getExtras() != null) {
            String name = intent.getExtras().getString(paramName);
            String nativeName = "id".equals(paramName) ? pauseCameraId : pauseCaptureMode;
            Log.i(TAG, "received broadcast, onReceive : " + name + " nativeName : " + nativeName);
            if (nativeName == null || !nativeName.equals(name)) {
                paramState = false;
            }
        }
        return paramState;
    }

    /**
     * "id" selects CameraIdParameter and any other tag selects CaptureModeParameter; returns null
     * when there is no camera context.
     */
    private String getName(String tag) {
        Class<? extends Parameter> cls;
        cls = "id".equals(tag) ? CameraIdParameter.class : CaptureModeParameter.class;
        CameraContext cameraContext = mActivity.getCameraContext();
        if (cameraContext != null) {
            String name = (String) cameraContext.getParameter(cls).get();
            return name;
        }
        return null;
    }

    private class WaitInputUIExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBroadcast(intent);
        }
    }
}
