/*
 * Defines the default camera-service state. Each operation either forwards to the shared
 * CameraServiceInternal, logs a warning and does nothing, or does nothing so a subclass can
 * override it. The constructor pushes this state's isSessionAvailable() result to
 * CameraServiceInternal as soon as the state object is built. Ignored calls return neutral values:
 * null, false or -1, and NO_FRAMES_CAPTURED for builder-based repeating requests. Subclasses
 * choose which operations become live by overriding them; everything not overridden keeps the
 * behaviour defined here, and the lifecycle callbacks from CameraStateCallback do nothing by
 * default.
 */
package com.huawei.camera2.impl.cameraservice;

import app.camera.CameraServiceInternal;
import android.app.Activity;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;
import java.util.Map;

/**
 * One object plays three roles, service, controller and state callback, so every entry point from
 * those interfaces passes through the same state instance and its single CameraServiceInternal
 * delegate.
 */
public class BaseState implements CameraService, CameraController, CameraStateCallback {
    /**
     * Positions in the trimmed stack trace that printIgnoredMethod keeps; the next three constants
     * are simply 5, 6 and 7.
     */
    private static final int STACK_TRACE_INDEX_4 = 4;
    private static final int STACK_TRACE_INDEX_5 = STACK_TRACE_INDEX_4 + 1;
    private static final int STACK_TRACE_INDEX_6 = STACK_TRACE_INDEX_4 + 2;
    private static final int STACK_TRACE_INDEX_7 = STACK_TRACE_INDEX_4 + 3;

    /**
     * Shared log tag for both the ignored-call warnings and the info line in setRepeatingRequest.
     */
    private static final String TAG = "CSI_CamSrvImp";

    /**
     * Protected and final, so subclasses can reach the owning service implementation; it is set
     * once by the constructor and never read in this class.
     */
    protected final CameraServiceImpl cameraServiceImpl;
    /**
     * Receives every forwarded call in this class; because it is final, a state is bound to one
     * internal service for its whole life.
     */
    protected final CameraServiceInternal cameraServiceInternal;

    /**
     * Both arguments are marked non-null and are stored before any call is made on the internal
     * service.
     */
    public BaseState(@NonNull CameraServiceImpl cameraServiceImpl, @NonNull CameraServiceInternal cameraServiceInternal) {
        this.cameraServiceImpl = cameraServiceImpl;
        this.cameraServiceInternal = cameraServiceInternal;
        // Runs during construction, before any subclass fields are assigned, so an override of
        // isSessionAvailable must return a value that does not depend on its own instance fields.
        // With the default here, the internal service is told that no session is available.
        this.cameraServiceInternal.setSessionState(isSessionAvailable());
    }

    /**
     * Logs a warning naming the concrete state class and the method that was skipped, followed by
     * a short call trace showing who made the call.
     */
    private void printIgnoredMethod(String methodName) {
        // The exception is only a carrier for a message and a stack trace; it is never thrown, so
        // the caller continues normally after the log.
        RuntimeException e = new RuntimeException(getClass().getSimpleName() + " : <" + methodName + "> is ignored."
                + System.lineSeparator());
        StackTraceElement[] stackTraceElements = e.getStackTrace();
        // Replaces the full trace with frames 4 to 7 only. This drops the innermost frames,
        // beginning with this helper and the ignored method, so the logged trace starts further
        // out among the callers.
        e.setStackTrace(new StackTraceElement[]{
                stackTraceElements[STACK_TRACE_INDEX_4],
                stackTraceElements[STACK_TRACE_INDEX_5],
                stackTraceElements[STACK_TRACE_INDEX_6],
                stackTraceElements[STACK_TRACE_INDEX_7],
        });
        // getStackTraceString formats the message and the four kept frames into one string, so
        // each ignored call produces a single warning entry.
        Log.warn(TAG, android.util.Log.getStackTraceString(e));
    }

    @Override
    public void releaseCaptureServiceHostSession() {
        this.cameraServiceInternal.releaseCaptureServiceHostSession();
    }

    @Override
    public void closeCameraAsync() {
        this.cameraServiceInternal.closeCameraAsync();
    }

    @Override
    public CaptureRequestBuilder initPreviewRequest(int templateId) {
        // The caller gets null instead of a builder and must check for it before setting keys on
        // the request.
        printIgnoredMethod("initPreviewRequest");
        return null;
    }

