/*
 * Implements the camera service, the controller and the state callback interfaces as a single
 * facade over a CameraServiceInternal, which it creates in its constructor and hands itself to as
 * the callback. Calls split two ways. Lifecycle-sensitive operations such as open, switch,
 * capture, image reader and surface changes, and the lifecycle callbacks go to the current
 * BaseState object. Settings, callbacks and some surface bookkeeping go straight to the internal
 * service whatever the state. The state starts as ClosedState and is replaced only through
 * switchState, which the states call. Both paths share one CameraServiceInternal instance.
 */
package com.huawei.camera2.impl.cameraservice;

import app.camera.CameraServiceInternal;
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
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Passes itself to CameraServiceInternal as the CameraStateCallback, so open, configure and close
 * events reported through the callback methods are routed to whichever state is current.
 */
public class CameraServiceImpl implements CameraService, CameraController, CameraStateCallback {
    private static final String TAG = "CSI_CamSrvImp";
    /**
     * Assigned once in the constructor and given to the first state; ClosedState passes the same
     * instance on to the state it switches to, so direct calls here and state-routed calls reach
     * one service.
     */
    private CameraServiceInternal cameraServiceInternal;
    /**
     * Current lifecycle state, so the same public call can behave differently before and after the
     * camera opens; after construction only switchState assigns it.
     */
    private BaseState cameraState;

    /**
     * The internal service has to exist before the ClosedState is built, because the state keeps a
     * reference to it and uses it for openCamera.
     */
    public CameraServiceImpl(Context context, DeviceEventHubInterface deviceEventHub, CameraDependencyInterface target) {
        cameraServiceInternal = new CameraServiceInternal(context, this, deviceEventHub, target);
        cameraState = new ClosedState(this, cameraServiceInternal);
    }

    /**
     * Each CameraStateCallback event is handed to the current state, which may move the lifecycle
     * on by calling switchState; for example ClosedState answers onCameraOpened by installing
     * SessionUnavailableState.
     */
    @Override
    public void onCameraOpenStart() {
        cameraState.onCameraOpenStart();
    }

    @Override
    public void onCameraOpened() {
        cameraState.onCameraOpened();
    }

    @Override
    public void onSessionConfigStart() {
        cameraState.onSessionConfigStart();
    }

    @Override
    public void onSessionConfiged() {
        cameraState.onSessionConfiged();
    }

    @Override
    public void onCameraCloseStart() {
        cameraState.onCameraCloseStart();
    }

    @Override
    public void onCameraClosed() {
        cameraState.onCameraClosed();
    }

    /**
     * Goes straight to the internal service, so it works in any state, while
     * getCameraCharacteristics below is answered by the current state.
     */
    @Override
    public SilentCameraCharacteristics prepareCamera() {
        return cameraServiceInternal.prepareCamera();
    }

    @Override
    public SilentCameraCharacteristics getCameraCharacteristics() {
        return cameraState.getCameraCharacteristics();
    }

    /**
     * The result depends on the state: ClosedState returns CameraServiceInternal.openCamera's
     * result, and other states answer through their own or inherited BaseState code.
     */
    @Override
    public boolean openCamera(Activity activity) {
        return cameraState.openCamera(activity);
    }

    /**
     * The String form takes a camera id and a fast mode flag, and the int overload further down
     * takes a rear selector; the current state resolves both.
     */
    @Override
    public boolean switchCamera(String cameraId, boolean fastMode) {
        return cameraState.switchCamera(cameraId, fastMode);
    }

    @Override
    public void switchCameraDevice(String logicCameraId) {
        cameraState.switchCameraDevice(logicCameraId);
    }

    @Override
    public boolean switchPhyCameraForTwins(String physicalId) {
        return cameraState.switchPhyCameraForTwins(physicalId);
    }

    @Override
    public boolean switchCamera(int rear) {
        return cameraState.switchCamera(rear);
    }

    @Override
    public void closeCameraAsync() {
        cameraState.closeCameraAsync();
    }

    @Override
    public void waitCloseCameraDone() {
        cameraState.waitCloseCameraDone();
    }

