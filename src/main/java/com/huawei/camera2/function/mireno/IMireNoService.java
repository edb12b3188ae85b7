package com.huawei.camera2.function.mireno;

import android.app.Activity;

import com.huawei.camera2.ui.element.drawable.OnMireNoStateChangedListener;

/**
 * Use the interface to realize the voice capture
 *
 */
public interface IMireNoService {

    /**
     * Initialize the parameters of MireNo
     *
     * @param callback all the callbacks
     * @param activity Activity
     * @param shutterAction shutterAction
     */
    void initialize(OnMireNoStateChangedListener callback, Activity activity, ShutterButtonAction shutterAction);

    /**
     * Set the shutter button instance and its related event listener.
     *
     * @param shutterAction shutterAction
     */
    void setShutterButtonAction(ShutterButtonAction shutterAction);

    /**
     * Called when the camera begins to take a picture.
     */
    void onCaptureStart();

    /**
     * Called when the camera stops to take a picture.
     */
    void onCaptureStop();

    /**
     * Called when the camera takes a picture.
     */
    void onCapture();

    /**
     * Called when the camera needs to takes a picture.
     */
    void onCapturePrepare();

    /**
     * Called when the camera is finished taking a picture.
     */
    void onCaptureFinished();

    /**
     * Called when the camera is action canceled.
     */
    void onCaptureCanceled();

    /**
     * Called when call the wnd listener get focus
     *
     * @param hasFocus true if has focus
     */
    void onWindowFocusChanged(boolean hasFocus);

    /**
     * Destroys the voice capture service.
     */
    void destroy();

    /**
     * onPause
     */
    void onPause();

    /**
     * when listen phone hang up
     */
    void onPhoneHangup();
}