    @Override
    public int processServiceHostCommand(String command, String cmdPara) {
        return this.cameraServiceInternal.processServiceHostCommand(command, cmdPara);
    }

    @Override
    public void addSurfaceWraps(List<SurfaceWrap> surfaceWraps) {
        printIgnoredMethod("addSurfaceWraps");
    }

    @Override
    public void removeSurfaceWraps(List<SurfaceWrap> surfaceWraps) {
        printIgnoredMethod("removeSurfaceWraps");
    }

    @Override
    public void setPreviewSize(Size previewSize) {
        printIgnoredMethod("setPreviewSize");
    }

    /**
     * The index-based overload is ignored and reports false; the overload taking a camera ID
     * string further down is forwarded instead.
     */
    @Override
    public boolean switchCamera(int index) {
        printIgnoredMethod("switchCamera");
        return false;
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        this.cameraServiceInternal.onSurfaceChanged(width, height);
    }

    /**
     * Left empty with no log, unlike the ignored methods, so calling it in this state leaves no
     * trace.
     */
    @Override
    public void setNeedChangeSessionType(boolean needChangeSessionType) {
    }

    @Override
    public void enableSurfaceSharing(boolean sharing) {
        // for override
    }

    @Override
    public void preChangeSurface() {
        printIgnoredMethod("preChangeSurface");
    }

    /**
     * The flags are not read here; only the callback is used.
     */
    @Override
    public void applySurfacesChange(boolean applySurface, @NonNull HwCallback.HwCaptureSessionStateCallback callback, boolean hshConfig, boolean is10bitScreenNail, boolean isCapturePrepared) {
        printIgnoredMethod("applySurfacesChange");
        // Reports failure at once, so a caller waiting on this callback always gets an answer in
        // this state. The session argument is null, so onConfigureFailed handlers must accept
        // null.
        callback.onConfigureFailed(null);
    }

    @Override
    public void setCustomizedImageReader(boolean isCustomized) {
        this.cameraServiceInternal.setCustomizedImageReader(isCustomized);
    }

    @Override
    public ImageReader getThumbnailImageReader() {
        return this.cameraServiceInternal.getThumbnailImageReader();
    }

    @Override
    public void onSurfaceDestroyed() {
        this.cameraServiceInternal.onSurfaceDestroyed();
    }

    @Override
    public void setBufferPrepareCallback(HwCallback.HwCaptureSessionStateCallback bufferPrepareCallback) {
        this.cameraServiceInternal.setBufferPrepareCallback(bufferPrepareCallback);
    }

    @Override
    public void onSurfaceAvailable(Object surface) {
        this.cameraServiceInternal.onSurfaceAvailable(surface);
    }

    @Override
    public void forceCreateSession() {
        this.cameraServiceInternal.forceCreateSession();
    }

    @Override
    public SilentCameraCharacteristics getCameraCharacteristics() {
        return this.cameraServiceInternal.getCameraCharacteristics();
    }

    @Override
    public void setFileInfo(int rotation, String fileName, int mode) {
        this.cameraServiceInternal.setFileInfo(rotation, fileName, mode);
    }

    @Override
    public SurfaceWrap getVideoSurface() {
        return this.cameraServiceInternal.getVideoSurface();
    }

    @Override
    public boolean switchPhyCameraForTwins(String physicCameraId) {
        return this.cameraServiceInternal.switchPhyCameraForTwins(physicCameraId);
    }

    @Override
    public void setThumbnailListener(CaptureListener.ThumbnailListener thumbnailListener) {
        this.cameraServiceInternal.setThumbnailListener(thumbnailListener);
    }

    @Override
    public void setMetadataListener(CaptureListener.MetadataListener metadataListener) {
        this.cameraServiceInternal.setMetadataListener(metadataListener);
    }

    @Override
    public void setAlgoStatusListener(CaptureListener.StatusListener algoStatusListener) {
        this.cameraServiceInternal.setAlgoStatusListener(algoStatusListener);
    }

    @Override
    public void setAlgoKeyFrameListener(CaptureListener.KeyFrameListener algoListener) {
        this.cameraServiceInternal.setAlgoKeyFrameListener(algoListener);
    }

    @Override
    public void setHwHighSpeedVideoFps(boolean isHwHighSpeed) {
        this.cameraServiceInternal.setHwHighSpeedVideoFps(isHwHighSpeed);
    }