    /**
     * Every capture, burst and repeating call returns the int the current state produces, so what
     * that status means is set by the state implementations.
     */
    @Override
    public int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback listener) {
        return cameraState.capture(request, listener);
    }

    @Override
    public int captureBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback listener) {
        return cameraState.captureBurst(requests, listener);
    }

    @Override
    public int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback listener) {
        return cameraState.setRepeatingBurst(requests, listener);
    }

    @Override
    public int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback listener) {
        return cameraState.setRepeatingRequest(request, listener);
    }

    /**
     * Overloads taking a CaptureRequestBuilder instead of a built CaptureRequest are also routed
     * through the state.
     */
    @Override
    public int capture(CaptureRequestBuilder requestBulider, CameraCaptureSession.CaptureCallback listener) {
        return cameraState.capture(requestBulider, listener);
    }

    @Override
    public int captureBurst(CaptureRequestBuilder requestBulider, List<CaptureRequest> requests,
            CameraCaptureSession.CaptureCallback listener, Map<String, String> thumbParams) {
        return cameraState.captureBurst(requestBulider, requests, listener, thumbParams);
    }

    @Override
    public int setRepeatingRequest(CaptureRequestBuilder requestBulider,
            CameraCaptureSession.CaptureCallback listener) {
        return cameraState.setRepeatingRequest(requestBulider, listener);
    }

    /**
     * Surface reconfiguration is delegated to the state together with the session callback, so it
     * follows the current session lifecycle.
     */
    @Override
    public void applySurfacesChange(boolean multiSurface, HwCallback.HwCaptureSessionStateCallback callback,
                                    boolean withPreview, boolean withVideo, boolean withForeground) {
        cameraState.applySurfacesChange(multiSurface, callback, withPreview, withVideo, withForeground);
    }

    /**
     * Callback setters go directly to the internal service, so they take effect regardless of the
     * current state, including before the camera is opened.
     */
    @Override
    public void setCreateSurfaceCallback(CameraService.CreateSurfaceCallback callback) {
        cameraServiceInternal.setCreateSurfaceCallback(callback);
    }

    @Override
    public void setAfterSurfaceCallback(CameraService.AfterCreateSurfaceCallback callback) {
        cameraServiceInternal.setAfterSurfaceCallback(callback);
    }

    @Override
    public void setBufferPrepareCallback(HwCallback.HwCaptureSessionStateCallback callback) {
        cameraServiceInternal.setBufferPrepareCallback(callback);
    }

    /**
     * Acquire, get and remove calls for the preview, small preview, thumbnail and capture image
     * readers all go through the state, so their effect depends on the lifecycle stage.
     */
    @Override
    public void acquirePreviewImageReader(CameraService.ImageReaderCallback listener) {
        cameraState.acquirePreviewImageReader(listener);
    }

    @Override
    public ImageReader getPreviewImageReader() {
        return cameraState.getPreviewImageReader();
    }

    @Override
    public void removePreviewImageReader() {
        cameraState.removePreviewImageReader();
    }

    @Override
    public void acquireSmallPreviewImageReader(Size size) {
        cameraState.acquireSmallPreviewImageReader(size);
    }

    @Override
    public void addSmallPreviewImageReaderCallback(CameraService.ImageReaderCallback listener) {
        cameraState.addSmallPreviewImageReaderCallback(listener);
    }

    @Override
    public ImageReader getThumbnailImageReader() {
        return cameraState.getThumbnailImageReader();
    }

    @Override
    public void setThumbnailImageReader(ImageReader reader) {
        cameraState.setThumbnailImageReader(reader);
    }

    @Override
    public void removeThumbnailSurface(CaptureRequestBuilder requestBulider) {
        cameraState.removeThumbnailSurface(requestBulider);
    }

    @Override
    public ImageReader getCaptureImageReader() {
        return cameraState.getCaptureImageReader();
    }

    @Override
    public void removeSmallPreviewImageReader() {
        cameraState.removeSmallPreviewImageReader();
    }

    @Override
    public void removeImageReaders(List<ImageReader> list) {
        cameraState.removeImageReaders(list);
    }

    @Override
    public ImageReader getSmallPreviewImageReader() {
        return cameraState.getSmallPreviewImageReader();
    }

    /**
     * Request builders come from the state; here the camera id is an int, unlike the String ids
     * used by switchCamera.
     */
    @Override
    public CaptureRequestBuilder createPreviewRequest(int cameraId) {
        return cameraState.createPreviewRequest(cameraId);
    }

    @Override
    public CaptureRequestBuilder initCaptureRequest(int cameraId) {
        return cameraState.initCaptureRequest(cameraId);
    }

    @Override
    public CaptureRequestBuilder initPreviewRequest(int cameraId) {
        return cameraState.initPreviewRequest(cameraId);
    }

    /**
     * Stopping and aborting are delegated like the submit calls, so the same state governs both
     * starting and stopping requests.
     */
    @Override
    public void stopRepeating() {
        cameraState.stopRepeating();
    }

    @Override
    public void abortCaptures() {
        cameraState.abortCaptures();
    }

    @Override
    public SurfaceWrap getVideoSurface() {
        return cameraState.getVideoSurface();
    }

    @Override
    public SurfaceWrap getPreviewSurface() {
        return cameraState.getPreviewSurface();
    }

    /**
     * Returns the surfaces of the current capture session.
     */
    @Override
    public List<Surface> currentSurfaceList() {
        return cameraState.currentSurfaceList();
    }

    @Override
    public SurfaceWrap getPreviewCallbackSurface() {
        return cameraState.getPreviewCallbackSurface();
    }

    /**
     * In ClosedState this reaches CameraServiceInternal.removeSurfaceWraps, so surface wraps can
     * be dropped while no camera is open.
     */
    @Override
    public void removeSurfaceWraps(List<SurfaceWrap> list) {
        cameraState.removeSurfaceWraps(list);
    }

    @Override
    public void addSurfaceWraps(List<SurfaceWrap> list) {
        cameraState.addSurfaceWraps(list);
    }

    @Override
    public void setMetadataListener(CaptureListener.MetadataListener listener) {
        cameraState.setMetadataListener(listener);
    }

    @Override
    public void setAlgoStatusListener(CaptureListener.StatusListener listener) {
        cameraState.setAlgoStatusListener(listener);
    }

    @Override
    public void setThumbnailListener(CaptureListener.ThumbnailListener listener) {
        cameraState.setThumbnailListener(listener);
    }

    @Override
    public void setAlgoKeyFrameListener(CaptureListener.KeyFrameListener listener) {
        cameraState.setAlgoKeyFrameListener(listener);
    }

    @Override
    public int previewFlowCapture(CaptureRequest request, CameraCaptureSession.CaptureCallback listener) {
        return cameraState.previewFlowCapture(request, listener);
    }

    /**
     * Unlike the other surface getters, which ask the state, the depth surface is read from the
     * internal service directly.
     */
    @Override
    public SurfaceWrap getDepthSurface() {
        return cameraServiceInternal.getDepthSurface();
    }

    /**
     * Goes straight to the internal service and bypasses the state; the call is skipped when the
     * field is null.
     */
    @Override
    public void enableSurfaceSharing(boolean openFromCamera2) {
        if (cameraServiceInternal != null) {
            cameraServiceInternal.enableSurfaceSharing(openFromCamera2);
        }
    }

    /**
     * Capture size and picture type are recorded by the state, while setSceneMode below goes to
     * the internal service.
     */
    @Override
    public void setCaptureSize(Size size, int capturePictureType) {
        cameraState.setCaptureSize(size, capturePictureType);
    }

    @Override
    public void setSceneMode(int value) {
        cameraServiceInternal.setSceneMode(value);
    }

    @Override
    public void preChangeSurface() {
        cameraState.preChangeSurface();
    }

    @Override
    public void refreshNormalPreviewSurface() {
        cameraServiceInternal.refreshNormalPreviewSurface();
    }

    @Override
    public void releaseBuffer() {
        cameraServiceInternal.releaseBuffer();
    }

    @Override
    public void onSurfaceUpdated() {
        cameraServiceInternal.onSurfaceUpdated();
    }

    @Override
    public void setRealCaptureSize(int[] sizeXY) {
        cameraState.setRealCaptureSize(sizeXY);
    }

    @Override
    public void setCustomizedImageReader(boolean customized) {
        cameraState.setCustomizedImageReader(customized);
    }

    @Override
    public void addSurfaceStateCallback(HwCallback.SurfaceStateCallback callback) {
        cameraServiceInternal.addSurfaceStateCallback(callback);
    }

    @Override
    public void removeSurfaceStateCallback(HwCallback.SurfaceStateCallback callback) {
        cameraServiceInternal.removeSurfaceStateCallback(callback);
    }

    @Override
    public void setSmartAeHdrMode(float[] librate) {
        cameraServiceInternal.setSmartAeHdrMode(librate);
    }

    @Override
    public void initModeProcessorForQuickStart(String modeName) {
        cameraServiceInternal.initModeProcessorForQuickStart(modeName);
    }

    @Override
    public void setFileInfo(int fileTypeId, String filePath, int viewWidth) {
        cameraServiceInternal.setFileInfo(fileTypeId, filePath, viewWidth);
    }

    /**
     * Answers from the class of the state object rather than from the internal service, so the
     * result changes as soon as switchState installs a different state; for example it becomes
     * false once onCameraOpened moves ClosedState to SessionUnavailableState.
     */
    @Override
    public boolean isCloseState() {
        return (cameraState instanceof ClosedState);
    }

    @Override
    public void cancelCapture() {
        cameraServiceInternal.cancelCapture();
    }

    /**
     * Any CameraAccessException thrown by the state implementation reaches the caller unchanged.
     */
    @Override
    public List<CaptureRequest> createHighSpeedRequestList(CaptureRequest request) throws CameraAccessException {
        return cameraState.createHighSpeedRequestList(request);
    }

    @Override
    public void setNeedChangeSessionType(boolean needChangeSessionType) {
        if (cameraServiceInternal != null) {
            cameraServiceInternal.setNeedChangeSessionType(needChangeSessionType);
        }
    }

    /**
     * Returns the internal service's int result directly, whatever the current state.
     */
    @Override
    public int processServiceHostCommand(String commandId, String params) {
        return cameraServiceInternal.processServiceHostCommand(commandId, params);
    }

    /**
     * Mode activation and deactivation are told to the state, so the state can react to the mode
     * change.
     */
    @Override
    public void onModeActive(String modeName) {
        cameraState.onModeActive(modeName);
    }

    @Override
    public void onModeDeActive(String modeName) {
        cameraState.onModeDeActive(modeName);
    }

    @Override
    public void setPreviewSize(Size size) {
        cameraState.setPreviewSize(size);
    }

    @Override
    public void setVideoSize(Size size) {
        cameraState.setVideoSize(size);
    }

    @Override
    public void forceCreateSession() {
        cameraState.forceCreateSession();
    }

    @Override
    public void abortCapturesAhead() {
        cameraState.abortCapturesAhead();
    }

    @Override
    public void registerSurface(Surface surface) {
        if (cameraServiceInternal != null) {
            cameraServiceInternal.registerSurface(surface);
        }
    }

    /**
     * Returns whatever handler the internal service holds; there is no null check on this path.
     */
    @Override
    public Handler getDeviceThreadHandler() {
        return cameraServiceInternal.getDeviceThreadHandler();
    }

    @Override
    public void collaborateSurface(Surface surfaceForDualChannel) {
        if (cameraServiceInternal != null) {
            cameraServiceInternal.collaborateSurface(surfaceForDualChannel);
        }
    }

    @Override
    public void exitCollaborate() {
        if (cameraServiceInternal != null) {
            cameraServiceInternal.exitCollaborate();
        }
    }

    /**
     * Unlike the guarded void calls, this one logs an error and returns null when no internal
     * service is set, so callers must handle a null Surface.
     */
    @Override
    public Surface getCollaborateSurface() {
        if (cameraServiceInternal == null) {
            Log.error(TAG, "getCollaborateSurface: null!");
            return null;
        }
        return cameraServiceInternal.getCollaborateSurface();
    }

    /**
     * Surface availability and destruction go through the state, while onSurfaceChanged passes the
     * screen size straight to the internal service.
     */
    @Override
    public void onSurfaceAvailable(Object modeController) {
        cameraState.onSurfaceAvailable(modeController);
    }

    @Override
    public void onSurfaceChanged(int screenWidth, int screenHeight) {
        cameraServiceInternal.onSurfaceChanged(screenWidth, screenHeight);
    }

    @Override
    public void onSurfaceDestroyed() {
        cameraState.onSurfaceDestroyed();
    }

    @Override
    public void onIgnoreDestroySurfaceRequest(boolean hwMultiWindow) {
        cameraServiceInternal.onIgnoreDestroySurfaceRequest(hwMultiWindow);
    }

    /**
     * Handled by the internal service alone; cameraState is not changed here.
     */
    @Override
    public void onDestroy() {
        cameraServiceInternal.onDestroy();
    }

    @Override
    public void setBokehValue(boolean isInit, boolean isActive) {
        cameraServiceInternal.setBokehValue(isInit, isActive);
    }

    @Override
    public void releaseCaptureServiceHostSession() {
        cameraState.releaseCaptureServiceHostSession();
    }

    @Override
    public boolean prepareSurface() {
        return cameraState.prepareSurface();
    }

    @Override
    public void setHwHighSpeedVideoFps(boolean isHwMultiCameraMode) {
        cameraServiceInternal.setHwHighSpeedVideoFps(isHwMultiCameraMode);
    }

    /**
     * Read from the internal service rather than the state, so it returns the service's session
     * object in any state.
     */
    @Override
    public CameraCaptureSession getCaptureSession() {
        return cameraServiceInternal.getCaptureSession();
    }

    /**
     * Called by the states to move the lifecycle on. It logs the old and new state class names,
     * e.g. "ClosedState -> SessionUnavailableState", before replacing the field. No transition is
     * checked here, so the caller must pass a sensible next state. The argument must be non-null,
     * because every later state-routed call dereferences it.
     */
    public void switchState(@NonNull BaseState newState) {
        Log.debug(TAG, "#camerasession# ", String.format(Locale.ENGLISH, " CameraState: %s -> %s",
                cameraState.getClass().getSimpleName(), newState.getClass().getSimpleName()));
        this.cameraState = newState;
    }

    /**
     * The instance id is passed through to the state unchanged.
     */
    @Override
    public void destroyCameraServiceHost(int instanceID) {
        cameraState.destroyCameraServiceHost(instanceID);
    }

    /**
     * Destroys the current capture session.
     */
    @Override
    public void destroySession() {
        cameraState.destroySession();
    }

    /**
     * Returns the camera status kept by the session owner.
     */
    @Override
    public int getCameraStatus() {
        return cameraState.getCameraStatus();
    }

    /**
     * Tells whether the preview surface is ready.
     */
    @Override
    public boolean getPreviewSurfaceReady() {
        return cameraServiceInternal.getPreviewSurfaceReady();
    }

    /**
     * Tells whether the first frame arrived during a quick start.
     */
    @Override
    public boolean isFirstFrameArrivedInQuickStart() {
        return cameraServiceInternal.isFirstFrameArrivedInQuickStart();
    }

    /**
     * Tells whether a configured session was kept without creating a new one.
     */
    @Override
    public boolean isNoCreateSessionWithConfigured() {
        return cameraServiceInternal.isNoCreateSessionWithConfigured();
    }

    /**
     * Removes the video surface from the session.
     */
    @Override
    public void removeVideoSurface() {
        // Handled by the state, unlike the other video surface setup such as setVideoSize, which
        // also goes through the state.
        cameraState.removeVideoSurface();
    }

    /**
     * Passes the algorithm ISO list to the session owner.
     */
    @Override
    public void setAlgoIsoList(int[] isoList) {
        cameraServiceInternal.setAlgoIsoList(isoList);
    }

    /**
     * Passes the algorithm shutter list to the session owner.
     */
    @Override
    public void setAlgoShutterList(int[] shutterList) {
        cameraServiceInternal.setAlgoShutterList(shutterList);
    }

    /**
     * Sets the dynamic YUV value of the session owner.
     */
    @Override
    public void setDynamicYuv(int value) {
        cameraServiceInternal.setDynamicYuv(value);
    }

    /**
     * Records whether the first frame arrived during a quick start.
     */
    @Override
    public void setIsFirstFrameArrivedInQuickStart(boolean isFirst) {
        cameraServiceInternal.setIsFirstFrameArrivedInQuickStart(isFirst);
    }

    /**
     * Records whether the camera is paused.
     */
    @Override
    public void setIsPaused(boolean isPaused) {
        cameraServiceInternal.setIsPaused(isPaused);
    }
}
