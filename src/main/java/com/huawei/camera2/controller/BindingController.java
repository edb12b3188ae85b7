package com.huawei.camera2.controller;

import android.app.Activity;

import com.huawei.camera2.utils.Log;
import com.huawei.controlcenter.camera.KitCameraConnectUtil;

/**
 * Keeps the camera's binding to the control center camera register service, which shows the list
 * of connectable camera devices: bound while the camera is in the foreground, the device dialog
 * dismissed on pause, and the binding dropped when the camera is destroyed.
 */
public final class BindingController {
    private static final String TAG = "BindingController";

    /**
     * Kept for the whole camera life, from the first resume until destroy unbinds.
     */
    private final Activity activity;

    /**
     * Creates the controller.
     *
     * @param activity the camera activity
     */
    public BindingController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Binds the register service when the camera resumes.
     */
    public void resume() {
        Log.debug(TAG, "resume");
        // Runs on every resume while only destroy unbinds, so a resume after a pause binds again
        // with no unbind in between.
        KitCameraConnectUtil.bindService(activity);
    }

    /**
     * Dismisses the device dialog when the camera pauses.
     */
    public void pause() {
        Log.debug(TAG, "pause");
        // Pause only dismisses the dialog; the binding stays until destroy.
        KitCameraConnectUtil.dismissDeviceDialog(activity);
    }

    /**
     * Drops the binding when the camera is destroyed.
     */
    public void destroy() {
        Log.debug(TAG, "destroy");
        KitCameraConnectUtil.unbindService(activity);
    }
}