    @Override
    public void initModeProcessorForQuickStart(String activeModeId) {
        this.cameraServiceInternal.initModeProcessorForQuickStart(activeModeId);
    }

    @Override
    public void acquirePreviewImageReader(ImageReaderCallback imageReaderCallback) {
        this.cameraServiceInternal.acquirePreviewImageReader(imageReaderCallback);

    }

    @Override
    public void acquireSmallPreviewImageReader(Size previewSize) {
        this.cameraServiceInternal.acquireSmallPreviewImageReader(previewSize);
    }

    @Override
    public void addSmallPreviewImageReaderCallback(ImageReaderCallback smallImageReaderCallback) {
        this.cameraServiceInternal.addSmallPreviewImageReaderCallback(smallImageReaderCallback);
    }

    @Override
    public boolean prepareSurface() {
       return this.cameraServiceInternal.prepareSurface();
    }

    @Override
    public SurfaceWrap getPreviewCallbackSurface() {
        return this.cameraServiceInternal.getPreviewCallbackSurface();
    }

    @Override
    public void removeThumbnailSurface(CaptureRequestBuilder builder) {
        this.cameraServiceInternal.removeThumbnailSurface(builder);
    }

    @Override
    public void setAfterSurfaceCallback(AfterCreateSurfaceCallback afterCreateSurfaceCallback) {
        this.cameraServiceInternal.setAfterSurfaceCallback(afterCreateSurfaceCallback);
    }

    @Override
    public void waitCloseCameraDone() {
        this.cameraServiceInternal.waitCloseCameraDone();
    }

    @Override
    public SurfaceWrap getPreviewSurface() {
        return this.cameraServiceInternal.getPreviewSurface();
    }

    /**
     * Returns the surfaces of the current capture session.
     */
    @Override
    public List<Surface> currentSurfaceList() {
        return this.cameraServiceInternal.currentSurfaceList();
    }

    @Override
    public void abortCaptures() {
        this.cameraServiceInternal.abortCaptures();
    }

    @Override
    public void setCreateSurfaceCallback(CreateSurfaceCallback createSurfaceCallback) {
        this.cameraServiceInternal.setCreateSurfaceCallback(createSurfaceCallback);
    }

    /**
     * The requested capture sizes are dropped; the internal service keeps whatever sizes it
     * already had.
     */
    @Override
    public void setRealCaptureSize(int[] captureSizes) {
        printIgnoredMethod("setRealCaptureSize");
    }

    @Override
    public void releaseBuffer() {
        this.cameraServiceInternal.releaseBuffer();
    }

    @Override
    public void addSurfaceStateCallback(HwCallback.SurfaceStateCallback callback) {
        // for override
    }

    @Override
    public void removeSurfaceStateCallback(HwCallback.SurfaceStateCallback callback) {
        // for override
    }

    @Override
    public void registerSurface(Surface surface) {
        // for override
    }

    @Override
    public void collaborateSurface(Surface surface) {
        // for override
    }

    /**
     * Returns null by default, so callers must treat null as meaning that no collaborate surface
     * is available.
     */
    @Override
    public Surface getCollaborateSurface() {
        // for override
        return null;
    }

    @Override
    public void exitCollaborate() {
        // for override
    }

    @Override
    public void onIgnoreDestroySurfaceRequest(boolean ignoreSurfaceDestroy) {
        this.cameraServiceInternal.onIgnoreDestroySurfaceRequest(ignoreSurfaceDestroy);
    }

    @Override
    public void refreshNormalPreviewSurface() {
        this.cameraServiceInternal.refreshNormalPreviewSurface();
    }

    @Override
    public ImageReader getPreviewImageReader() {
        return this.cameraServiceInternal.getPreviewImageReader();
    }

    @Override
    public SurfaceWrap getDepthSurface() {
        return this.cameraServiceInternal.getDepthSurface();
    }

    @Override
    public void removePreviewImageReader() {
        this.cameraServiceInternal.removePreviewImageReader();
    }

    @Override
    public void destroyCameraServiceHost(int hostType) {
        this.cameraServiceInternal.destroyCameraServiceHost(hostType);
    }

    @Override
    public ImageReader getSmallPreviewImageReader() {
        return this.cameraServiceInternal.getSmallPreviewImageReader();
    }

    @Override
    public void removeSmallPreviewImageReader() {
        this.cameraServiceInternal.removeSmallPreviewImageReader();
    }

