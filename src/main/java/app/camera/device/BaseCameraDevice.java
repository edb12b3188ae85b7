/*
 * Supplies do-nothing defaults for the RealDevice methods below, so a concrete device class only
 * overrides the operations it supports. Request-submission methods return -1. Builder, session and
 * characteristics getters return null. Session-creation and collaboration methods ignore their
 * arguments, and the high-speed request list is empty. No fields are held, so the defaults share
 * no state and need no call order.
 */
package app.camera.device;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.Handler;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.device.RealDevice;
import com.huawei.camera2.impl.cameraservice.session.SessionParameters;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Abstract although it declares no abstract method, so it is only usable through a subclass.
 */
public abstract class BaseCameraDevice implements RealDevice {
    /**
     * The -1 result marks that nothing was submitted; the capture, burst and repeating-burst
     * defaults below return the same value.
     */
    @Override
    public int setRepeatingRequest(android.hardware.camera2.CaptureRequest captureRequest, android.hardware.camera2.CameraCaptureSession.CaptureCallback captureCallback) {
        return -1;
    }

    /**
     * Final, so no subclass can report true here.
     */
    @Override
    public final boolean isMtkDual() {
        return false;
    }

    @Override
    public int setRepeatingBurst(List<android.hardware.camera2.CaptureRequest> list, android.hardware.camera2.CameraCaptureSession.CaptureCallback captureCallback) {
        return -1;
    }

    /**
     * Both createCaptureRequest overloads return null rather than throwing, so callers must
     * null-check the builder before use.
     */
    @Override
    public android.hardware.camera2.CaptureRequest.Builder createCaptureRequest(int templateType, String cameraId) throws android.hardware.camera2.CameraAccessException {
        return null;
    }

    @Override
    public android.hardware.camera2.CaptureRequest.Builder createCaptureRequest(int templateType, Set<String> set) throws android.hardware.camera2.CameraAccessException {
        return null;
    }

    /**
     * These defaults never create a session, so this getter matches the empty creation methods
     * below.
     */
    @Override
    public CameraCaptureSession getCaptureSession() {
        return null;
    }

    /**
     * The state callback and handler are dropped, so with this default no configured or failed
     * callback is delivered; the same holds for the four other session-creation methods.
     */
    @Override
    public void createCaptureSession(List<Surface> surfaces, android.hardware.camera2.CameraCaptureSession.StateCallback callback, Handler handler) {
    }

    @Override
    public void createCaptureSessionByOutputConfigurations(List<OutputConfiguration> outputConfigurations, android.hardware.camera2.CameraCaptureSession.StateCallback callback, Handler handler) {
    }

    @Override
    public void createCaptureSessionBySessionConfiguration(List<OutputConfiguration> outputConfigurations, android.hardware.camera2.CameraCaptureSession.StateCallback callback, Handler handler, SessionParameters sessionParameters) {
    }

    @Override
    public void createConstrainedHighSpeedCaptureSession(List<Surface> surfaces, android.hardware.camera2.CameraCaptureSession.StateCallback callback, Handler handler) {
    }

    @Override
    public void createHighSpeedCaptureSessionWithRequest(List<Surface> surfaces, android.hardware.camera2.CameraCaptureSession.StateCallback callback, Handler handler, android.hardware.camera2.CaptureRequest captureRequest) throws android.hardware.camera2.CameraAccessException {
    }

    /**
     * Collections.emptyList() is immutable, so callers can iterate the result without a null check
     * but cannot add to it.
     */
    @Override
    public List<android.hardware.camera2.CaptureRequest> createHighSpeedRequestList(android.hardware.camera2.CaptureRequest captureRequest) throws android.hardware.camera2.CameraAccessException {
        return Collections.emptyList();
    }

    /**
     * The init request builders also return null, matching createCaptureRequest.
     */
    @Override
    public CaptureRequestBuilder initPreviewRequest(int templateType, Set<String> cameraId) throws android.hardware.camera2.CameraAccessException {
        return null;
    }

    @Override
    public CaptureRequestBuilder initCaptureRequest(int templateType, String cameraId) throws android.hardware.camera2.CameraAccessException {
        return null;
    }

    @Override
    public CaptureRequestBuilder initCaptureRequest(int templateType, Set<String> cameraId) throws android.hardware.camera2.CameraAccessException {
        return null;
    }

    @Override
    public void collaborateSurface(Surface surface, OutputConfiguration outputConfiguration, CaptureRequestBuilder builder) {
    }

    @Override
    public void exitCollaborate(CaptureRequestBuilder builder) {
    }

    /**
     * Code that queries capabilities through this default gets null and must handle it.
     */
    @Override
    public SilentCameraCharacteristics getCameraCharacteristics() {
        return null;
    }

    @Override
    public void setNeedChangeSessionType(boolean z) {
    }

    @Override
    public int capture(android.hardware.camera2.CaptureRequest captureRequest, android.hardware.camera2.CameraCaptureSession.CaptureCallback captureCallback) {
        return -1;
    }

    @Override
    public int captureBurst(List<android.hardware.camera2.CaptureRequest> list, android.hardware.camera2.CameraCaptureSession.CaptureCallback captureCallback) {
        return -1;
    }

    @Override
    public int capture(CaptureRequestBuilder requestBuilder, android.hardware.camera2.CameraCaptureSession.CaptureCallback callback) {
        return -1;
    }
}
