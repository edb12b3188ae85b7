/*
 * Acts as a default camera-service state that forwards part of its calls to a shared internal
 * service and refuses the rest. Forwarded calls pass straight to cameraServiceInternal. Refused
 * calls log a warning with a trimmed stack trace and return null, false or -1; capture and
 * repeating calls return -1 or 0 without logging, and camera lifecycle callbacks do nothing.
 * isCloseState reports true only for ClosedState instances. Surface wraps cross between the
 * callers' type and the internal core type through two static weak maps, which keep one
 * counterpart per wrap in each direction.
 */
package com.huawei.camera2.cameraservice;

import android.app.Activity;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.impl.cameraservice.CameraStateCallback;
import com.huawei.camera2.surface.SurfaceWrap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Base state which acts as proxy, delegates most methods to inner cameraServiceInternal object
 * and ignores the rest
 */
public class BaseState implements CameraController, CameraService, CameraStateCallback {

    /**
     * Used by the warnings for refused calls and by the repeating-request log line.
     */
    private static final String TAG = "OSGI_NCAM_CamSrvImp";

    protected final CameraServiceImpl cameraServiceImpl;
    /**
     * Both references are final and set only by the constructor, so every forwarded call from one
     * state reaches the same internal service.
     */
    protected final CameraServiceInternal cameraServiceInternal;

    public BaseState(CameraServiceImpl cameraService, CameraServiceInternal cameraServiceInternal) {
        this.cameraServiceImpl = cameraService;
        this.cameraServiceInternal = cameraServiceInternal;
    }

    /**
     * Logs instead of throwing: the exception carries only a message naming the concrete state
     * class and the refused method, for example "BaseState : <openCamera> is ignored." for a plain
     * instance.
     */
    private void printIgnoredMethod(String methodName) {
        RuntimeException ex = new RuntimeException(
                this.getClass().getSimpleName() + " : <" + methodName + "> is ignored.\n");
        StackTraceElement[] actual = ex.getStackTrace();
        // Keeps four frames, indices 4 to 7, and drops the innermost ones, among them this helper
        // and the refused method, so the warning shows the callers further out.
        StackTraceElement[] target = { actual[4], actual[5], actual[6], actual[7], };
        ex.setStackTrace(target);
        Log.w(TAG, ex);
    }

    @Override
    public SilentCameraCharacteristics prepareCamera() {
        // Preparation is forwarded even though opening the camera is refused in this state.
        return cameraServiceInternal.prepareCamera();
    }

    /**
     * Opening is refused here: it logs and reports false without touching the internal service.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean openCamera(Activity activity) {
        printIgnoredMethod("openCamera");
        return false;
    }

    @Override
    public boolean switchCamera(String newCameraId, boolean updateQuickParam) {
        // The string-id form is forwarded, while the int-id overload below is refused with false.
        return cameraServiceInternal.switchCamera(newCameraId, updateQuickParam);
    }

    @Override
    public void waitCloseCameraDone() {
        cameraServiceInternal.waitCloseCameraDone();
    }

    @Override
    public void closeCameraAsync() {
        cameraServiceInternal.closeCameraAsync();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean switchCamera(int cameraId) {
        printIgnoredMethod("switchCamera");
        return false;
    }

    @Override
    public void onSurfaceAvailable(Object surfaceHolder) {
        // Surface availability, changes and destruction go to the internal service;
        // onSurfaceUpdated below is a no-op.
        cameraServiceInternal.onSurfaceAvailable(surfaceHolder);
    }

    @Override
    public void onSurfaceChanged(int width, int surfaceThreeDegree) {
        cameraServiceInternal.onSurfaceChanged(width, surfaceThreeDegree);
    }

    @Override
    public void onSurfaceUpdated() {
    }

    @Override
    public void onSurfaceDestroyed() {
        cameraServiceInternal.onSurfaceDestroyed();
    }

    /**
     * Does nothing here; the internal service is not told.
     */
    @Override
    public void onDestroy() {
    }

