package com.huawei.camera.controller.tracking;

import android.graphics.Point;
import android.graphics.Rect;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.Face;
import com.huawei.camera.util.Log;

/**
 * Base state class of TrackingController.<br>
 */
public abstract class TrackingState {
    private static final String TAG = "CAMERA3_" + TrackingState.class.getSimpleName();
    protected TrackingController mTrackingController;
    protected CameraContext mCameraContext;

    /**
     * Construction method.
     *
     * @param trackingController
     *            The TrackingController.
     */
    public TrackingState(TrackingController trackingController) {
        this.mTrackingController = trackingController;
        this.mCameraContext = trackingController.getCameraContext();
    }

    /**
     * Callback when tap the preview on camera application.<br>
     *
     * @param x
     *            The X coordinate of the point.
     * @param y
     *            The Y coordinate of the point.
     * @return true, if successful, false otherwise.
     */
    boolean onSingleTapUp(int x, int y) {
        // By default a tap is not handled, and false is returned.
        Log.d(TAG, String.format("Call onSingleTapUp in %s.", getClassName()));
        return false;
    }

    /**
     * Callback when entering this state.<br>
     */
    void onResume() {

    }

    /**
     * Callback when leaving this state.<br>
     */
    void onPause() {

    }

    /**
     * Callback on the state of continuous focused.<br>
     *
     * @param focusStart
     *            true when focus is started; otherwise is false.
     */
    void onAutoFocusMoving(boolean focusStart) {
        // Each default callback only logs, so a subclass overrides just the events it reacts to.
        Log.d(TAG, String.format("Call onAutoFocusMoving in %s.", getClassName()));
    }

    /**
     * Callback when focus is started.
     *
     * @param touchPoint
     *            the focus point.
     */
    void onAutoFocusStart(Point touchPoint) {
        Log.d(TAG, String.format("Call onAutoFocusStart in %s.", getClassName()));
    }

    /**
     * Callback when focus is ended.
     *
     * @param success
     *            true when focus successfully; otherwise is false.
     */
    void onAutoFocus(boolean success) {
        Log.d(TAG, String.format("Call onAutoFocus in %s.", getClassName()));
    }

    /**
     * Callback when faces are detected.
     *
     * @param faces
     *            the list of faces.
     */
    void onFaceDetection(Face[] faces) {
        Log.d(TAG, String.format("Call onFaceDetection in %s.", getClassName()));
    }

    /**
     * Callback when a face appears.
     */
    void onFaceAppear() {
        Log.d(TAG, String.format("Call onFaceAppear in %s.", getClassName()));
    }

    /**
     * The faces are disappear.
     */
    void onFaceDisappear() {
        Log.d(TAG, String.format("Call onFaceDisappear in %s.", getClassName()));
    }

    /**
     * When the target is detected, callback to the method.
     *
     * @param targetRect
     *            the rectangle of target.
     */
    void onTargetDetection(Rect targetRect) {
        Log.d(TAG, String.format("Call onTargetDetection in %s.", getClassName()));
    }

    /**
     * Callback when the target does not exist.
     */
    void onTargetDisappear() {
        Log.d(TAG, String.format("Call onTargetDisappear in %s.", getClassName()));
    }

    /** The target has appeared. */
    void onTargetAppear() {
        Log.d(TAG, String.format("Call onTargetAppear in %s.", getClassName()));
    }

    /**
     * Gets the class name.
     *
     * @return The class name.
     */
    protected String getClassName() {
        return this.getClass().getSimpleName();
    }
}
