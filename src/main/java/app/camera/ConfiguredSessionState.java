/*
 * Forwards camera work to the shared CameraServiceInternal while the capture session is
 * configured, and swaps the host's state object when lifecycle events arrive. Nearly every
 * override passes its arguments straight to sessionState and returns its result unchanged, so the
 * real work and all session data live there. Unlike ConfiguringSessionState, this state also
 * overrides the capture, repeating-request, burst, preview-flow and abort calls. Close events move
 * the host to ClosedState, and a new configuration start moves it to ConfiguringSessionState, each
 * new state built around the same host and sessionState.
 */
package app.camera;

import com.huawei.camera2.surface.SurfaceWrap;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;

import java.util.List;
import java.util.Map;

/**
 * Session is configured. Most methods can be invoked in this state.
 */
public final class ConfiguredSessionState extends BaseCameraState
{
    /**
     * Each state holds the same host and CameraServiceInternal instance, so moving between states
     * never loses session data.
     */
    public ConfiguredSessionState(CameraServiceImpl host, CameraServiceInternal sessionState)
    {
        super(host, sessionState);
    }

    @Override
    public final void preChangeSurface()
    {
        sessionState.preChangeSurface();
    }

    /**
     * Surface lists go to sessionState as given; nothing here checks them for null, emptiness or
     * duplicates, so those cases behave as sessionState handles them.
     */
    @Override
    public final void addSurfaceWraps(List<SurfaceWrap> surfaceWraps)
    {
        sessionState.addSurfaceWraps(surfaceWraps);
    }

    @Override
    public final void removeSurfaceWraps(List<SurfaceWrap> surfaceWraps)
    {
        sessionState.removeSurfaceWraps(surfaceWraps);
    }

    @Override
    public final void removeVideoSurface()
    {
        sessionState.removeVideoSurface();
    }

    /**
     * The five flags are passed on in the same order they arrive; since four of them are booleans,
     * a caller that swaps two of them still compiles.
     */
    @Override
    public final void applySurfacesChange(boolean reuse, HwCallback.HwCaptureSessionStateCallback callback,
                                          boolean setupDisplayOrientation, boolean isForceReset, boolean isAsync)
    {
        sessionState.applySurfacesChange(reuse, callback, setupDisplayOrientation, isForceReset, isAsync);
    }

    /**
     * Capture from a builder; the int result comes back from sessionState unchanged, and the
     * overload taking an already built CaptureRequest follows further down.
     */
    @Override
    public final int capture(CaptureRequestBuilder requestBuilder, CameraCaptureSession.CaptureCallback listener)
    {
        return sessionState.capture(requestBuilder, listener);
    }

    @Override
    public final CaptureRequestBuilder initCaptureRequest(int templateType)
    {
        return sessionState.initCaptureRequest(templateType);
    }

    @Override
    public final int previewFlowCapture(CaptureRequest request, CameraCaptureSession.CaptureCallback listener)
    {
        return sessionState.previewFlowCapture(request, listener);
    }

    @Override
    public final int setRepeatingRequest(CaptureRequestBuilder requestBuilder, CameraCaptureSession.CaptureCallback listener)
    {
        return sessionState.setRepeatingRequest(requestBuilder, listener);
    }

    @Override
    public final void abortCaptures()
    {
        sessionState.abortCaptures();
    }

    @Override
    public final void setCustomizedImageReader(boolean process)
    {
        sessionState.setCustomizedImageReader(process);
    }

    @Override
    public final CaptureRequestBuilder createPreviewRequest(int templateType)
    {
        return sessionState.createPreviewRequest(templateType);
    }

    @Override
    public final void setPreviewSize(Size previewSize)
    {
        sessionState.setPreviewSize(previewSize);
    }

    @Override
    public final void setCaptureSize(Size captureSize, int format)
    {
        sessionState.setCaptureSize(captureSize, format);
    }

    @Override
    public final void setRealCaptureSize(final int[] sizes)
    {
        sessionState.setRealCaptureSize(sizes);
    }

    @Override
    public final void removeImageReaders(List<ImageReader> imgReaders)
    {
        sessionState.removeImageReaders(imgReaders);
    }

    @Override
    public final void setVideoSize(Size videoSize)
    {
        sessionState.setVideoSize(videoSize);
    }

    /**
     * Repeating burst of already built requests; the list reference is handed over as given, with
     * no size or null check here.
     */
    @Override
    public final int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback listener)
    {
        return sessionState.setRepeatingBurst(requests, listener);
    }

    @Override
    public final List<CaptureRequest> createHighSpeedRequestList(CaptureRequest request) throws CameraAccessException
    {
        return sessionState.createHighSpeedRequestList(request);
    }

    /**
     * Whatever sessionState.switchCamera does, callers of this state always get true.
     */
    @Override
    public final boolean switchCamera(int camera)
    {
        sessionState.switchCamera(camera);
        return true;
    }

    @Override
    public final int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback listener)
    {
        return sessionState.capture(request, listener);
    }

    @Override
    public final int captureBurst(CaptureRequestBuilder requestBuilder, List<CaptureRequest> requests,
                                  CameraCaptureSession.CaptureCallback listener, Map<String, String> map)
    {
        return sessionState.captureBurst(requestBuilder, requests, listener, map);
    }

    @Override
    public final int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback listener)
    {
        return sessionState.setRepeatingRequest(request, listener);
    }

    /**
     * Both the end of a close and its start lead to ClosedState, so this configured state is left
     * as soon as closing begins rather than only after it completes.
     */
    @Override
    public final void onCameraClosed()
    {
        host.setCameraState(new ClosedState(host, sessionState));
    }

    @Override
    public final void onCameraCloseStart()
    {
        host.setCameraState(new ClosedState(host, sessionState));
    }

    @Override
    public final CaptureRequestBuilder initPreviewRequest(int templateType)
    {
        return sessionState.initPreviewRequest(templateType);
    }

    /**
     * Starting a new configuration replaces this state with a fresh ConfiguringSessionState; this
     * class declares no fields of its own, so nothing beyond host and sessionState needs carrying
     * over.
     */
    @Override
    public final void onSessionConfigStart()
    {
        host.setCameraState(new ConfiguringSessionState(host, sessionState));
    }
}
