/*
 * Camera service facade that routes each lifecycle, surface and capture call either to the current
 * state object or straight to a shared CameraServiceInternal. The constructor builds the internal
 * service, then a ClosedState bound to this host and that service. State objects move the facade
 * on by calling setCameraState, as ClosedState does when the camera opens, so calls that go
 * through state behave according to whichever state is current when they are made. Calls routed to
 * the internal service ignore the state, and two methods, onCameraOpenStart and the request-list
 * captureBurst, touch neither.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.DeviceEventHubInterface;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.impl.cameraservice.CameraStateCallback;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.huawei.camera2.surface.SurfaceWrap;

/**********************************************************
 * CameraService, contains all capture related functions.
 ***********************************************************/
public final class CameraServiceImpl implements CameraService, CameraController, CameraStateCallback {
    /**
     * Internal service shared with every state object and assigned once in the constructor, so
     * surface, callback and algorithm settings kept there survive state transitions.
     */
    private CameraServiceInternal sessionManager;
    /**
     * Current lifecycle state, which starts as a ClosedState and is replaced only through
     * setCameraState; most capture and surface calls read it again on every call.
     */
    private BaseCameraState state;

    /**
     * Builds the internal service first, passing this instance as its host, because the initial
     * ClosedState needs both objects; each construction step sits between a begin and end log
     * call.
     */
    public CameraServiceImpl(Context context, DeviceEventHubInterface deviceHub, CameraDependencyInterface cameraDependency) {
        Log log = Log.begin("CamSrvImp", null, "CameraServiceInternal");
        sessionManager = new CameraServiceInternal(context, this, deviceHub, cameraDependency);
        log.end();

        Log stateLog = Log.begin("CamSrvImp", null, "ClosedState");
        state = new ClosedState(this, sessionManager);
        stateLog.end();
    }

    /**
     * Logs the transition by simple class names, for example ClosedState ->
     * ConfiguringSessionState, before replacing the state, so it relies on state already being
     * non-null, which the constructor ensures.
     */
    public final void setCameraState(@NonNull BaseCameraState baseCameraState) {
        Log.infoWithDomain("CamSrvImp", Log.Domain.WKF,
                String.format(Locale.ENGLISH, " CameraState: %s -> %s",
                        state.getClass().getSimpleName(),
                        baseCameraState.getClass().getSimpleName()));
        state = baseCameraState;
    }

    /**
     * Capture control such as aborting goes through the state, so its effect depends on which
     * state is current.
     */
    @Override
    public final void abortCaptures() {
        state.abortCaptures();
    }

    @Override
    public final void abortCapturesAhead() {
        state.abortCapturesAhead();
    }

    /**
     * Preview image reader handling depends on the state; the small preview reader is sized here
     * and its callbacks are added separately below.
     */
    @Override
    public final void acquirePreviewImageReader(CameraService.ImageReaderCallback imageReaderCallback) {
        state.acquirePreviewImageReader(imageReaderCallback);
    }

    @Override
    public final void acquireSmallPreviewImageReader(Size size) {
        state.acquireSmallPreviewImageReader(size);
    }

    @Override
    public final void addSmallPreviewImageReaderCallback(CameraService.ImageReaderCallback imageReaderCallback) {
        state.addSmallPreviewImageReaderCallback(imageReaderCallback);
    }

    /**
     * Surface state callbacks are registered directly on the internal service, so they stay
     * registered through state changes; removeSurfaceStateCallback is the matching removal.
     */
    @Override
    public final void addSurfaceStateCallback(HwCallback.SurfaceStateCallback surfaceStateCallback) {
        sessionManager.addSurfaceStateCallback(surfaceStateCallback);
    }

    @Override
    public final void addSurfaceWraps(List<SurfaceWrap> list) {
        state.addSurfaceWraps(list);
    }

    /**
     * Forwards all five flags unchanged; the state decides whether and how the session's surfaces
     * are reconfigured.
     */
    @Override
    public final void applySurfacesChange(boolean isDeferredChanged, HwCallback.HwCaptureSessionStateCallback hwCaptureSessionStateCallback, boolean forcedRecreatePreview, boolean isNormal, boolean isVideo) {
        state.applySurfacesChange(isDeferredChanged, hwCaptureSessionStateCallback, forcedRecreatePreview, isNormal, isVideo);
    }

