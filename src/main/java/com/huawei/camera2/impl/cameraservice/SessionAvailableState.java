/*
 * Camera service state used while a capture session is configured and ready. Every data call, from
 * size and surface setup through request building to capture, repeating and burst submission, is
 * forwarded unchanged to cameraServiceInternal, and return values and exceptions pass straight
 * back. The lifecycle callbacks replace the state held by cameraServiceImpl with a new object: a
 * session configuration start moves to SessionUnavailableState, and either the start or the end of
 * camera close moves to ClosedState. Capture and repeating-request methods are overridden here but
 * not in SessionUnavailableState, so calls made in that state fall to BaseState instead.
 */
package com.huawei.camera2.impl.cameraservice;

import app.camera.CameraServiceInternal;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;
import java.util.Map;

public class SessionAvailableState extends BaseState {
    public SessionAvailableState(CameraServiceImpl cameraServiceImpl, CameraServiceInternal cameraServiceInternal) {
        super(cameraServiceImpl, cameraServiceInternal);
    }

    /**
     * Reports the session as ready; SessionUnavailableState leaves this to BaseState.
     */
    @Override
    protected boolean isSessionAvailable() {
        return true;
    }

    @Override
    public void applySurfacesChange(boolean needReconfig, HwCallback.HwCaptureSessionStateCallback captureCallback,
                                    boolean isConfiging, boolean waitCapture, boolean isFullTimeOperation) {
        // All five flags pass through unchanged; whether the session is reconfigured is decided by
        // cameraServiceInternal, not by this state.
        cameraServiceInternal.applySurfacesChange(needReconfig, captureCallback, isConfiging, waitCapture, isFullTimeOperation);
    }

    @Override
    public void setRealCaptureSize(int[] value) {
        cameraServiceInternal.setRealCaptureSize(value);
    }

    @Override
    public void setCaptureSize(Size size, int format) {
        cameraServiceInternal.setCaptureSize(size, format);
    }

    @Override
    public void setPreviewSize(Size size) {
        cameraServiceInternal.setPreviewSize(size);
    }

    @Override
    public void setVideoSize(Size size) {
        cameraServiceInternal.setVideoSize(size);
    }

    @Override
    public void setCustomizedImageReader(boolean isCustomizedImageReader) {
        cameraServiceInternal.setCustomizedImageReader(isCustomizedImageReader);
    }

    @Override
    public void preChangeSurface() {
        cameraServiceInternal.preChangeSurface();
    }

    @Override
    public void addSurfaceWraps(List<SurfaceWrap> wraps) {
        cameraServiceInternal.addSurfaceWraps(wraps);
    }

    @Override
    public void removeSurfaceWraps(List<SurfaceWrap> wraps) {
        cameraServiceInternal.removeSurfaceWraps(wraps);
    }

    @Override
    public void removeImageReaders(List<ImageReader> imageReaders) {
        cameraServiceInternal.removeImageReaders(imageReaders);
    }

    @Override
    public CaptureRequestBuilder initPreviewRequest(int templateType) {
        return cameraServiceInternal.initPreviewRequest(templateType);
    }

    @Override
    public CaptureRequestBuilder initCaptureRequest(int templateType) {
        return cameraServiceInternal.initCaptureRequest(templateType);
    }

    /**
     * The int results of this call and the following submission calls come back from
     * cameraServiceInternal unchanged; this state adds no checks of its own.
     */
    @Override
    public int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback listener) {
        return cameraServiceInternal.setRepeatingBurst(requests, listener);
    }

    @Override
    public int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback listener) {
        return cameraServiceInternal.capture(request, listener);
    }

    @Override
    public int capture(CaptureRequestBuilder requestBuilder, CameraCaptureSession.CaptureCallback listener) {
        return cameraServiceInternal.capture(requestBuilder, listener);
    }

    @Override
    public int previewFlowCapture(final CaptureRequest request, final CameraCaptureSession.CaptureCallback listener) {
        return cameraServiceInternal.previewFlowCapture(request, listener);
    }

    @Override
    public int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback listener) {
        return cameraServiceInternal.setRepeatingRequest(request, listener);
    }

    @Override
    public int setRepeatingRequest(CaptureRequestBuilder requestBuilder, CameraCaptureSession.CaptureCallback listener) {
        return cameraServiceInternal.setRepeatingRequest(requestBuilder, listener);
    }

    @Override
    public int captureBurst(CaptureRequestBuilder requestBuilder, List<CaptureRequest> lists,
                            CameraCaptureSession.CaptureCallback listener, Map<String, String> logTags) {
        return cameraServiceInternal.captureBurst(requestBuilder, lists, listener, logTags);
    }

    @Override
    public void abortCaptures() {
        // Forwarded without a state change, so the current state stays SessionAvailableState after
        // in-flight captures are aborted.
        cameraServiceInternal.abortCaptures();
    }

    @Override
    public CaptureRequestBuilder createPreviewRequest(int templateType) {
        return cameraServiceInternal.createPreviewRequest(templateType);
    }

    @Override
    public boolean switchCamera(int cameraId) {
        // Forwarded without a state change; this state switches only through the three lifecycle
        // callbacks below.
        return cameraServiceInternal.switchCamera(cameraId);
    }

    @Override
    public void onSessionConfigStart() {
        // A fresh SessionUnavailableState replaces this one, and that state in turn creates a new
        // SessionAvailableState when onSessionConfiged arrives.
        cameraServiceImpl.switchState(new SessionUnavailableState(cameraServiceImpl, cameraServiceInternal));
    }

    @Override
    public void onCameraCloseStart() {
        // Close start and close completion both lead to ClosedState, so the transition still
        // happens if only one of the two callbacks arrives while this state is current.
        cameraServiceImpl.switchState(new ClosedState(cameraServiceImpl, cameraServiceInternal));
    }

    @Override
    public void onCameraClosed() {
        cameraServiceImpl.switchState(new ClosedState(cameraServiceImpl, cameraServiceInternal));
    }

    @Override
    public List<CaptureRequest> createHighSpeedRequestList(CaptureRequest requestBuilder) throws CameraAccessException {
        // CameraAccessException from the internal service is not caught and reaches the caller.
        return cameraServiceInternal.createHighSpeedRequestList(requestBuilder);
    }
}
