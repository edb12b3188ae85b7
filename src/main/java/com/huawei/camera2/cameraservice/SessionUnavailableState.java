/*
 * Represents the camera service state while a capture session is being configured. Request-builder
 * creation, size settings, camera switching and surface changes still go straight to the shared
 * CameraServiceInternal. The capture, burst, repeating and abort methods that
 * SessionAvailableState forwards are not overridden here, so they fall to the inherited BaseState
 * versions. onSessionConfiged moves the service back to SessionAvailableState, and both close
 * events move it to ClosedState, each time passing on the same two references.
 */
package com.huawei.camera2.cameraservice;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;

/**
 * Describe a state of CameraServiceImpl.
 * Event: Receive the message that camera session is being configured
 * Action: 
 * 		1.Wait for the session of camera to be configured
 * 		2.Set state to SessionAvailableState or ClosedState
 */
public class SessionUnavailableState extends BaseState
{
    /**
     * Constructor
     * @param cameraServiceImpl the CameraService.
     * @param cameraServiceInternal the internal camera service
     */
    public SessionUnavailableState(CameraServiceImpl cameraServiceImpl, CameraServiceInternal cameraServiceInternal)
    {
        super(cameraServiceImpl, cameraServiceInternal);
    }

    @Override
    public boolean switchCamera(int deviceMode)
    {
        // Switching camera is still forwarded while configuration is in progress.
        return cameraServiceInternal.switchCamera(deviceMode);
    }

    @Override
    public List<CaptureRequest> createHighSpeedRequestList(CaptureRequest firstCaptureRequest) throws CameraAccessException
    {
        // Forwarded even though no session is ready yet; any CameraAccessException propagates to
        // the caller.
        return cameraServiceInternal.createHighSpeedRequestList(firstCaptureRequest);
    }

    @Override
    public CaptureRequestBuilder initPreviewRequest(int templateType)
    {
        return cameraServiceInternal.initPreviewRequest(templateType);
    }

    @Override
    public CaptureRequestBuilder createPreviewRequest(int templateType)
    {
        return cameraServiceInternal.createPreviewRequest(templateType);
    }

    @Override
    public CaptureRequestBuilder initCaptureRequest(int templateType)
    {
        return cameraServiceInternal.initCaptureRequest(templateType);
    }

    @Override
    public void setPreviewSize(Size previewSize)
    {
        cameraServiceInternal.setPreviewSize(previewSize);
    }

    @Override
    public void setVideoSize(Size videoSize)
    {
        cameraServiceInternal.setVideoSize(videoSize);
    }

    @Override
    public void preChangeSurface()
    {
        cameraServiceInternal.preChangeSurface();
    }

    @Override
    public void addSurfaceWraps(List<SurfaceWrap> surfacesToAdd)
    {
        // Surfaces are converted by toCoreSurfaceWraps exactly as in SessionAvailableState, so
        // they can be added or removed before onSessionConfiged arrives.
        cameraServiceInternal.addSurfaceWraps(toCoreSurfaceWraps(surfacesToAdd));
    }

    @Override
    public void removeSurfaceWraps(List<SurfaceWrap> surfacesAdded)
    {
        cameraServiceInternal.removeSurfaceWraps(toCoreSurfaceWraps(surfacesAdded));
    }

    @Override
    public void removeImageReaders(List<ImageReader> imageReadersToRemove)
    {
        cameraServiceInternal.removeImageReaders(imageReadersToRemove);
    }

    @Override
    public void applySurfacesChange(boolean needCreateSession, CameraCaptureSession.StateCallback stateCallback, boolean isHighSpeedSessionModel)
    {
        // Because this is forwarded here too, a change with needCreateSession set can reach the
        // internal service while a session is still being set up.
        cameraServiceInternal.applySurfacesChange(needCreateSession, stateCallback, isHighSpeedSessionModel);
    }

    /**
     * The callers' form of a surfaces change: the internal service takes the session, callback and
     * high speed flags; it holds no sharing surface or twins single session, so the last two flags
     * have nothing to act on there.
     */
    @Override
    public void applySurfacesChange(boolean needCreateSession, HwCallback.HwCaptureSessionStateCallback stateCallback,
                                    boolean isHighSpeedSessionModel, boolean isNeedRemoveSharingSurface,
                                    boolean isRestartSingleSessionInTwins)
    {
        cameraServiceInternal.applySurfacesChange(needCreateSession, stateCallback, isHighSpeedSessionModel);
    }

    @Override
    public void setCaptureSize(Size captureSize, int captureImageFormat)
    {
        cameraServiceInternal.setCaptureSize(captureSize, captureImageFormat);
    }

    @Override
    public void setRealCaptureSize(int[] inputSize)
    {
        cameraServiceInternal.setRealCaptureSize(inputSize);
    }

    @Override
    public void onSessionConfiged()
    {
        // Configuration finished: a fresh SessionAvailableState takes over, and captures and
        // repeating requests are forwarded again from there.
        cameraServiceImpl.switchState(new SessionAvailableState(cameraServiceImpl, cameraServiceInternal));
    }

    @Override
    public void onCameraCloseStart()
    {
        // Closing during configuration goes straight to ClosedState without passing through
        // SessionAvailableState; either close event is enough.
        cameraServiceImpl.switchState(new ClosedState(cameraServiceImpl, cameraServiceInternal));
    }

    @Override
    public void onCameraClosed()
    {
        cameraServiceImpl.switchState(new ClosedState(cameraServiceImpl, cameraServiceInternal));
    }
}
