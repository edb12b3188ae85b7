/*
 * Declares what a camera screen's parts can ask of a shared context: read, set and apply
 * parameters, reach the preferences, capture mode factory, capture state manager, activity and
 * camera device, and drive focus, capture and QR code preview frames.
 */
package com.huawei.camera.model;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Camera;

import com.huawei.camera.model.camera.AbstractCameraDevice;
import com.huawei.camera.model.capture.CaptureModeFactory;
import com.huawei.camera.model.capture.CaptureStateManager;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterManager;
import com.huawei.camera.model.parameter.menu.ComboPreferences;
import com.huawei.camera.opengl.CameraScreenNail;

/**
 * Camera context interface.
 *
 */
public interface CameraContext {

    ComboPreferences getComboPreferences();

    boolean setParameter(Parameter parameter);

    /**
     * The overload adds an ignoreDependency flag; both forms report their outcome as a boolean.
     */
    boolean setParameter(Parameter parameter, boolean ignoreDependency);

    ParameterManager getParameterManager();

    CaptureModeFactory getCaptureModeFactory();

    CaptureStateManager getCaptureStateManager();

    Activity getActivity();

    void applyParameters(boolean updateSettings);

    void onCapture();

    void onReviewCanceled();

    boolean isPaused();

    /**
     * Focus requests come in two shapes: setFocus and targetFocus take a RectF area, while
     * autoFocus and autoFocusMetering take a single Point, and each returns a boolean.
     */
    boolean setFocus(RectF rect);

    boolean autoFocus(Point point);

    boolean autoFocusMetering(Point screenPointOy);

    <T extends Parameter> T getParameter(Class<T> category);

    AbstractCameraDevice getCameraDevice();

    void setFirstFrameListener(final CameraScreenNail.OnFrameDrawnListener listener);

    boolean targetFocus(RectF rect);

    /**
     * The setToCamera flag lets a caller report a parameter change without also asking for it to
     * be applied to the camera.
     */
    void notifyParameterChanged(Parameter parameter, boolean setToCamera);

    <T extends Parameter> T getCurrentParameter(Class<T> category);

    void setCapturePrepareParameter();

    void lockFocus();

    void unlockFocus();

    boolean onLongPress(boolean quickHotKey);

    void enterManualFocus();

    boolean onBackPressed();

    void exitManualFocus();

    /**
     * This uses the legacy android.hardware.Camera preview callback type, and
     * cancelQRCodePreviewFrame takes the same callback type.
     */
    boolean requestQRCodePreviewFrame(Camera.PreviewCallback callback);

    void cancelQRCodePreviewFrame(Camera.PreviewCallback callback);
}
