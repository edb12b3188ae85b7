/*
 * Forwards surface, size and request-building calls to the shared CameraServiceInternal while a
 * capture session is being set up, and switches the host's state on lifecycle events. It overrides
 * a narrower set of calls than ConfiguredSessionState: none of the capture, repeating-request,
 * burst or abort calls are overridden here. When configuration finishes the host moves to
 * ConfiguredSessionState, and a close start or close end moves it to ClosedState; every new state
 * receives the same host and sessionState.
 */
package app.camera;

import com.huawei.camera2.surface.SurfaceWrap;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;

import java.util.List;

/**
 * Session is being configured. Fewer methods can be invoked in this state.
 */
public final class ConfiguringSessionState extends BaseCameraState
{
    /**
     * Takes the host whose state it will later replace and the sessionState it forwards to; both
     * pass unchanged into whichever state comes next.
     */
    public ConfiguringSessionState(CameraServiceImpl host, CameraServiceInternal sessionState)
    {
        super(host, sessionState);
    }

    @Override
    public final void preChangeSurface()
    {
        sessionState.preChangeSurface();
    }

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

    @Override
    public final void applySurfacesChange(boolean reuse, HwCallback.HwCaptureSessionStateCallback callback,
                                          boolean setupDisplayOrientation, boolean isForceReset, boolean isAsync)
    {
        sessionState.applySurfacesChange(reuse, callback, setupDisplayOrientation, isForceReset, isAsync);
    }

    @Override
    public final CaptureRequestBuilder initCaptureRequest(int templateType)
    {
        return sessionState.initCaptureRequest(templateType);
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
    public final void removeImageReaders(List<ImageReader> imgReaders)
    {
        sessionState.removeImageReaders(imgReaders);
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
    public final void setVideoSize(Size videoSize)
    {
        sessionState.setVideoSize(videoSize);
    }

    /**
     * Any CameraAccessException from sessionState propagates to the caller untouched; the argument
     * is a built CaptureRequest.
     */
    @Override
    public final List<CaptureRequest> createHighSpeedRequestList(CaptureRequest builder) throws CameraAccessException
    {
        return sessionState.createHighSpeedRequestList(builder);
    }

    /**
     * Returns true regardless of what sessionState.switchCamera does.
     */
    @Override
    public final boolean switchCamera(int camera)
    {
        sessionState.switchCamera(camera);
        return true;
    }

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

    /**
     * Configuration is finished, so the host gets a fresh ConfiguredSessionState, which also
     * forwards the capture and repeating-request calls that this state does not override.
     */
    @Override
    public final void onSessionConfiged()
    {
        host.setCameraState(new ConfiguredSessionState(host, sessionState));
    }

    @Override
    public final CaptureRequestBuilder initPreviewRequest(int templateType)
    {
        return sessionState.initPreviewRequest(templateType);
    }
}
