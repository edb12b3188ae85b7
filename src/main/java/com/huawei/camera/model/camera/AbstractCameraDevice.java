/*
 * Declares the abstract contract a camera device implementation must fulfil: focus control by
 * rectangle or point, focus locking and manual focus, preview start and stop, capture
 * notifications, lifecycle hooks, and typed access to Parameter objects keyed by their class. It
 * implements Camera.AutoFocusMoveCallback but does not declare onAutoFocusMoving, so a concrete
 * subclass must also supply that callback. Every method here is abstract, and no state or call
 * order is enforced at this level.
 */
package com.huawei.camera.model.camera;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.opengl.CameraScreenNail;

/**
 * Camera device interface.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public abstract class AbstractCameraDevice implements Camera.AutoFocusMoveCallback {

    public abstract int getCameraId();

    public abstract boolean setFocus(RectF focusRect);

    public abstract boolean targetFocus(RectF focusRect);

    public abstract boolean autoFocus(Point focusPoint);

    public abstract void lockFocus();

    public abstract void unlockFocus();

    public abstract void applyParameters(boolean isLocked);

    public abstract void onResume();

    public abstract boolean onBackPressed();

    public abstract void onPause();

    public abstract void onReviewCanceled();

    public abstract void onCapture();

    public abstract void startTargetDetection();

    public abstract void stopTargetDetection();

    public abstract void setFlashStatus(String flashMode);

    public abstract void stopPreview();

    public abstract void startPreview();

    public abstract boolean onLongPress(boolean faceDetected);

    /**
     * Both parameter getters are generic in the Parameter subclass passed as cls, so callers get
     * the concrete type back without casting.
     */
    public abstract <T extends Parameter> T getCurrentParameter(Class<T> cls);

    public abstract <T extends Parameter> T getParameter(Class<T> cls);

    /**
     * The boolean result tells the caller whether the parameter was accepted, and the immediately
     * flag also appears on both parameter-change callbacks below.
     */
    public abstract boolean setParameter(Parameter parameter, boolean immediately);

    public abstract CameraContext getCameraContext();

    public abstract void onAutoFocus(boolean success);

    public abstract void enterManualFocus();

    public abstract void exitManualFocus();

    public abstract boolean autoFocusMetering(Point focusPoint);

    public abstract void onParameterChanged(Parameter parameter, boolean immediately);

    public abstract void notifyParameterChanged(Parameter parameter, boolean immediately);

    public abstract void notifyCaptureStop();

    public abstract void notifyCaptureFinished(boolean startPreview);

    public abstract void notifyCaptureFakeData(int textureWidth, int textureHeight);

    public abstract void setFirstFrameListener(CameraScreenNail.OnFrameDrawnListener listener);

    /**
     * Like requestQRCodePreviewFrame, this takes a single Camera.PreviewCallback and reports
     * success as a boolean. cancelQRCodePreviewFrame takes the same callback type to withdraw a
     * request.
     */
    public abstract boolean _setOneShotPreviewCallback(final Camera.PreviewCallback callback);

    public abstract boolean requestQRCodePreviewFrame(Camera.PreviewCallback callback);

    public abstract void cancelQRCodePreviewFrame(Camera.PreviewCallback callback);
}