    @Override
    public final void cancelCapture() {
        sessionManager.cancelCapture();
    }

    /**
     * The int returned by each capture variant is whatever the current state returns; this facade
     * adds no mapping of its own.
     */
    @Override
    public final int capture(CaptureRequest captureRequest, CameraCaptureSession.CaptureCallback captureCallback) {
        return state.capture(captureRequest, captureCallback);
    }

    @Override
    public final int capture(CaptureRequestBuilder captureRequestBuilder, CameraCaptureSession.CaptureCallback captureCallback) {
        return state.capture(captureRequestBuilder, captureCallback);
    }

    /**
     * Builder-based burst, with its extra string map, is the only burst form that reaches the
     * state.
     */
    @Override
    public final int captureBurst(CaptureRequestBuilder captureRequestBuilder, List<CaptureRequest> list, CameraCaptureSession.CaptureCallback captureCallback, Map<String, String> map) {
        return state.captureBurst(captureRequestBuilder, list, captureCallback, map);
    }

    /**
     * Returns -1 in every state without consulting the state or the internal service, unlike the
     * builder overload above.
     */
    @Override
    public final int captureBurst(List<CaptureRequest> list, CameraCaptureSession.CaptureCallback captureCallback) {
        // Plain request-list bursts are not supported.
        return -1;
    }

    @Override
    public final void closeCameraAsync() {
        state.closeCameraAsync();
    }

    /**
     * Collaboration and surface sharing calls skip silently when the internal service is absent
     * instead of throwing.
     */
    @Override
    public final void collaborateSurface(Surface surface) {
        if (sessionManager != null) {
            sessionManager.collaborateSurface(surface);
        }
    }

    /**
     * A CameraAccessException from the state reaches the caller unchanged.
     */
    @Override
    public final List<CaptureRequest> createHighSpeedRequestList(CaptureRequest captureRequest) throws CameraAccessException {
        return state.createHighSpeedRequestList(captureRequest);
    }

    @Override
    public final CaptureRequestBuilder createPreviewRequest(int i) {
        return state.createPreviewRequest(i);
    }

    /**
     * Surface list, capture session, depth surface and device handler come directly from the
     * internal service, independent of state.
     */
    @Override
    public final List<Surface> currentSurfaceList() {
        return sessionManager.currentSurfaceList();
    }

    @Override
    public final void destroyCameraServiceHost(int i) {
        state.destroyCameraServiceHost(i);
    }

    @Override
    public final void destroySession() {
        state.destroySession();
    }

    @Override
    public final void enableSurfaceSharing(boolean enable) {
        if (sessionManager != null) {
            sessionManager.enableSurfaceSharing(enable);
        }
    }

    @Override
    public final void exitCollaborate() {
        if (sessionManager != null) {
            sessionManager.exitCollaborate();
        }
    }

    @Override
    public final void forceCreateSession() {
        state.forceCreateSession();
    }

    @Override
    public final SilentCameraCharacteristics getCameraCharacteristics() {
        return state.getCameraCharacteristics();
    }

    @Override
    public final int getCameraStatus() {
        return state.getCameraStatus();
    }

    @Override
    public final ImageReader getCaptureImageReader() {
        return state.getCaptureImageReader();
    }

    @Override
    public final CameraCaptureSession getCaptureSession() {
        return sessionManager.getCaptureSession();
    }

    /**
     * Unlike the other collaboration calls, a missing internal service here is logged as a warning
     * and the caller receives null.
     */
    @Override
    public final Surface getCollaborateSurface() {
        if (sessionManager != null) {
            return sessionManager.getCollaborateSurface();
        }
        Log.warn("CamSrvImp", "getCollaborateSurface: null!");
        return null;
    }

    @Override
    public final SurfaceWrap getDepthSurface() {
        return sessionManager.getDepthSurface();
    }

