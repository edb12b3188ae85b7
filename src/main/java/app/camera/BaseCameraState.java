/*
 * Base behaviour for the states of a camera service state machine: one object implements the
 * service, controller and state-callback interfaces, and handles each call in one of three ways.
 * Some calls are forwarded to sessionState, some are empty no-ops, and state-dependent operations
 * such as opening the camera, building requests or changing surfaces log that they were ignored
 * and return null, false or INVALID_REQUEST_ID. Most forwarding and no-op methods are final. A
 * concrete state changes behaviour only by overriding the non-final methods it supports. Creating
 * any state also records on sessionState whether that state is a configured session state.
 */
package app.camera;

import com.huawei.camera2.surface.SurfaceWrap;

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
import com.huawei.camera2.impl.cameraservice.CameraStateCallback;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.util.List;
import java.util.Map;

/**
 * base state class
 */
public class BaseCameraState implements CameraService, CameraController, CameraStateCallback
{
    /**
     * Tag shared by the ignored-call warnings and the setRepeatingRequest info message.
     */
    private static final String LOG_TAG = "CamSrvImp";

    /**
     * Request id returned by the capture, burst and repeating methods that this base state does
     * not perform, so a caller can tell that nothing was submitted.
     */
    private static final int INVALID_REQUEST_ID = -1;

    /**
     * Both are set once in the constructor. sessionState receives every call this class forwards,
     * and host is reachable by subclasses through protected access.
     */
    protected final CameraServiceImpl host;
    protected final CameraServiceInternal sessionState;

    public BaseCameraState(@NonNull CameraServiceImpl host, @NonNull CameraServiceInternal sessionState)
    {
        this.host = host;
        this.sessionState = sessionState;
        // instanceof checks the runtime class, so even though this runs in the base constructor
        // before any subclass constructor body, a ConfiguredSessionState or its subclass already
        // reports true, and every other state reports false. Constructing a state object therefore
        // updates this flag on sessionState as a side effect.
        sessionState.setSessionState(this instanceof ConfiguredSessionState);
    }

    /**
     * Builds a RuntimeException whose message names the concrete state class and the ignored API,
     * trims its stack trace, and writes a warning under LOG_TAG. Methods such as openCamera call
     * it just before returning their null, false or empty result.
     */
    private void logIgnoredCall(final String calledAPI)
    {
        RuntimeException excep = new RuntimeException(this.getClass().getSimpleName() + " : <" + calledAPI + "> is ignored." + System.lineSeparator());
        StackTraceElement[] originStakCfg = excep.getStackTrace();
        // Replaces the full trace with stack frames 4 through 7, so it relies on the captured
        // trace having at least eight frames.
        excep.setStackTrace(new StackTraceElement[]{originStakCfg[4], originStakCfg[5], originStakCfg[6], originStakCfg[7]});
        android.util.Log.w(LOG_TAG, "");
    }

    /**
     * Not final, unlike the neighbouring forwarders, so a subclass state can replace this forward
     * to sessionState.
     */
    @Override
    public void abortCaptures()
    {
        sessionState.abortCaptures();
    }

    @Override
    public final void abortCapturesAhead()
    {
        sessionState.abortCapturesAhead();
    }

    @Override
    public final void acquirePreviewImageReader(CameraService.ImageReaderCallback callback)
    {
        sessionState.acquirePreviewImageReader(callback);
    }

    @Override
    public final void acquireSmallPreviewImageReader(Size readerSize)
    {
        sessionState.acquireSmallPreviewImageReader(readerSize);
    }

    @Override
    public final void addSmallPreviewImageReaderCallback(CameraService.ImageReaderCallback callback)
    {
        sessionState.addSmallPreviewImageReaderCallback(callback);
    }

    /**
     * Final and empty, so no state stores or forwards surface state callbacks;
     * removeSurfaceStateCallback is an empty final method as well.
     */
    @Override
    public final void addSurfaceStateCallback(HwCallback.SurfaceStateCallback callback) {}

    /**
     * Non-final, so a subclass may replace this logged no-op.
     */
    @Override
    public void addSurfaceWraps(List<SurfaceWrap> addList)
    {
        logIgnoredCall("addSurfaceWraps");
    }

    @Override
    public void applySurfacesChange(boolean inQuickStart, @NonNull HwCallback.HwCaptureSessionStateCallback sessionCallback, boolean
            isCreateSessionCfgChangeScene, boolean isPreviewSessionChangedWithLastVideoSession, boolean isHighSpeedVideo)
    {
        logIgnoredCall("applySurfacesChange");
        // Besides logging, the callback is told that configuration failed, with a null session. A
        // caller waiting on it therefore still gets an outcome when the state cannot change
        // surfaces.
        sessionCallback.onConfigureFailed(null);
    }

