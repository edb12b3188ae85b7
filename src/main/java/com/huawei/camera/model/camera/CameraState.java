package com.huawei.camera.model.camera;

import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.ConditionVariable;

import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.util.Log;

/**
 * The camera state base class. Design of the state machine has used the state pattern, CameraState declares an
 * interface to encapsulate the behavior associated with a particular state of the Context.
 */
public abstract class CameraState {
    /** Tag for class. */
    private static final String TAG = "CAMERA3_" + CameraState.class.getSimpleName();
    /**
     * Base state. Most actions only log and return false or do nothing. Subclasses override what
     * their state allows.
     */
    protected CameraOperator mCameraOperator;

    /**
     * Constructor.
     * @param cameraOperator The camera operator.
     */
    public CameraState(CameraOperator cameraOperator) {
        mCameraOperator = cameraOperator;
    }

    /**
     * Open the camera.
     */
    public void openCamera() {
        Log.d(TAG, String.format("Call openCamera in %s.", getClassName()));
    }

    /**
     * Close the camera.
     */
    public void closeCamera() {
        Log.d(TAG, String.format("Call closeCamera in %s.", getClassName()));
    }

    /**
     * Start the preview.
     */
    public void startPreview() {
        Log.d(TAG, String.format("Call startPreview in %s.", getClassName()));
        // By default this moves to preview with startPreview and cancelAutoFocus true, so the new
        // state's onResume starts the preview.
        mCameraOperator.onCameraStateChanged(new CameraPreviewState(mCameraOperator, true, true, false), null);
    }

    /**
     * Stop the preview.
     */
    public void stopPreview() {
        // The stopped state stops the preview in onResume. A new ConditionVariable is passed with
        // this change, unlike other transitions, which pass null.
        mCameraOperator.onCameraStateChanged(new CameraStopedState(mCameraOperator, true), new ConditionVariable());
    }

    /**
     * Take a picture.
     */
    public void capture() {
        Log.d(TAG, String.format("Call capture in %s.", getClassName()));
    }

    /**
     * Called when capturing stops.
     */
    public void onCaptureStop() {
        Log.d(TAG, String.format("Call onCaptureStop in %s.", getClassName()));
    }

    /**
     * Called when capturing has finished.
     * @param startPreview Indicate if start preview.
     */
    public void onCaptureFinished(boolean startPreview) {
        // The operator is notified before logging. The startPreview argument is ignored here.
        mCameraOperator.onCaptureFinished();
        Log.d(TAG, String.format("Call onCaptureFinished in %s.", getClassName()));
    }

    /**
     * Set AF and AE metering at the given point.
     * @param point The coordinates of the screen point.
     * @return True if set AF and AE metering success, otherwise false.
     */
    public boolean autoFocusMetering(Point point) {
        Log.d(TAG, String.format("Call autoFocusMetering in %s.", getClassName()));
        return false;
    }

    /**
     * Auto focus at the given point.
     * @param point The expected focus point
     * @return The focus result
     */
    public boolean autoFocus(Point point) {
        Log.d(TAG, String.format("Call autoFocus in %s.", getClassName()));
        return false;
    }

    /**
     * Auto focus callback.
     * @param success Indicate if auto focus success or not.
     */
    public void onAutoFocus(boolean success) {
        Log.d(TAG, String.format("Call onAutoFocus in %s.", getClassName()));
    }

    /**
     * Auto focus moving callback.
     * @param isMovingStart Indicate if auto focus moving start or end.
     */
    public void onAutoFocusMoving(boolean isMovingStart) {
        Log.d(TAG, String.format("Call onAutoFocusMoving in %s.", getClassName()));
    }

    /**
     * Called when a parameter has changed.
     * @param parameter The parameter that has changed.
     * @param setToDeviceImmediately Indicate if the parameter is set to the device immediately.
     */
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
        mCameraOperator.onParameterChanged(parameter, setToDeviceImmediately);
    }

    /**
     * Set a parameter.
     * @param parameter The parameter to set.
     * @param setToDeviceImmediately Indicate if the parameter is set to the device immediately.
     * @return True if set parameter success, otherwise false.
     */
    public boolean setParameter(Parameter parameter, boolean setToDeviceImmediately) {
        mCameraOperator.setParameter(parameter, setToDeviceImmediately);
        // Always returns true, whatever the operator does with the parameter.
        return true;
    }

    /**
     * Notify that a parameter has changed.
     * @param parameter The parameter to set.
     * @param setToDeviceImmediately Indicate if the parameter is set to the device immediately.
     */
    public void notifyParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
        mCameraOperator.notifyParameterChanged(parameter, setToDeviceImmediately);
    }

    /**
     * Called when this state becomes the current state.
     */
    public void onResume() {
        Log.d(TAG, String.format("Call onResume in %s.", getClassName()));
    }

    /**
     * Called on pause.
     */
    public void onPause() {
        Log.d(TAG, String.format("Call onPause in %s.", getClassName()));
    }

    /**
     * Lock the focus.
     */
    public void lockFocus() {
        Log.d(TAG, String.format("Call lockFocus in %s.", getClassName()));
    }

    /**
     * Unlock the focus.
     */
    public void unlockFocus() {
        Log.d(TAG, String.format("Call unlockFocus in %s.", getClassName()));
    }

    /**
     * Handle the back key.
     * @return true if consumed ,otherwise false.
     */
    public boolean onBackPressed() {
        return mCameraOperator.onBackPressed();
    }

    /**
     * Get the description of current state.
     * @return The state description.
     */
    protected String getClassName() {
        return getClass().getSimpleName();
    }

    /**
     * Request a preview frame for QR code scanning.
     * @param previewCallback The callback of the preview frame
     * @return Request success or not
     */
    public boolean requestQRCodePreviewFrame(Camera.PreviewCallback previewCallback) {
        Log.d(TAG, String.format("requestQRCodePreviewFrame in %s.", getClassName()));
        return false;
    }

    /**
     * Whether burst capture can start.
     * @return True if burst capture is allowed, otherwise false.
     */
    public boolean canBurst() {
        // Burst is refused by default. The preview state overrides this to allow it.
        Log.d(TAG, String.format("Call onLongPress in %s.", getClassName()));
        return false;
    }

    /**
     * Enter manual focus.
     */
    public void enterManualFocus() {
        Log.d(TAG, String.format("Call enterManualFocus in %s.", getClassName()));
    }

    /**
     * Set the focus area.
     * @param rectf the affected focused area.
     * @return True if set AF and AE metering success, otherwise false.
     */
    public boolean setFocus(RectF rectf) {
        Log.d(TAG, String.format("Call setFocus in %s.", getClassName()));
        return false;
    }

}