    @Override
    public final Handler getDeviceThreadHandler() {
        return sessionManager.getDeviceThreadHandler();
    }

    @Override
    public final SurfaceWrap getPreviewCallbackSurface() {
        return state.getPreviewCallbackSurface();
    }

    @Override
    public final ImageReader getPreviewImageReader() {
        return state.getPreviewImageReader();
    }

    @Override
    public final SurfaceWrap getPreviewSurface() {
        return state.getPreviewSurface();
    }

    @Override
    public final boolean getPreviewSurfaceReady() {
        return sessionManager.getPreviewSurfaceReady();
    }

    @Override
    public final ImageReader getSmallPreviewImageReader() {
        return state.getSmallPreviewImageReader();
    }

    @Override
    public final ImageReader getThumbnailImageReader() {
        return state.getThumbnailImageReader();
    }

    @Override
    public final SurfaceWrap getVideoSurface() {
        return state.getVideoSurface();
    }

    /**
     * Request builders for capture and preview are created by the state, so the int argument is
     * interpreted there.
     */
    @Override
    public final CaptureRequestBuilder initCaptureRequest(int i) {
        return state.initCaptureRequest(i);
    }

    /**
     * Quick-start bookkeeping, including the first-frame flag set further below, lives on the
     * internal service.
     */
    @Override
    public final void initModeProcessorForQuickStart(String modeName) {
        sessionManager.initModeProcessorForQuickStart(modeName);
    }

    @Override
    public final CaptureRequestBuilder initPreviewRequest(int i) {
        return state.initPreviewRequest(i);
    }

    /**
     * True only while the current state is a ClosedState; ClosedState is final, so no subclass can
     * match.
     */
    @Override
    public final boolean isCloseState() {
        return state instanceof ClosedState;
    }

    @Override
    public final boolean isFirstFrameArrivedInQuickStart() {
        return sessionManager.isFirstFrameArrivedInQuickStart();
    }

    @Override
    public final boolean isNoCreateSessionWithConfigured() {
        return sessionManager.isNoCreateSessionWithConfigured();
    }

    /**
     * Camera lifecycle callbacks are forwarded to the state so it can react or transition; in
     * ClosedState, onCameraOpened switches to ConfiguringSessionState.
     */
    @Override
    public final void onCameraCloseStart() {
        state.onCameraCloseStart();
    }

    @Override
    public final void onCameraClosed() {
        state.onCameraClosed();
    }

    /**
     * Because this is empty, no state ever receives an open-start notification.
     */
    @Override
    public final void onCameraOpenStart() {
        // Nothing to do when opening starts.
    }

    @Override
    public final void onCameraOpened() {
        state.onCameraOpened();
    }

    /**
     * Destruction is passed to the internal service only; the current state is left unchanged.
     */
    @Override
    public final void onDestroy() {
        sessionManager.onDestroy();
    }

    @Override
    public final void onIgnoreDestroySurfaceRequest(boolean ignore) {
        sessionManager.onIgnoreDestroySurfaceRequest(ignore);
    }

    /**
     * Mode activation and session configuration events go to the state.
     */
    @Override
    public final void onModeActive(String modeName) {
        state.onModeActive(modeName);
    }

    @Override
    public final void onModeDeActive(String modeName) {
        state.onModeDeActive(modeName);
    }

    @Override
    public final void onSessionConfigStart() {
        state.onSessionConfigStart();
    }

    @Override
    public final void onSessionConfiged() {
        state.onSessionConfiged();
    }

    /**
     * Surface availability and destruction depend on the state, while size changes and updates
     * below go straight to the internal service.
     */
    @Override
    public final void onSurfaceAvailable(Object surface) {
        state.onSurfaceAvailable(surface);
    }

    @Override
    public final void onSurfaceChanged(int i, int i2) {
        sessionManager.onSurfaceChanged(i, i2);
    }

    @Override
    public final void onSurfaceDestroyed() {
        state.onSurfaceDestroyed();
    }

    @Override
    public final void onSurfaceUpdated() {
        sessionManager.onSurfaceUpdated();
    }