    @Override
    public void setHwHighSpeedVideoFps(boolean isHwFil) {
        cameraServiceInternal.setHwHighSpeedVideoFps(isHwFil);
    }

    @Override
    public void setCreateSurfaceCallback(CameraService.CreateSurfaceCallback callback) {
        cameraServiceInternal.setCreateSurfaceCallback(callback);
    }

    /**
     * Surface-state callbacks are dropped silently, without the warning that other refused calls
     * log.
     */
    @Override
    public void addSurfaceStateCallback(HwCallback.SurfaceStateCallback cb) {
    }

    @Override
    public void removeSurfaceStateCallback(HwCallback.SurfaceStateCallback cb) {
    }

    /**
     * Surface list changes are refused in this state: the given wraps are neither converted nor
     * handed on, and only a warning is logged.
     */
    @Override
    public void preChangeSurface() {
        printIgnoredMethod("preChangeSurface");
    }

    @Override
    public void addSurfaceWraps(List<SurfaceWrap> surfaces) {
        printIgnoredMethod("addSurfaceWraps");
    }

    @Override
    public void removeSurfaceWraps(List<SurfaceWrap> surfaces) {
        printIgnoredMethod("removeSurfaceWraps");
    }

    @SuppressWarnings("deprecation")
    @Override
    public void removeImageReaders(List<ImageReader> readers) {
        printIgnoredMethod("removeImageReaders");
    }

    /**
     * No request builders are made in this state; callers get null and must check for it.
     */
    @Override
    public CaptureRequestBuilder initPreviewRequest(int templateType) {
        printIgnoredMethod("initPreviewRequest");
        return null;
    }

    @Override
    public CaptureRequestBuilder createPreviewRequest(int templateType) {
        printIgnoredMethod("createPreviewRequest");
        return null;
    }

    @Override
    public CaptureRequestBuilder initCaptureRequest(int templateType) {
        printIgnoredMethod("initCaptureRequest");
        return null;
    }

    /**
     * Declares CameraAccessException but does not throw it; it logs and returns null.
     */
    @SuppressWarnings("deprecation")
    @Override
    public List<CaptureRequest> createHighSpeedRequestList(
            CaptureRequest request) throws CameraAccessException {
        printIgnoredMethod("createRequest");
        return null;
    }

    @Override
    public SilentCameraCharacteristics getCameraCharacteristics() {
        return cameraServiceInternal.getCameraCharacteristics();
    }

    @Override
    public ImageReader getCaptureImageReader() {
        // Image readers come from the internal service unchanged, unlike the surface getters
        // below, which convert their result.
        return cameraServiceInternal.getCaptureImageReader();
    }

    @Override
    public ImageReader getPreviewImageReader() {
        return cameraServiceInternal.getPreviewImageReader();
    }

    @Override
    public SurfaceWrap getPreviewSurface() {
        // Each surface getter converts the core wrap through toSurfaceWrap, so repeated calls for
        // the same core object return the same caller object while it is still reachable; a null
        // core surface gives null.
        return toSurfaceWrap(cameraServiceInternal.getPreviewSurface());
    }

    @Override
    public SurfaceWrap getVideoSurface() {
        return toSurfaceWrap(cameraServiceInternal.getVideoSurface());
    }

    @Override
    public SurfaceWrap getDepthSurface() {
        return toSurfaceWrap(cameraServiceInternal.getDepthSurface());
    }

    @Override
    public void acquirePreviewImageReader(CameraService.ImageReaderCallback imageReaderCallback) {
        // Acquiring and removing the preview image reader are forwarded, while removeImageReaders
        // above is refused.
        cameraServiceInternal.acquirePreviewImageReader(imageReaderCallback);
    }

