/*
 * Camera service state used while a capture session is being configured. It forwards size setup,
 * surface changes, request-builder creation, camera switching and high-speed list creation to
 * cameraServiceInternal. It does not override capture, repeating or burst submission,
 * abortCaptures or isSessionAvailable, which leaves those to BaseState. onSessionConfiged moves to
 * a new SessionAvailableState, and the start or end of camera close moves to ClosedState.
 */
package com.huawei.camera2.impl.cameraservice;

import app.camera.CameraServiceInternal;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;

public class SessionUnavailableState extends BaseState {
    public SessionUnavailableState(CameraServiceImpl cameraServiceImpl, CameraServiceInternal cameraServiceInternal) {
        super(cameraServiceImpl, cameraServiceInternal);
    }

    /**
     * Close can begin mid-configuration, so this state moves directly to ClosedState without
     * passing through SessionAvailableState.
     */
    @Override
    public void onCameraCloseStart() {
        cameraServiceImpl.switchState(new ClosedState(cameraServiceImpl, cameraServiceInternal));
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
    public boolean switchCamera(int cameraId) {
        return cameraServiceInternal.switchCamera(cameraId);
    }

    @Override
    public void onCameraClosed() {
        cameraServiceImpl.switchState(new ClosedState(cameraServiceImpl, cameraServiceInternal));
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
    public void onSessionConfiged() {
        // The end of configuration is the transition after which submission methods are forwarded
        // again, through a new SessionAvailableState.
        cameraServiceImpl.switchState(new SessionAvailableState(cameraServiceImpl, cameraServiceInternal));
    }

    @Override
    public List<CaptureRequest> createHighSpeedRequestList(CaptureRequest requestBuilder) throws CameraAccessException {
        // Builds the high-speed request list even before the session is ready;
        // CameraAccessException propagates to the caller.
        return cameraServiceInternal.createHighSpeedRequestList(requestBuilder);
    }

    @Override
    public CaptureRequestBuilder createPreviewRequest(int templateType) {
        return cameraServiceInternal.createPreviewRequest(templateType);
    }

    /**
     * Request builders are created even mid-configuration; only submission is left to BaseState in
     * this state.
     */
    @Override
    public CaptureRequestBuilder initPreviewRequest(int templateType) {
        return cameraServiceInternal.initPreviewRequest(templateType);
    }

    @Override
    public CaptureRequestBuilder initCaptureRequest(int templateType) {
        return cameraServiceInternal.initCaptureRequest(templateType);
    }

    @Override
    public void applySurfacesChange(boolean needReconfig, HwCallback.HwCaptureSessionStateCallback captureCallback,
                                    boolean isConfiging, boolean waitCapture, boolean isFullTimeOperation) {
        // Surface changes are still passed through during configuration, with the same five flags
        // as in SessionAvailableState.
        cameraServiceInternal.applySurfacesChange(needReconfig, captureCallback, isConfiging, waitCapture, isFullTimeOperation);
    }
}