    /**
     * Result comes from the state; ClosedState starts the open on the internal service and returns
     * true.
     */
    @Override
    public final boolean openCamera(Activity activity) {
        return state.openCamera(activity);
    }

    @Override
    public final void preChangeSurface() {
        state.preChangeSurface();
    }

    /**
     * Camera preparation bypasses the state and returns the internal service's characteristics,
     * whereas getCameraCharacteristics above asks the state.
     */
    @Override
    public final SilentCameraCharacteristics prepareCamera() {
        return sessionManager.prepareCamera();
    }

    @Override
    public final boolean prepareSurface() {
        return state.prepareSurface();
    }

    @Override
    public final int previewFlowCapture(CaptureRequest captureRequest, CameraCaptureSession.CaptureCallback captureCallback) {
        return state.previewFlowCapture(captureRequest, captureCallback);
    }

    /**
     * Command and parameter strings go to the internal service and its int result is returned as
     * is.
     */
    @Override
    public final int processServiceHostCommand(String command, String param) {
        return sessionManager.processServiceHostCommand(command, param);
    }

    @Override
    public final void refreshNormalPreviewSurface() {
        sessionManager.refreshNormalPreviewSurface();
    }

    /**
     * Surface registration is skipped when the internal service is absent.
     */
    @Override
    public final void registerSurface(Surface surface) {
        if (sessionManager != null) {
            sessionManager.registerSurface(surface);
        }
    }

    @Override
    public final void releaseBuffer() {
        sessionManager.releaseBuffer();
    }

    /**
     * Releasing host sessions and removing readers or surfaces depend on the state; ClosedState
     * passes removeSurfaceWraps and removeVideoSurface on to the internal service.
     */
    @Override
    public final void releaseCaptureServiceHostSession() {
        state.releaseCaptureServiceHostSession();
    }

    @Override
    public final void removeImageReaders(List<ImageReader> list) {
        state.removeImageReaders(list);
    }

    @Override
    public final void removePreviewImageReader() {
        state.removePreviewImageReader();
    }

    @Override
    public final void removeSmallPreviewImageReader() {
        state.removeSmallPreviewImageReader();
    }

    @Override
    public final void removeSurfaceStateCallback(HwCallback.SurfaceStateCallback surfaceStateCallback) {
        sessionManager.removeSurfaceStateCallback(surfaceStateCallback);
    }

    @Override
    public final void removeSurfaceWraps(List<SurfaceWrap> list) {
        state.removeSurfaceWraps(list);
    }

    @Override
    public final void removeThumbnailSurface(CaptureRequestBuilder captureRequestBuilder) {
        state.removeThumbnailSurface(captureRequestBuilder);
    }

    @Override
    public final void removeVideoSurface() {
        state.removeVideoSurface();
    }

    @Override
    public final void setAfterSurfaceCallback(CameraService.AfterCreateSurfaceCallback afterCreateSurfaceCallback) {
        sessionManager.setAfterSurfaceCallback(afterCreateSurfaceCallback);
    }

    /**
     * Algorithm ISO and shutter lists, bokeh, scene, HDR, YUV and file settings are stored on the
     * internal service, while listeners and sizes go through the state.
     */
    @Override
    public final void setAlgoIsoList(int[] iArr) {
        sessionManager.setAlgoIsoList(iArr);
    }

    @Override
    public final void setAlgoKeyFrameListener(CaptureListener.KeyFrameListener keyFrameListener) {
        state.setAlgoKeyFrameListener(keyFrameListener);
    }

    @Override
    public final void setAlgoShutterList(int[] iArr) {
        sessionManager.setAlgoShutterList(iArr);
    }

    @Override
    public final void setAlgoStatusListener(CaptureListener.StatusListener statusListener) {
        state.setAlgoStatusListener(statusListener);
    }

    @Override
    public final void setBokehValue(boolean z, boolean z2) {
        sessionManager.setBokehValue(z, z2);
    }

    @Override
    public final void setBufferPrepareCallback(HwCallback.HwCaptureSessionStateCallback hwCaptureSessionStateCallback) {
        sessionManager.setBufferPrepareCallback(hwCaptureSessionStateCallback);
    }