    @Override
    public void removePreviewImageReader() {
        cameraServiceInternal.removePreviewImageReader();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setCaptureSize(Size captureSize, int format) {
        // Size setters are refused: the sizes passed here are logged and dropped.
        printIgnoredMethod("setCaptureSize");
    }

    @Override
    public void setRealCaptureSize(int[] realCaptureSize) {
        printIgnoredMethod("setRealCaptureSize");
    }

    @Override
    public boolean prepareSurface() {
        // Surface preparation and forced session creation are forwarded, even though the surface
        // list changes above are refused.
        return cameraServiceInternal.prepareSurface();
    }

    @Override
    public void setPreviewSize(Size previewSize) {
        printIgnoredMethod("setPreviewSize");
    }

    @Override
    public void setVideoSize(Size videoSize) {
        printIgnoredMethod("setVideoSize");
    }

    @Override
    public void forceCreateSession() {
        cameraServiceInternal.forceCreateSession();
    }

    /**
     * Capture calls return -1 without logging, and nothing reaches the internal service.
     */
    @Override
    public int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback) {
        return -1;
    }

    @Override
    public int capture(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback callback) {
        return -1;
    }

    @Override
    public int previewFlowCapture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback) {
        return -1;
    }

    @Override
    public int captureBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback) {
        return -1;
    }

    @Override
    public int captureBurst(CaptureRequestBuilder requestBuilder, List<CaptureRequest> requestList, CameraCaptureSession.CaptureCallback callback, Map<String, String> backBokenParasMap) {
        return -1;
    }

    /**
     * This overload returns 0 and logs nothing, whereas the builder overload below logs and
     * returns -1.
     */
    @Override
    public int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback) {
        return 0;
    }

    @Override
    public int setRepeatingRequest(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback callback) {
        Log.i(TAG, "BaseState setRepeatingRequest return INVALID_SEQUENCE_ID");
        return -1;
    }

    @SuppressWarnings("deprecation")
    @Override
    public int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback listener) {
        return -1;
    }

    @Override
    public void stopRepeating() {
        // Stopping and aborting are forwarded, so they still act on the internal service in this
        // state.
        cameraServiceInternal.stopRepeating();
    }

    @Override
    public void abortCaptures() {
        cameraServiceInternal.abortCaptures();
    }

    @Override
    public void abortCapturesAhead() {
        cameraServiceInternal.abortCapturesAhead();
    }

    /**
     * stateCallback must be non-null: it is told at once that configuration failed, with a null
     * session.
     */
    public void applySurfacesChange(boolean addImageReader,
                                    CameraCaptureSession.StateCallback stateCallback,
                                    boolean stopRepeating) {
        printIgnoredMethod("applySurfacesChange");
        stateCallback.onConfigureFailed(null);
    }

    /**
     * Camera and session lifecycle notifications are accepted and ignored; the mode notifications
     * below are forwarded.
     */
    @Override
    public void onCameraOpenStart() {
    }

    @Override
    public void onCameraOpened() {
    }

    @Override
    public void onCameraCloseStart() {
    }

    @Override
    public void onCameraClosed() {
    }

    @Override
    public void onSessionConfigStart() {
    }

    @Override
    public void onSessionConfiged() {
    }

    @Override
    public void onModeActive(String cameraId) {
        cameraServiceInternal.onModeActive(cameraId);
    }

    @Override
    public void switchCameraDevice(String cameraId) {
        cameraServiceInternal.switchCameraDevice(cameraId);
    }

    @Override
    public void onModeDeActive(String mode) {
        cameraServiceInternal.onModeDeActive(mode);
    }

    @Override
    public void setMetadataListener(CaptureListener.MetadataListener metadataListener) {
        // Listener setters are forwarded, so a listener set while this state is active reaches the
        // internal service.
        cameraServiceInternal.setMetadataListener(metadataListener);
    }

    @Override
    public void setThumbnailListener(CaptureListener.ThumbnailListener thumbnailListener) {
        cameraServiceInternal.setThumbnailListener(thumbnailListener);
    }

    @Override
    public void setAlgoStatusListener(CaptureListener.StatusListener listener) {
        cameraServiceInternal.setAlgoStatusListener(listener);
    }

    @Override
    public void setAlgoKeyFrameListener(CaptureListener.KeyFrameListener listener) {
        cameraServiceInternal.setAlgoKeyFrameListener(listener);
    }

    @Override
    public void destroyCameraServiceHost(int source) {
        cameraServiceInternal.destroyCameraServiceHost(source);
    }

    @Override
    public void setFileInfo(int or,String file, int defalt) {
        cameraServiceInternal.setFileInfo(or,file, defalt);
    }

    @Override
    public void releaseBuffer() {
        cameraServiceInternal.releaseBuffer();
    }

    @Override
    public void cancelCapture() {
        cameraServiceInternal.cancleCapture();
    }

    @Override
    public CameraCaptureSession getCaptureSession() {
        return cameraServiceInternal.getCaptureSession();
    }

    @Override
    public void setBufferPrepareCallback(HwCallback.HwCaptureSessionStateCallback callback) {
        cameraServiceInternal.setBufferPrepareCallback(callback);
    }

    @Override
    public boolean isCloseState() {
        // Decided by runtime type: ClosedState and its subclasses answer true, and every other
        // state answers false unless it overrides this.
        return (this instanceof ClosedState);
    }

    @Override
    public void releaseCaptureServiceHostSession() {
        cameraServiceInternal.releaseCaptureServiceHostSession();
    }

    /**
     * The session is destroyed by the internal service in every state.
     */
    @Override
    public void destroySession() {
        cameraServiceInternal.destroyCaptureSession();
    }

    @Override
    public void applySurfacesChange(boolean isCreatePreview, HwCallback.HwCaptureSessionStateCallback stateCallback,
                                    boolean isCreateVideoSession, boolean isReleaseRecordSession, boolean hasThumbnail) {
        // Refused like the three-argument form: configuration fails with a null session.
        printIgnoredMethod("applySurfacesChange");
        stateCallback.onConfigureFailed(null);
    }

    /*
     * The calls below have no counterpart in the internal service: they are ignored, and those
     * with a result return null, false or -1.
     */

    @Override
    public void addSmallPreviewImageReaderCallback(CameraService.ImageReaderCallback callback) {
        printIgnoredMethod("addSmallPreviewImageReaderCallback");
    }

    @Override
    public ImageReader getSmallPreviewImageReader() {
        printIgnoredMethod("getSmallPreviewImageReader");
        return null;
    }

    @Override
    public ImageReader getThumbnailImageReader() {
        printIgnoredMethod("getThumbnailImageReader");
        return null;
    }

    @Override
    public void removeSmallPreviewImageReader() {
        printIgnoredMethod("removeSmallPreviewImageReader");
    }

    @Override
    public Handler getDeviceThreadHandler() {
        printIgnoredMethod("getDeviceThreadHandler");
        return null;
    }

    @Override
    public int processServiceHostCommand(String command, String args) {
        printIgnoredMethod("processServiceHostCommand");
        return -1;
    }

    @Override
    public void setAlgoShutterList(int[] shutterList) {
        printIgnoredMethod("setAlgoShutterList");
    }

    @Override
    public void setAlgoIsoList(int[] isoList) {
        printIgnoredMethod("setAlgoIsoList");
    }

    @Override
    public void setAfterSurfaceCallback(CameraService.AfterCreateSurfaceCallback callback) {
        printIgnoredMethod("setAfterSurfaceCallback");
    }

    @Override
    public boolean isNoCreateSessionWithConfigured() {
        printIgnoredMethod("isNoCreateSessionWithConfigured");
        return false;
    }

    @Override
    public void setNeedChangeSessionType(boolean isNeed) {
        printIgnoredMethod("setNeedChangeSessionType");
    }

    @Override
    public void exitCollaborate() {
        printIgnoredMethod("exitCollaborate");
    }

    @Override
    public void setBokehValue(boolean isEnableDeepPhotoSupported, boolean isDualCameraMode) {
        printIgnoredMethod("setBokehValue");
    }

    @Override
    public void setSceneMode(int filterId) {
        printIgnoredMethod("setSceneMode");
    }

    @Override
    public void setCustomizedImageReader(boolean isCustomized) {
        printIgnoredMethod("setCustomizedImageReader");
    }

    @Override
    public void acquireSmallPreviewImageReader(Size customSize) {
        printIgnoredMethod("acquireSmallPreviewImageReader");
    }

    @Override
    public Surface getCollaborateSurface() {
        printIgnoredMethod("getCollaborateSurface");
        return null;
    }

    @Override
    public SurfaceWrap getPreviewCallbackSurface() {
        printIgnoredMethod("getPreviewCallbackSurface");
        return null;
    }

    @Override
    public void removeVideoSurface() {
        printIgnoredMethod("removeVideoSurface");
    }

    @Override
    public void removeThumbnailSurface(CaptureRequestBuilder requestBuilder) {
        printIgnoredMethod("removeThumbnailSurface");
    }

    @Override
    public void collaborateSurface(Surface surface) {
        printIgnoredMethod("collaborateSurface");
    }

    @Override
    public void refreshNormalPreviewSurface() {
        printIgnoredMethod("refreshNormalPreviewSurface");
    }

    @Override
    public boolean isFirstFrameArrivedInQuickStart() {
        printIgnoredMethod("isFirstFrameArrivedInQuickStart");
        return false;
    }

    @Override
    public void setIsFirstFrameArrivedInQuickStart(boolean isFirstFrameArrived) {
        printIgnoredMethod("setIsFirstFrameArrivedInQuickStart");
    }

    @Override
    public void initModeProcessorForQuickStart(String cameraId) {
        printIgnoredMethod("initModeProcessorForQuickStart");
    }

    @Override
    public void setDynamicYuv(int dynamicYuv) {
        printIgnoredMethod("setDynamicYuv");
    }

    @Override
    public void setSmartAeHdrMode(float[] exposureTime) {
        printIgnoredMethod("setSmartAeHdrMode");
    }

    @Override
    public void setThumbnailImageReader(ImageReader thumbImageReader) {
        printIgnoredMethod("setThumbnailImageReader");
    }

    @Override
    public List<Surface> currentSurfaceList() {
        printIgnoredMethod("currentSurfaceList");
        return null;
    }

    @Override
    public void enableSurfaceSharing(boolean isEnable) {
        printIgnoredMethod("enableSurfaceSharing");
    }

    @Override
    public void registerSurface(Surface surface) {
        printIgnoredMethod("registerSurface");
    }

    @Override
    public void onIgnoreDestroySurfaceRequest(boolean isIgnore) {
        printIgnoredMethod("onIgnoreDestroySurfaceRequest");
    }

    @Override
    public boolean switchPhyCameraForTwins(String physicalCameraId) {
        printIgnoredMethod("switchPhyCameraForTwins");
        return false;
    }

    @Override
    public int getCameraStatus() {
        printIgnoredMethod("getCameraStatus");
        return -1;
    }

    @Override
    public boolean getPreviewSurfaceReady() {
        printIgnoredMethod("getPreviewSurfaceReady");
        return false;
    }

    @Override
    public void setIsPaused(boolean isPaused) {
        printIgnoredMethod("setIsPaused");
    }

    /**
     * The service's surface lists hold the core form of a surface wrap and compare them by
     * identity, so each wrap given by a caller keeps one core counterpart (and back).
     */
    private static final Map<SurfaceWrap, WeakReference<com.huawei.camera2.api.plugin.core.SurfaceWrap>> CORE_WRAPS =
            Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Keyed by core wraps, whose class does not override equals or hashCode, so lookups match the
     * exact core object. As in CORE_WRAPS, the values are weak references: each map's value is the
     * other map's key, so strong values would keep every pair reachable from these static fields
     * and the weak keys could never be dropped.
     */
    private static final Map<com.huawei.camera2.api.plugin.core.SurfaceWrap, WeakReference<SurfaceWrap>> CALLER_WRAPS =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Converts the callers' surface wraps to the form the internal service keeps.
     *
     * @param surfaces the callers' surface wraps
     * @return the same surfaces in the internal service's form
     */
    protected static List<com.huawei.camera2.api.plugin.core.SurfaceWrap> toCoreSurfaceWraps(List<SurfaceWrap> surfaces) {
        // A null list gives null and an empty one gives a new empty list; null elements stay null
        // in place, and order and size are kept.
        if (surfaces == null) {
            return null;
        }
        List<com.huawei.camera2.api.plugin.core.SurfaceWrap> coreWraps = new ArrayList<>(surfaces.size());
        for (SurfaceWrap surface : surfaces) {
            coreWraps.add(toCoreSurfaceWrap(surface));
        }
        return coreWraps;
    }

    private static com.huawei.camera2.api.plugin.core.SurfaceWrap toCoreSurfaceWrap(SurfaceWrap surface) {
        if (surface == null) {
            return null;
        }
        // Both converters lock CORE_WRAPS, so the lookup, the creation and both puts run as one
        // step, and two threads cannot build two core wraps for the same caller wrap at once.
        synchronized (CORE_WRAPS) {
            WeakReference<com.huawei.camera2.api.plugin.core.SurfaceWrap> known = CORE_WRAPS.get(surface);
            // An entry whose weak reference has been cleared counts as missing, so a fresh core
            // wrap is built and both maps are overwritten.
            com.huawei.camera2.api.plugin.core.SurfaceWrap coreWrap = known == null ? null : known.get();
            if (coreWrap == null) {
                // Fields are copied only when the pair is made, and later calls return the cached
                // core wrap as it is. For example, the first call with wrap A builds core C and
                // records A to C and C to A; a second call with A returns C, and toSurfaceWrap(C)
                // returns A.
                coreWrap = new com.huawei.camera2.api.plugin.core.SurfaceWrap(surface.getInnerSurface(),
                        surface.getSurfaceName(), surface.getSurfaceType(), surface.getDualMode(), surface.getId());
                CORE_WRAPS.put(surface, new WeakReference<>(coreWrap));
                CALLER_WRAPS.put(coreWrap, new WeakReference<>(surface));
            }
            return coreWrap;
        }
    }

    /**
     * Converts a surface wrap of the internal service to the form callers use.
     *
     * @param coreWrap the internal service's surface wrap
     * @return the caller's surface wrap for it
     */
    protected static SurfaceWrap toSurfaceWrap(com.huawei.camera2.api.plugin.core.SurfaceWrap coreWrap) {
        if (coreWrap == null) {
            return null;
        }
        synchronized (CORE_WRAPS) {
            // Takes the same CORE_WRAPS lock as toCoreSurfaceWrap, so lookups and inserts in the
            // two directions do not interleave.
            WeakReference<SurfaceWrap> known = CALLER_WRAPS.get(coreWrap);
            SurfaceWrap surface = known == null ? null : known.get();
            if (surface == null) {
                // Builds a caller wrap from the core wrap's public fields and records both
                // directions, so a later toCoreSurfaceWrap of it returns this same core object.
                surface = new SurfaceWrap(coreWrap.mSurface, coreWrap.mName, coreWrap.mSurfaceType,
                        coreWrap.mDualMode, coreWrap.mId);
                CALLER_WRAPS.put(coreWrap, new WeakReference<>(surface));
                CORE_WRAPS.put(surface, new WeakReference<>(coreWrap));
            }
            return surface;
        }
    }
}
