/*
 * Device that performs no camera work. Each operation does nothing, logs, or returns a fixed
 * value: false for focus, QR, back-press, long-press and preview-callback requests, null for both
 * parameter getters, 0 for the camera id and true for setParameter. Lifecycle, capture and
 * parameter-notification calls log at error level, while focus and parameter queries log at debug
 * level. The only state it keeps is the CameraContext given to the constructor, which
 * getCameraContext returns unchanged.
 */
package com.huawei.camera.model.camera;

import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Camera;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.opengl.CameraScreenNail;
import com.huawei.camera.util.Log;

public class EmptyDevice extends AbstractCameraDevice {
    /** Tag for class. **/
    private static final String TAG = EmptyDevice.class.getSimpleName();
    /**
     * Stored without a null check and returned as is by getCameraContext.
     */
    private CameraContext mCameraContext;

    /**
     * Constructor.
     * @param cameraContext The instance of CameraContext.
     */
    public EmptyDevice(CameraContext cameraContext) {
        mCameraContext = cameraContext;
    }

    @Override
    public void startPreview() {
    }

    @Override
    public void stopPreview() {
    }

    @Override
    public void onPause() {
        Log.e(TAG, "EmptyDevice.onPause() was called.");
    }

    @Override
    public void onResume() {
        Log.e(TAG, "EmptyDevice.onResume() was called.");
    }

    @Override
    public void onCapture() {
        Log.e(TAG, "EmptyDevice.onCapture() was called.");
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
        // The message dereferences the parameter, so a null parameter throws NullPointerException
        // here; the same holds at setParameter and notifyParameterChanged.
        Log.e(TAG, "EmptyDevice.onParameterChanged(" + parameter.getClass().getSimpleName() + ") was called.");
    }

    @Override
    public boolean setParameter(Parameter parameter, boolean setToDeviceImmediately) {
        Log.d(TAG, "EmptyDevice.setParameter(" + parameter.getClass().getSimpleName() + ") was called.");
        // Reports success although nothing is stored, so a later getParameter for the same class
        // still returns null.
        return true;
    }

    @Override
    public void applyParameters(boolean canStartPreview) {
    }

    @Override
    public <T extends Parameter> T getParameter(Class<T> klass) {
        Log.d(TAG, "EmptyDevice.getParameter(" + klass.getSimpleName() + ") was called.");
        // Returns null for every class, so callers must handle a missing parameter; a null klass
        // throws in the log line first.
        return null;
    }

    @Override
    public <T extends Parameter> T getCurrentParameter(Class<T> klass) {
        Log.d(TAG, "EmptyDevice.getCurrentParameter(" + klass.getSimpleName() + ") was called.");
        return null;
    }

    @Override
    public void notifyParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
        Log.e(TAG, "EmptyDevice.notifyParameterChanged(" + parameter.getClass().getSimpleName() + ") was called.");
    }

    @Override
    public boolean _setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        // No preview callback is ever registered, so the request always reports failure.
        return false;
    }

    @Override
    public int getCameraId() {
        // Fixed id 0, whatever camera was requested.
        return 0;
    }

    @Override
    public void enterManualFocus() {
    }

    @Override
    public void exitManualFocus() {

    }

    @Override
    public CameraContext getCameraContext() {
        return mCameraContext;
    }

    @Override
    public void onReviewCanceled() {
    }

    @Override
    public boolean autoFocusMetering(Point touchPoint) {
        Log.d(TAG, "EmptyDevice.autoFocusMetering");
        // Focus requests here and in autoFocus and setFocus always report failure after a debug
        // log.
        return false;
    }

    @Override
    public boolean autoFocus(Point touchPoint) {
        Log.d(TAG, "EmptyDevice.autoFocus");
        return false;
    }

    @Override
    public void lockFocus() {
        Log.d(TAG, "EmptyDevice.lockFocus");
    }

    @Override
    public void unlockFocus() {
        Log.d(TAG, "EmptyDevice.unlockFocus");
    }

    @Override
    public boolean requestQRCodePreviewFrame(Camera.PreviewCallback qrCodeCallback) {
        // QR frame requests always fail, and the matching cancel does nothing.
        return false;
    }

    @Override
    public void cancelQRCodePreviewFrame(Camera.PreviewCallback qrCodeCallback) {
    }

    @Override
    public boolean onBackPressed() {
        Log.d(TAG, "EmptyDevice.onBackPressed");
        // The back press is never consumed.
        return false;
    }

    @Override
    public boolean setFocus(RectF areaF) {
        Log.d(TAG, "EmptyDevice.setFocus");
        return false;
    }

    @Override
    public boolean targetFocus(RectF areaF) {
        return false;
    }

    @Override
    public void setFirstFrameListener(CameraScreenNail.OnFrameDrawnListener listener) {
    }

    @Override
    public void onAutoFocus(boolean success) {
        Log.d(TAG, "EmptyDevice.onAutoFocus");
    }

    @Override
    public void startTargetDetection() {
    }

    @Override
    public void stopTargetDetection() {

    }

    @Override
    public void setFlashStatus(String status) {

    }

    @Override
    public void notifyCaptureFakeData(int colorType, int remainFrames) {

    }

    @Override
    public void onAutoFocusMoving(boolean isMovingStart, Camera cameraDevice) {
        Log.d(TAG, "EmptyDevice.onAutoFocusMoving");
    }

    @Override
    public void notifyCaptureStop() {
        Log.d(TAG, "EmptyDevice.notifyCaptureStop");
    }

    @Override
    public void notifyCaptureFinished(boolean startPreview) {
        Log.d(TAG, "EmptyDevice.notifyCaptureFinished");
    }

    @Override
    public boolean onLongPress(boolean isBurst) {
        // Returns false whether or not a burst is asked for.
        return false;
    }
}