    @Override
    public final void setCaptureSize(Size size, int i) {
        state.setCaptureSize(size, i);
    }

    @Override
    public final void setCreateSurfaceCallback(CameraService.CreateSurfaceCallback createSurfaceCallback) {
        sessionManager.setCreateSurfaceCallback(createSurfaceCallback);
    }

    @Override
    public final void setCustomizedImageReader(boolean z) {
        state.setCustomizedImageReader(z);
    }

    @Override
    public final void setDynamicYuv(int i) {
        sessionManager.setDynamicYuv(i);
    }

    @Override
    public final void setFileInfo(int i, String filePath, int i2) {
        sessionManager.setFileInfo(i, filePath, i2);
    }

    @Override
    public final void setHwHighSpeedVideoFps(boolean enable) {
        sessionManager.setHwHighSpeedVideoFps(enable);
    }

    @Override
    public final void setIsFirstFrameArrivedInQuickStart(boolean arrived) {
        sessionManager.setIsFirstFrameArrivedInQuickStart(arrived);
    }

    @Override
    public final void setIsPaused(boolean paused) {
        sessionManager.setIsPaused(paused);
    }

    @Override
    public final void setMetadataListener(CaptureListener.MetadataListener metadataListener) {
        state.setMetadataListener(metadataListener);
    }

    /**
     * Session-type change flag is dropped when the internal service is absent.
     */
    @Override
    public final void setNeedChangeSessionType(boolean needChange) {
        if (sessionManager != null) {
            sessionManager.setNeedChangeSessionType(needChange);
        }
    }

    @Override
    public final void setPreviewSize(Size size) {
        state.setPreviewSize(size);
    }

    @Override
    public final void setRealCaptureSize(int[] iArr) {
        state.setRealCaptureSize(iArr);
    }

    /**
     * Repeating requests and bursts return the state's int result.
     */
    @Override
    public final int setRepeatingBurst(List<CaptureRequest> list, CameraCaptureSession.CaptureCallback captureCallback) {
        return state.setRepeatingBurst(list, captureCallback);
    }

    @Override
    public final int setRepeatingRequest(CaptureRequest captureRequest, CameraCaptureSession.CaptureCallback captureCallback) {
        return state.setRepeatingRequest(captureRequest, captureCallback);
    }

    @Override
    public final int setRepeatingRequest(CaptureRequestBuilder captureRequestBuilder, CameraCaptureSession.CaptureCallback captureCallback) {
        return state.setRepeatingRequest(captureRequestBuilder, captureCallback);
    }

    @Override
    public final void setSceneMode(int i) {
        sessionManager.setSceneMode(i);
    }

    @Override
    public final void setSmartAeHdrMode(float[] fArr) {
        sessionManager.setSmartAeHdrMode(fArr);
    }

    @Override
    public final void setThumbnailImageReader(ImageReader imageReader) {
        state.setThumbnailImageReader(imageReader);
    }

    @Override
    public final void setThumbnailListener(CaptureListener.ThumbnailListener thumbnailListener) {
        state.setThumbnailListener(thumbnailListener);
    }

    @Override
    public final void setVideoSize(Size size) {
        state.setVideoSize(size);
    }

    @Override
    public final void stopRepeating() {
        state.stopRepeating();
    }

    /**
     * Both switchCamera overloads and the twins switch return the state's boolean result.
     */
    @Override
    public final boolean switchCamera(int i) {
        return state.switchCamera(i);
    }

    @Override
    public final boolean switchCamera(String cameraId, boolean z) {
        return state.switchCamera(cameraId, z);
    }

    @Override
    public final void switchCameraDevice(String modeName) {
        state.switchCameraDevice(modeName);
    }

    @Override
    public final boolean switchPhyCameraForTwins(String cameraId) {
        return state.switchPhyCameraForTwins(cameraId);
    }

    /**
     * Waiting for close completion is delegated to the state.
     */
    @Override
    public final void waitCloseCameraDone() {
        state.waitCloseCameraDone();
    }
}