    @Override
    public CaptureRequestBuilder initCaptureRequest(int templateId) {
        printIgnoredMethod("initCaptureRequest");
        return null;
    }

    @Override
    public CaptureRequestBuilder createPreviewRequest(int templateId) {
        printIgnoredMethod("createPreviewRequest");
        return null;
    }

    /**
     * The capture and burst methods return -1 by default, which callers can read as meaning that
     * no capture sequence was submitted.
     */
    @Override
    public int capture(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback callback) {
        // for override
        return -1;
    }

    @Override
    public int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback) {
        // for override
        return -1;
    }

    @Override
    public int captureBurst(CaptureRequestBuilder builder, List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback captureCallback, Map<String, String> captureReuestInfo) {
        // for override
        return -1;
    }

    @Override
    public int captureBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback) {
        // for override
        return -1;
    }

    @Override
    public int previewFlowCapture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback) {
        // for override
        return -1;
    }

    /**
     * Returns null rather than an empty list, so callers have to check for null before iterating.
     */
    @Override
    public List<CaptureRequest> createHighSpeedRequestList(CaptureRequest request) throws CameraAccessException {
        printIgnoredMethod("createRequest");
        return null;
    }

    @Override
    public void setSceneMode(int mode) {
        this.cameraServiceInternal.setSceneMode(mode);
    }

    @Override
    public void setBokehValue(boolean isSmartEnable, boolean isUiChanged) {
        this.cameraServiceInternal.setBokehValue(isSmartEnable, isUiChanged);
    }

    @Override
    public void setSmartAeHdrMode(float[] hdrRatio) {
        this.cameraServiceInternal.setSmartAeHdrMode(hdrRatio);
    }

    @Override
    public void setThumbnailImageReader(ImageReader imageReader) {
        this.cameraServiceInternal.setThumbnailImageReader(imageReader);
    }

    /**
     * The readers are not removed, so whoever owns them still has to close them.
     */
    @Override
    public void removeImageReaders(List<ImageReader> imageReaders) {
        printIgnoredMethod("removeImageReaders");
    }

    @Override
    public void onModeActive(String moduleName) {
        this.cameraServiceInternal.onModeActive(moduleName);
    }

    @Override
    public void onModeDeActive(String moduleName) {
        this.cameraServiceInternal.onModeDeActive(moduleName);
    }

    @Override
    public void onDestroy() {
        // for override
    }

    @Override
    public void setCaptureSize(Size size, int captureFormat) {
        printIgnoredMethod("setCaptureSize");
    }

    @Override
    public ImageReader getCaptureImageReader() {
        return this.cameraServiceInternal.getCaptureImageReader();
    }

    @Override
    public void setVideoSize(Size size) {
        printIgnoredMethod("setVideoSize");
    }

    /**
     * Returns null, so code that posts work to the device thread must check the handler before
     * using it in this state.
     */
    @Override
    public Handler getDeviceThreadHandler() {
        printIgnoredMethod("getDeviceThreadHandler");
        return null;
    }

    /**
     * Reports false without touching the activity, so the camera stays closed when this state
     * handles the call.
     */
    @Override
    public boolean openCamera(Activity activity) {
        printIgnoredMethod("openCamera");
        return false;
    }

    @Override
    public int setRepeatingRequest(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback callback) {
        // The log text names an invalid sequence ID, and the value returned next is the platform's
        // NO_FRAMES_CAPTURED constant, which is -1.
        Log.info(TAG, "BaseState setRepeatingRequest return INVALID_SEQUENCE_ID");
        return CameraCaptureSession.CaptureCallback.NO_FRAMES_CAPTURED;
    }

    /**
     * Unlike the builder overload, this default returns 0.
     */
    @Override
    public int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback) {
        // for override
        return 0;
    }

    /**
     * Same -1 default as the capture methods, meaning no repeating burst was started.
     */
    @Override
    public int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback) {
        // for override
        return -1;
    }

    @Override
    public SilentCameraCharacteristics prepareCamera() {
        return this.cameraServiceInternal.prepareCamera();
    }

    @Override
    public void stopRepeating() {
        this.cameraServiceInternal.stopRepeating();
    }

    @Override
    public CameraCaptureSession getCaptureSession() {
        return this.cameraServiceInternal.getCaptureSession();
    }

    @Override
    public void cancelCapture() {
        this.cameraServiceInternal.cancelCapture();
    }

    /**
     * Both opening and switching go to the internal service, so this overload works in every state
     * that does not override it.
     */
    @Override
    public boolean switchCamera(String cameraId, boolean open) {
        return this.cameraServiceInternal.switchCamera(cameraId, open);
    }

    @Override
    public void switchCameraDevice(String cameraId) {
        this.cameraServiceInternal.switchCameraDevice(cameraId);
    }

    @Override
    public void abortCapturesAhead() {
        this.cameraServiceInternal.abortCapturesAhead();
    }

    /**
     * Hook that tells the internal service, through the constructor, whether this state has a
     * usable session; subclasses that own a live session override it to return true.
     */
    protected boolean isSessionAvailable() {
        return false;
    }

    /**
     * The check is based on the class, not on a field, so an instance of ClosedState or of any
     * subclass of ClosedState counts as closed.
     */
    @Override
    public boolean isCloseState() {
        // Because instanceof is used, a new state class only counts as closed if it extends
        // ClosedState.
        return this instanceof ClosedState;
    }

    /**
     * The lifecycle callbacks from here down to onSurfaceUpdated are empty, so a state that
     * ignores them simply does not react to those transitions.
     */
    @Override
    public void onCameraCloseStart() {
        // for override
    }

    @Override
    public void onCameraClosed() {
        // for override
    }

    @Override
    public void onCameraOpenStart() {
        // for override
    }

    @Override
    public void onCameraOpened() {
        // for override
    }

    @Override
    public void onSessionConfigStart() {
        // for override
    }

    @Override
    public void onSessionConfiged() {
        // for override
    }

    @Override
    public void onSurfaceUpdated() {
        // for override
    }

    /**
     * Destroys the current capture session.
     */
    @Override
    public void destroySession() {
        this.cameraServiceInternal.destroySession();
    }

    /**
     * Returns the camera status kept by the session owner.
     */
    @Override
    public int getCameraStatus() {
        return this.cameraServiceInternal.getCameraStatus();
    }

    /**
     * Tells whether the preview surface is ready.
     */
    @Override
    public boolean getPreviewSurfaceReady() {
        return this.cameraServiceInternal.getPreviewSurfaceReady();
    }

    /**
     * Tells whether the first frame arrived during a quick start.
     */
    @Override
    public boolean isFirstFrameArrivedInQuickStart() {
        // Always reports false here without asking the internal service, even though the internal
        // service may be tracking quick-start frames.
        printIgnoredMethod("isFirstFrameArrivedInQuickStart");
        return false;
    }

    /**
     * Tells whether a configured session was kept without creating a new one.
     */
    @Override
    public boolean isNoCreateSessionWithConfigured() {
        // Forwarded, unlike the two quick-start first-frame methods, which are ignored in this
        // state.
        return this.cameraServiceInternal.isNoCreateSessionWithConfigured();
    }

    /**
     * Removes the video surface from the session.
     */
    @Override
    public void removeVideoSurface() {
        // The video surface stays in place when this runs, and only a warning is logged.
        printIgnoredMethod("removeVideoSurface");
    }

    /**
     * Passes the algorithm ISO list to the session owner.
     */
    @Override
    public void setAlgoIsoList(int[] isoList) {
        this.cameraServiceInternal.setAlgoIsoList(isoList);
    }

    /**
     * Passes the algorithm shutter list to the session owner.
     */
    @Override
    public void setAlgoShutterList(int[] shutterList) {
        this.cameraServiceInternal.setAlgoShutterList(shutterList);
    }

    /**
     * Sets the dynamic YUV value of the session owner.
     */
    @Override
    public void setDynamicYuv(int value) {
        // The value is handed over unchanged; any range check is left to the internal service.
        this.cameraServiceInternal.setDynamicYuv(value);
    }

    /**
     * Records whether the first frame arrived during a quick start.
     */
    @Override
    public void setIsFirstFrameArrivedInQuickStart(boolean isFirst) {
        // The flag is dropped, so a later isFirstFrameArrivedInQuickStart on this state still
        // returns false.
        printIgnoredMethod("setIsFirstFrameArrivedInQuickStart");
    }

    /**
     * Records whether the camera is paused.
     */
    @Override
    public void setIsPaused(boolean isPaused) {
        // The paused flag is not recorded anywhere in this state; only the warning is logged.
        printIgnoredMethod("setIsPaused");
    }
}
