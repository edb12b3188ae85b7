/*
 * Represents the camera service state in which a capture session is ready. Almost every request is
 * passed straight to the shared CameraServiceInternal with the same arguments, and its result is
 * returned unchanged. This covers request-builder creation, size settings, surface changes,
 * captures, repeating requests and aborts. The two references given to the constructor are handed
 * to every state this class creates, so all states act on the same service pair. Close events move
 * the service to ClosedState, and the start of session configuration moves it to
 * SessionUnavailableState, whose completion callback creates a new instance of this class.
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
import java.util.Map;

/**
 * Describe a state of CameraServiceImpl.
 * Event: Receive the message that camera session ready
 * Action: 
 * 		1.Forward requests to the session
 * 		2.Set state to SessionUnavailableState or ClosedState
 */
public class SessionAvailableState extends BaseState
{

    /**
     * Constructor
     * @param cameraServiceImpl the CameraService.
     * @param cameraServiceInternal the internal camera service
     */
    public SessionAvailableState(CameraServiceImpl cameraServiceImpl, CameraServiceInternal cameraServiceInternal)
    {
        // Both references are kept by BaseState and read below as cameraServiceImpl and
        // cameraServiceInternal; every transition passes the same pair on.
        super(cameraServiceImpl, cameraServiceInternal);
    }

    @Override
    public boolean switchCamera(int deviceMode)
    {
        // Camera switching is forwarded both here and while the session is being configured; the
        // boolean result comes straight from the internal service.
        return cameraServiceInternal.switchCamera(deviceMode);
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
    public void preChangeSurface()
    {
        cameraServiceInternal.preChangeSurface();
    }

    @Override
    public void addSurfaceWraps(List<SurfaceWrap> surfacesToAdd)
    {
        // The caller's list is run through the inherited toCoreSurfaceWraps first, and the
        // internal service gets the converted list; removal below converts the same way, so adding
        // and removing use one form.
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
    public List<CaptureRequest> createHighSpeedRequestList(CaptureRequest firstCaptureRequest) throws CameraAccessException
    {
        // CameraAccessException is not caught here; it propagates from the internal service to the
        // caller.
        return cameraServiceInternal.createHighSpeedRequestList(firstCaptureRequest);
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
    public void setRealCaptureSize(int[] inputSize)
    {
        cameraServiceInternal.setRealCaptureSize(inputSize);
    }

    @Override
    public void applySurfacesChange(boolean needCreateSession, CameraCaptureSession.StateCallback stateCallback, boolean isHighSpeedSessionModel)
    {
        // The framework callback form goes through with all three arguments unchanged.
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
    public int previewFlowCapture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback)
    {
        return cameraServiceInternal.previewFlowCapture(request, callback);
    }

    @Override
    public int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback)
    {
        // Captures are forwarded only while this state is current; once onSessionConfigStart
        // switches away, SessionUnavailableState does not override the capture methods.
        return cameraServiceInternal.capture(request, callback);
    }

    @Override
    public int capture(CaptureRequestBuilder request, CameraCaptureSession.CaptureCallback callback)
    {
        return cameraServiceInternal.capture(request, callback);
    }

    @Override
    public int captureBurst(CaptureRequestBuilder firstCaptureRequest, List<CaptureRequest> requests,
                            CameraCaptureSession.CaptureCallback callback, Map<String, String> physicalIdMaps)
    {
        // The physical id map travels with the burst unchanged; this method adds no filtering of
        // its own.
        return cameraServiceInternal.captureBurst(firstCaptureRequest, requests, callback, physicalIdMaps);
    }

    @Override
    public int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback)
    {
        return cameraServiceInternal.setRepeatingRequest(request, callback);
    }

    @Override
    public int setRepeatingRequest(CaptureRequestBuilder request, CameraCaptureSession.CaptureCallback callback)
    {
        return cameraServiceInternal.setRepeatingRequest(request, callback);
    }

    @Override
    public int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback listener)
    {
        return cameraServiceInternal.setRepeatingBurst(requests, listener);
    }

    @Override
    public void abortCaptures()
    {
        // SessionUnavailableState does not override abortCaptures, so in that state the inherited
        // BaseState version runs instead of this forward.
        cameraServiceInternal.abortCaptures();
    }

    @Override
    public void onCameraCloseStart()
    {
        // Both the start of closing and the closed event lead to a fresh ClosedState, so either
        // one alone is enough to leave this state.
        cameraServiceImpl.switchState(new ClosedState(cameraServiceImpl, cameraServiceInternal));
    }

    @Override
    public void onCameraClosed()
    {
        cameraServiceImpl.switchState(new ClosedState(cameraServiceImpl, cameraServiceInternal));
    }

    @Override
    public void onSessionConfigStart()
    {
        // Beginning a new session configuration hands control to SessionUnavailableState; its
        // onSessionConfiged creates a new SessionAvailableState, which closes the loop.
        cameraServiceImpl.switchState(new SessionUnavailableState(cameraServiceImpl, cameraServiceInternal));
    }
}