    @Override
    public final void cancelCapture()
    {
        sessionState.cancelCapture();
    }

    /**
     * Both capture overloads and previewFlowCapture return INVALID_REQUEST_ID without logging or
     * touching sessionState. The request and listener are dropped, so the listener is never
     * called.
     */
    @Override
    public int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback listener)
    {
        return INVALID_REQUEST_ID;
    }

    @Override
    public int capture(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback listener)
    {
        return INVALID_REQUEST_ID;
    }

    /**
     * The bracketed burst can be overridden. The plain list burst that follows is final, so it
     * submits nothing in any state.
     */
    @Override
    public int captureBurst(CaptureRequestBuilder builder, List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback listener,
                            Map<String,String> bracketMode)
    {
        return INVALID_REQUEST_ID;
    }

    @Override
    public final int captureBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback listener)
    {
        return INVALID_REQUEST_ID;
    }

    @Override
    public final void closeCameraAsync()
    {
        sessionState.closeCameraAsync();
    }

    @Override
    public final void collaborateSurface(Surface surface) {}

    /**
     * Logged under the label createRequest rather than its own name, and returns null, so callers
     * must check for null before iterating.
     */
    @Override
    public List<CaptureRequest> createHighSpeedRequestList(CaptureRequest baseRequest) throws CameraAccessException
    {
        logIgnoredCall("createRequest");
        return null;
    }

    /**
     * createPreviewRequest, initCaptureRequest and initPreviewRequest all ignore templateType here
     * and return a null builder.
     */
    @Override
    public CaptureRequestBuilder createPreviewRequest(int templateType)
    {
        logIgnoredCall("createPreviewRequest");
        return null;
    }

    @Override
    public final List<Surface> currentSurfaceList()
    {
        return sessionState.currentSurfaceList();
    }

    @Override
    public final void destroyCameraServiceHost(int type)
    {
        sessionState.destroyCameraServiceHost(type);
    }

    @Override
    public final void destroySession()
    {
        sessionState.destroySession();
    }

    @Override
    public final void enableSurfaceSharing(boolean enable) {}

    @Override
    public final void exitCollaborate() {}

    @Override
    public final void forceCreateSession()
    {
        sessionState.forceCreateSession();
    }

    @Override
    public final SilentCameraCharacteristics getCameraCharacteristics()
    {
        return sessionState.getCameraCharacteristics();
    }

    @Override
    public final int getCameraStatus()
    {
        return sessionState.getCameraStatus();
    }

    @Override
    public final ImageReader getCaptureImageReader()
    {
        return sessionState.getCaptureImageReader();
    }

    @Override
    public final CameraCaptureSession getCaptureSession()
    {
        return sessionState.getCaptureSession();
    }

    /**
     * Final, so it returns null in every state, consistent with the empty final collaborateSurface
     * and exitCollaborate.
     */
    @Override
    public final Surface getCollaborateSurface()
    {
        return null;
    }

    @Override
    public final SurfaceWrap getDepthSurface()
    {
        return sessionState.getDepthSurface();
    }

    /**
     * Final, so every state logs this call and returns null instead of a device thread handler.
     */
    @Override
    public final Handler getDeviceThreadHandler()
    {
        logIgnoredCall("getDeviceThreadHandler");
        return null;
    }

    @Override
    public final SurfaceWrap getPreviewCallbackSurface()
    {
        return sessionState.getPreviewCallbackSurface();
    }

    @Override
    public final ImageReader getPreviewImageReader()
    {
        return sessionState.getPreviewImageReader();
    }

    @Override
    public final SurfaceWrap getPreviewSurface()
    {
        return sessionState.getPreviewSurface();
    }

    @Override
    public final boolean getPreviewSurfaceReady()
    {
        return sessionState.getPreviewSurfaceReady();
    }

    @Override
    public final ImageReader getSmallPreviewImageReader()
    {
        return sessionState.getSmallPreviewImageReader();
    }

    @Override
    public final ImageReader getThumbnailImageReader()
    {
        return sessionState.getThumbnailImageReader();
    }

    @Override
    public final SurfaceWrap getVideoSurface()
    {
        return sessionState.getVideoSurface();
    }

    @Override
    public CaptureRequestBuilder initCaptureRequest(int templateType)
    {
        logIgnoredCall("initCaptureRequest");
        return null;
    }

    @Override
    public final void initModeProcessorForQuickStart(String modeName)
    {
        sessionState.initModeProcessorForQuickStart(modeName);
    }

    @Override
    public CaptureRequestBuilder initPreviewRequest(int templateType)
    {
        logIgnoredCall("initPreviewRequest");
        return null;
    }

    /**
     * Decided by type rather than a stored flag: true for ClosedState and any subclass of it,
     * false for every other state.
     */
    @Override
    public final boolean isCloseState()
    {
        return this instanceof ClosedState;
    }

    /**
     * Final and constant false. The paired setter setIsFirstFrameArrivedInQuickStart discards its
     * argument, so no state ever reports a first frame here.
     */
    @Override
    public final boolean isFirstFrameArrivedInQuickStart()
    {
        return false;
    }

    @Override
    public final boolean isNoCreateSessionWithConfigured()
    {
        return sessionState.isNoCreateSessionWithConfigured();
    }

    /**
     * onCameraCloseStart, onCameraClosed, onCameraOpened, onSessionConfigStart and
     * onSessionConfiged are overridable empty hooks. onCameraOpenStart, onDestroy and
     * onSurfaceUpdated are final and stay empty in every state.
     */
    @Override
    public void onCameraCloseStart() {}

    @Override
    public void onCameraClosed() {}

    @Override
    public final void onCameraOpenStart() {}

    @Override
    public void onCameraOpened() {}

    @Override
    public final void onDestroy() {}

    @Override
    public final void onIgnoreDestroySurfaceRequest(boolean isIgnore)
    {
        sessionState.onIgnoreDestroySurfaceRequest(isIgnore);
    }

    @Override
    public final void onModeActive(String result)
    {
        sessionState.onModeActive(result);
    }

    @Override
    public final void onModeDeActive(String result)
    {
        sessionState.onModeDeActive(result);
    }

    @Override
    public void onSessionConfigStart() {}

    @Override
    public void onSessionConfiged() {}

    /**
     * The final surface available, changed and destroyed events always reach sessionState, so
     * surface tracking does not depend on which state is current.
     */
    @Override
    public final void onSurfaceAvailable(Object surface)
    {
        sessionState.onSurfaceAvailable(surface);
    }

    @Override
    public final void onSurfaceChanged(int i1, int i2)
    {
        sessionState.onSurfaceChanged(i1, i2);
    }

    @Override
    public final void onSurfaceDestroyed()
    {
        sessionState.onSurfaceDestroyed();
    }

    @Override
    public final void onSurfaceUpdated() {}

    /**
     * Returns false after logging, so a caller sees a failed open from any state that does not
     * override this.
     */
    @Override
    public boolean openCamera(Activity activity)
    {
        logIgnoredCall("openCamera");
        return false;
    }

    @Override
    public void preChangeSurface()
    {
        logIgnoredCall("preChangeSurface");
    }

    @Override
    public final SilentCameraCharacteristics prepareCamera()
    {
        return sessionState.prepareCamera();
    }

    @Override
    public final boolean prepareSurface()
    {
        return sessionState.prepareSurface();
    }

    @Override
    public int previewFlowCapture(CaptureRequest request, CameraCaptureSession.CaptureCallback listener)
    {
        return INVALID_REQUEST_ID;
    }

    @Override
    public final int processServiceHostCommand(String command, String data)
    {
        return sessionState.processServiceHostCommand(command, data);
    }

    @Override
    public final void refreshNormalPreviewSurface()
    {
        sessionState.refreshNormalPreviewSurface();
    }

    @Override
    public final void registerSurface(Surface surface) {}

    @Override
    public final void releaseBuffer()
    {
        sessionState.releaseBuffer();
    }

    @Override
    public final void releaseCaptureServiceHostSession()
    {
        sessionState.releaseCaptureServiceHostSession();
    }

    @Override
    public void removeImageReaders(List<ImageReader> removeList)
    {
        logIgnoredCall("removeImageReaders");
    }

    @Override
    public final void removePreviewImageReader()
    {
        sessionState.removePreviewImageReader();
    }

    @Override
    public final void removeSmallPreviewImageReader()
    {
        sessionState.removeSmallPreviewImageReader();
    }

    @Override
    public final void removeSurfaceStateCallback(HwCallback.SurfaceStateCallback callBack) {}

    /**
     * Logged no-op unless a subclass overrides it, as with addSurfaceWraps.
     */
    @Override
    public void removeSurfaceWraps(List<SurfaceWrap> removeList)
    {
        logIgnoredCall("removeSurfaceWraps");
    }

    @Override
    public final void removeThumbnailSurface(CaptureRequestBuilder captureRequestBuilder)
    {
        sessionState.removeThumbnailSurface(captureRequestBuilder);
    }

    /**
     * Like removeSurfaceWraps, this is a logged no-op unless a subclass overrides it.
     */
    @Override
    public void removeVideoSurface()
    {
        logIgnoredCall("removeVideoSurface");
    }

    @Override
    public final void setAfterSurfaceCallback(CameraService.AfterCreateSurfaceCallback callback)
    {
        sessionState.setAfterSurfaceCallback(callback);
    }

    @Override
    public final void setAlgoIsoList(int[] isoList)
    {
        sessionState.setAlgoIsoList(isoList);
    }

    @Override
    public final void setAlgoKeyFrameListener(com.huawei.camera2.captureflow.CaptureListener.KeyFrameListener listener)
    {
        sessionState.setAlgoKeyFrameListener(listener);
    }

    @Override
    public final void setAlgoShutterList(int[] shutterList)
    {
        sessionState.setAlgoShutterList(shutterList);
    }

    @Override
    public final void setAlgoStatusListener(com.huawei.camera2.captureflow.CaptureListener.StatusListener listener)
    {
        sessionState.setAlgoStatusListener(listener);
    }

    @Override
    public final void setBokehValue(boolean isNeedOpen, boolean isCameraSwitch)
    {
        sessionState.setBokehValue(isNeedOpen, isCameraSwitch);
    }

    @Override
    public final void setBufferPrepareCallback(HwCallback.HwCaptureSessionStateCallback callback)
    {
        sessionState.setBufferPrepareCallback(callback);
    }

    @Override
    public void setCaptureSize(Size size, int format)
    {
        logIgnoredCall("setCaptureSize");
    }

    @Override
    public final void setCreateSurfaceCallback(CameraService.CreateSurfaceCallback callback)
    {
        sessionState.setCreateSurfaceCallback(callback);
    }

    /**
     * Forwards like its final neighbours but is non-final, so a subclass state may intercept the
     * customized-reader flag.
     */
    @Override
    public void setCustomizedImageReader(boolean isCustomized)
    {
        sessionState.setCustomizedImageReader(isCustomized);
    }

    @Override
    public final void setDynamicYuv(int value)
    {
        sessionState.setDynamicYuv(value);
    }

    @Override
    public final void setFileInfo(final int action, final String cameraName, final int actionError)
    {
        sessionState.setFileInfo(action, cameraName, actionError);
    }

    @Override
    public final void setHwHighSpeedVideoFps(boolean isEnabled)
    {
        sessionState.setHwHighSpeedVideoFps(isEnabled);
    }

    @Override
    public final void setIsFirstFrameArrivedInQuickStart(boolean isFirst) {}

    @Override
    public final void setIsPaused(boolean value) {}

    @Override
    public final void setMetadataListener(com.huawei.camera2.captureflow.CaptureListener.MetadataListener listener)
    {
        sessionState.setMetadataListener(listener);
    }

    @Override
    public final void setNeedChangeSessionType(boolean need) {}

    @Override
    public void setPreviewSize(Size size)
    {
        logIgnoredCall("setPreviewSize");
    }

    @Override
    public void setRealCaptureSize(int[] shot)
    {
        logIgnoredCall("setRealCaptureSize");
    }

    @Override
    public int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback listener)
    {
        return INVALID_REQUEST_ID;
    }

    /**
     * This overload returns 0 without logging. The builder overload below logs an info line and
     * returns INVALID_REQUEST_ID.
     */
    @Override
    public int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback listener)
    {
        return 0;
    }

    @Override
    public int setRepeatingRequest(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback listener)
    {
        Log.info(LOG_TAG, "BaseState setRepeatingRequest return INVALID_SEQUENCE_ID");
        return INVALID_REQUEST_ID;
    }

    @Override
    public final void setSceneMode(int mode)
    {
        sessionState.setSceneMode(mode);
    }

    @Override
    public final void setSmartAeHdrMode(float[] previewHdrMode)
    {
        sessionState.setSmartAeHdrMode(previewHdrMode);
    }

    @Override
    public final void setThumbnailImageReader(ImageReader reader)
    {
        sessionState.setThumbnailImageReader(reader);
    }

    @Override
    public final void setThumbnailListener(com.huawei.camera2.captureflow.CaptureListener.ThumbnailListener listener)
    {
        sessionState.setThumbnailListener(listener);
    }

    @Override
    public void setVideoSize(Size size)
    {
        logIgnoredCall("setVideoSize");
    }

    @Override
    public final void stopRepeating()
    {
        sessionState.stopRepeating();
    }

    /**
     * The int overload is logged and returns false. The String overload that follows is final and
     * forwards to sessionState, so its result comes from sessionState in every state.
     */
    @Override
    public boolean switchCamera(int cameraId)
    {
        logIgnoredCall("switchCamera");
        return false;
    }

    @Override
    public final boolean switchCamera(String targetId, boolean shouldCheck)
    {
        return sessionState.switchCamera(targetId, shouldCheck);
    }

    @Override
    public final void switchCameraDevice(String cameraId)
    {
        sessionState.switchCameraDevice(cameraId);
    }

    @Override
    public final boolean switchPhyCameraForTwins(String physicalId)
    {
        return sessionState.switchPhyCameraForTwins(physicalId);
    }

    @Override
    public final void waitCloseCameraDone()
    {
        sessionState.waitCloseCameraDone();
    }
}
