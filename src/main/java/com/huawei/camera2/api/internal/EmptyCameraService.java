/*
 * Stands in for a real camera service: each method does nothing, logs its own name at debug level,
 * or both. Object-returning methods give null and boolean queries give false. The capture, burst
 * and repeating-request methods give -1, and processServiceHostCommand gives 0. One lazily created
 * instance is shared through getInstance(). It keeps no state, so methods can be called in any
 * order, and nothing a setter receives is kept or ever reaches a listener or callback.
 */
package com.huawei.camera2.api.internal;

import com.huawei.camera2.surface.SurfaceWrap;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.utils.Log;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;
import java.util.Map;

/**
 * A {@link CameraService} that does nothing except logging the calls,
 * {@link #getInstance()} for more details
 */

@SuppressFBWarnings("DC_DOUBLECHECK")
public class EmptyCameraService implements CameraService {
    private static final String TAG = EmptyCameraService.class.getSimpleName();
    /**
     * The single shared instance, created on first request and read and written only inside the
     * synchronized getInstance.
     */
    private static EmptyCameraService emptyCameraService;

    /**
     * This empty instance of {@link EmptyCameraService} does nothing so that all the operations error occur
     * will be ignored.
     *
     * @return an empty instance of {@link EmptyCameraService}
     */
    public static synchronized EmptyCameraService getInstance() {
        // The whole method locks the class, so two threads making the first call still end up with
        // the same instance.
        if (emptyCameraService == null) {
            emptyCameraService = new EmptyCameraService();
        }
        return emptyCameraService;
    }

    @Override
    public void switchCameraDevice(String cameraId) {
        // The camera id is neither read nor kept, so this call has no effect beyond the log line.
        Log.debug(TAG, "EmptyCameraService switchCameraDevice");
    }

    @Override
    public void setRealCaptureSize(int[] sizePx) {
        Log.debug(TAG, "EmptyCameraService setRealCaptureSize");
    }

    @Override
    public void setVideoSize(Size size) {
        Log.debug(TAG, "EmptyCameraService setVideoSize");
    }

    @Override
    public void setPreviewSize(Size size) {
        // The size is discarded, and no preview surface is created to match it.
        Log.debug(TAG, "EmptyCameraService setPreviewSize");
    }

    @Override
    public void setCaptureSize(Size size, int previewMode) {
        // Neither the size nor the preview mode is read, and no setter here keeps its argument.
        Log.debug(TAG, "EmptyCameraService setCaptureSize");
    }

    @Override
    public void setSmartAeHdrMode(float[] hdrMode) {
        Log.debug(TAG, "EmptyCameraService setSmartAeHdrMode");
    }

    @Override
    public void setSceneMode(int mode) {
        Log.debug(TAG, "EmptyCameraService setSceneMode");
    }

    @Override
    public SurfaceWrap getPreviewSurface() {
        Log.debug(TAG, "EmptyCameraService getPreviewSurface");
        // Callers get null rather than a placeholder surface and must check it before use.
        return null;
    }

    @Override
    public SurfaceWrap getPreviewCallbackSurface() {
        // Returns null without the debug line that the neighbouring getters write.
        return null;
    }

    /**
     * The reader is dropped, so getThumbnailImageReader still returns null after this call.
     */
    @Override
    public void setThumbnailImageReader(ImageReader imageReader) {
    }

    @Override
    public ImageReader getThumbnailImageReader() {
        return null;
    }

    @Override
    public void removeThumbnailSurface(CaptureRequestBuilder previewRequestBuilder) {
    }

    @Override
    public void addSmallPreviewImageReaderCallback(ImageReaderCallback callback) {
        // The callback is neither stored nor invoked.
        Log.debug(TAG, "EmptyCameraService addSmallPreviewImageReaderCallback");
    }

    @Override
    public SurfaceWrap getDepthSurface() {
        Log.debug(TAG, "EmptyCameraService getDepthSurface");
        return null;
    }

    @Override
    public Surface getCollaborateSurface() {
        // Stays null even after collaborateSurface, because that method keeps nothing.
        return null;
    }

    /**
     * The arrays are not read, so null or empty input is accepted without error. The same holds
     * for the shutter list and the processed count below.
     */
    @Override
    public void setAlgoIsoList(int[] isoList) {

    }

    @Override
    public void setAlgoShutterList(int[] shutterList) {

    }

    @Override
    public void setDynamicYuv(int dynamicYuvProcessedCount) {

    }

    /**
     * Listeners passed to this setter and the next ones are never kept, so none of them is ever
     * called back.
     */
    @Override
    public void setAlgoStatusListener(CaptureListener.StatusListener listener) {
        Log.debug(TAG, "EmptyCameraService setAlgoStatusListener");
    }

    @Override
    public void setAlgoKeyFrameListener(CaptureListener.KeyFrameListener listener) {
        Log.debug(TAG, "EmptyCameraService setAlgoKeyFrameListener");
    }

    @Override
    public void setMetadataListener(CaptureListener.MetadataListener listener) {
        Log.debug(TAG, "EmptyCameraService setMetadataListener");
    }

    @Override
    public CaptureRequestBuilder createPreviewRequest(int templateType) {
        Log.debug(TAG, "EmptyCameraService createPreviewRequest");
        // No request builder is made; this method, initCaptureRequest and initPreviewRequest all
        // return null.
        return null;
    }

    @Override
    public void exitCollaborate() {

    }

    @Override
    public void collaborateSurface(Surface surface) {
    }

    @Override
    public void setThumbnailListener(CaptureListener.ThumbnailListener listener) {
        Log.debug(TAG, "EmptyCameraService setThumbnailListener");
    }

    @Override
    public void enableSurfaceSharing(boolean needShared) {
    }

    @Override
    public void removeVideoSurface() {
        Log.debug(TAG, "EmptyCameraService removeVideoSurface");
    }

    @Override
    public SurfaceWrap getVideoSurface() {
        Log.debug(TAG, "EmptyCameraService getVideoSurface");
        return null;
    }

    @Override
    public void initModeProcessorForQuickStart(String modeName) {
        Log.debug(TAG, "EmptyCameraService initModeProcessorForQuickStart");
    }

    @Override
    public void abortCapturesAhead() {
        Log.debug(TAG, "EmptyCameraService abortCapturesAhead");
    }

    @Override
    public void refreshNormalPreviewSurface() {
        Log.debug(TAG, "EmptyCameraService refreshNormalPreviewSurface");
    }

    @Override
    public void setCreateSurfaceCallback(CreateSurfaceCallback createSurfaceCallback) {
        Log.debug(TAG, "EmptyCameraService setCreateSurfaceCallback");
    }

    @Override
    public void setAfterSurfaceCallback(AfterCreateSurfaceCallback afterSurfaceCallback) {
        Log.debug(TAG, "EmptyCameraService setAfterSurfaceCallback");
    }

    @Override
    public void preChangeSurface() {
        Log.debug(TAG, "EmptyCameraService preChangeSurface");
    }

    @Override
    public boolean prepareSurface() {
        Log.debug(TAG, "EmptyCameraService prepareSurface");
        // Returns false because no surface is prepared.
        return false;
    }

    @Override
    public boolean isCloseState() {
        Log.debug(TAG, "EmptyCameraService isCloseState");
        // This service never opens a camera, yet it reports false, so a caller asking whether it
        // is closed is told it is not.
        return false;
    }

    @Override
    public boolean isNoCreateSessionWithConfigured() {
        // The log text uses a different name from this method, so search the logs for that text
        // when tracing calls.
        Log.debug(TAG, "EmptyCameraService isRealCreateSessionWithConfigured");
        return false;
    }

    @Override
    public void addSurfaceStateCallback(HwCallback.SurfaceStateCallback surfaceStateCallback) {
        Log.debug(TAG, "EmptyCameraService addSurfaceStateCallback");
    }

    @Override
    public void removeSurfaceStateCallback(HwCallback.SurfaceStateCallback surfaceStateCallback) {
        Log.debug(TAG, "EmptyCameraService removeSurfaceStateCallback");
    }

    @Override
    public void applySurfacesChange(boolean syncFrame, HwCallback.HwCaptureSessionStateCallback callback,
            boolean needSaveVideo, boolean needSavePreview, boolean needSavePreviewCallback) {
        // The callback is never invoked and no flag is read, so a caller waiting for a
        // session-state event from here gets none.
        Log.debug(TAG, "EmptyCameraService applySurfacesChange");
    }

    @Override
    public void destroyCameraServiceHost(int type) {
        Log.debug(TAG, "EmptyCameraService destroyCameraServiceHost");
    }

    @Override
    public void setCustomizedImageReader(boolean useCustomizedImageReader) {
        Log.debug(TAG, "EmptyCameraService setCustomizedImageReader");
    }

    /**
     * Get a empty result of preview result list
     *
     * @return null
     */
    @Override
    public List<Surface> currentSurfaceList() {
        Log.debug(TAG, "EmptyCameraService currentSurfaceList");
        return null;
    }

    @Override
    public void addSurfaceWraps(List<SurfaceWrap> surfaceWraps) {
        Log.debug(TAG, "EmptyCameraService addSurfaceWraps");
    }

    @Override
    public void removeSurfaceWraps(List<SurfaceWrap> surfaceWraps) {
        Log.debug(TAG, "EmptyCameraService removeSurfaceWraps");
    }

    @Override
    public Handler getDeviceThreadHandler() {
        Log.debug(TAG, "EmptyCameraService getDeviceThreadHandler");
        // No device thread exists, so the handler is null, and posting work to it would throw
        // NullPointerException.
        return null;
    }

    @Override
    public SilentCameraCharacteristics getCameraCharacteristics() {
        Log.debug(TAG, "EmptyCameraService getCameraCharacteristics");
        // Returns null characteristics, so camera capabilities cannot be queried through this
        // service.
        return null;
    }

    @Override
    public int setRepeatingRequest(CaptureRequestBuilder captureRequestBuilder,
            CameraCaptureSession.CaptureCallback callback) {
        Log.debug(TAG, "EmptyCameraService setRepeatingRequest");
        // -1 is the value every capture, burst and repeating-request method here returns; the
        // request and callback are ignored.
        return -1;
    }

    @Override
    public int setRepeatingRequest(CaptureRequest captureRequest, CameraCaptureSession.CaptureCallback callback) {
        Log.debug(TAG,"EmptyCameraService setRepeatingRequest");
        return -1;
    }

    @Override
    public int captureBurst(List<CaptureRequest> captures, CameraCaptureSession.CaptureCallback callback) {
        Log.debug(TAG, "EmptyCameraService captureBurst");
        return -1;
    }

    @Override
    public int captureBurst(CaptureRequestBuilder builder, List<CaptureRequest> captures,
            CameraCaptureSession.CaptureCallback callback, Map<String, String> map) {
        Log.debug(TAG, "EmptyCameraService captureBurst");
        // The builder, the request list and the string map are all ignored.
        return -1;
    }

    @Override
    public void setBufferPrepareCallback(HwCallback.HwCaptureSessionStateCallback listener) {
        Log.debug(TAG, "EmptyCameraService setBufferPrepareCallback");
    }

    @Override
    public void setBokehValue(boolean isEnabled, boolean isUpdate) {
        Log.debug(TAG, "EmptyCameraService setBokehValue");
    }

    @Override
    public void destroySession() {
        // There is nothing to release; the session and host methods here only log.
        Log.debug(TAG, "EmptyCameraService destroySession");
    }

    @Override
    public void releaseCaptureServiceHostSession() {
        Log.debug(TAG, "EmptyCameraService releaseCaptureServiceHostSession");
    }

    @Override
    public void setNeedChangeSessionType(boolean needChange) {

    }

    @Override
    public void forceCreateSession() {
        Log.debug(TAG, "EmptyCameraService forceCreateSession");
    }

    @Override
    public void setHwHighSpeedVideoFps(boolean isHighSpeedVideo) {
        // The high-speed flag is not applied anywhere.
        Log.debug(TAG, "EmptyCameraService setHwHighSpeedVideoFps");
    }

    @Override
    public void stopRepeating() {
        Log.debug(TAG, "EmptyCameraService stopRepeating");
    }

    @Override
    public boolean isFirstFrameArrivedInQuickStart() {
        Log.debug(TAG, "EmptyCameraService isFirstFrameArrivedInQuickStart");
        // Stays false even after setIsFirstFrameArrivedInQuickStart(true), because that setter
        // keeps no value.
        return false;
    }

    @Override
    public void setIsFirstFrameArrivedInQuickStart(boolean isFirstFrameArrivedInQuickStart) {
        Log.debug(TAG, "EmptyCameraService setIsFirstFrameArrivedInQuickStart");
    }

    @Override
    public void onModeDeActive(String modeName) {
        Log.debug(TAG, "EmptyCameraService onModeDeActive");
    }

    @Override
    public void onModeActive(String modeName) {
        // Only the method name is logged, and modeName is left out of the log line.
        Log.debug(TAG, "EmptyCameraService onModeActive");
    }

    @Override
    public ImageReader getPreviewImageReader() {
        Log.debug(TAG, "EmptyCameraService getPreviewImageReader");
        return null;
    }

    @Override
    public void releaseBuffer() {
        Log.debug(TAG, "EmptyCameraService releaseBuffer");
    }

    @Override
    public ImageReader getCaptureImageReader() {
        Log.debug(TAG, "EmptyCameraService getCaptureImageReader");
        return null;
    }

    @Override
    public int capture(CaptureRequest captureRequest, CameraCaptureSession.CaptureCallback callback) {
        Log.debug(TAG, "EmptyCameraService capture");
        return -1;
    }

    @Override
    public int previewFlowCapture(CaptureRequest captureRequest,
                                  CameraCaptureSession.CaptureCallback callback) {
        Log.debug(TAG, "EmptyCameraService previewFlowCapture");
        // As with capture, the request is not submitted and -1 is returned.
        return -1;
    }

    @Override
    public void registerSurface(Surface surface) {

    }

    @Override
    public CameraCaptureSession getCaptureSession() {
        Log.debug(TAG, "EmptyCameraService getCaptureSession");
        // No session exists, so null is returned.
        return null;
    }

    @Override
    public CaptureRequestBuilder initCaptureRequest(int templateType) {
        Log.debug(TAG, "EmptyCameraService initCaptureRequest");
        return null;
    }

    @Override
    public CaptureRequestBuilder initPreviewRequest(int templateType) {
        Log.debug(TAG, "EmptyCameraService initPreviewRequest");
        return null;
    }

    @Override
    public int capture(CaptureRequestBuilder captureRequestBuilder, CameraCaptureSession.CaptureCallback callback) {
        Log.debug(TAG, "EmptyCameraService capture");
        return -1;
    }

    @Override
    public int setRepeatingBurst(List<CaptureRequest> captures, CameraCaptureSession.CaptureCallback callback) {
        Log.debug(TAG, "EmptyCameraService setRepeatingBurst");
        // The burst is not started, and -1 is returned as in the other request methods.
        return -1;
    }

    @Override
    public void abortCaptures() {
        Log.debug(TAG, "EmptyCameraService abortCaptures");
    }

    @Override
    public void cancelCapture() {
        Log.debug(TAG, "EmptyCameraService cancelCapture");
    }

    @Override
    public void removeImageReaders(List<ImageReader> list) {
        Log.debug(TAG, "EmptyCameraService removeImageReaders");
    }

    @Override
    public void setFileInfo(int index, String filePath, int format) {
        // The index, path and format are not stored anywhere.
        Log.debug(TAG, "EmptyCameraService setFileInfo");
    }

    @Override
    public void acquirePreviewImageReader(ImageReaderCallback callback) {
        // The callback is never called and no reader is created, so getPreviewImageReader keeps
        // returning null.
        Log.debug(TAG, "EmptyCameraService acquirePreviewImageReader");
    }

    @Override
    public void removePreviewImageReader() {
        Log.debug(TAG, "EmptyCameraService removePreviewImageReader");
    }

    @Override
    public void acquireSmallPreviewImageReader(Size size) {
        // The size is ignored, and getSmallPreviewImageReader still returns null afterwards.
        Log.debug(TAG, "EmptyCameraService acquireSmallPreviewImageReader");
    }

    @Override
    public void removeSmallPreviewImageReader() {
        Log.debug(TAG, "EmptyCameraService removeSmallPreviewImageReader");
    }

    @Override
    public ImageReader getSmallPreviewImageReader() {
        Log.debug(TAG, "EmptyCameraService getSmallPreviewImageReader");
        return null;
    }

    @Override
    public int processServiceHostCommand(String command, String value) {
        Log.debug(TAG, "EmptyCameraService processServiceHostCommand");
        // Returns 0, not the -1 the capture methods use, and neither the command nor the value is
        // read.
        return 0;
    }

    @Override
    public List<CaptureRequest> createHighSpeedRequestList(CaptureRequest request) {
        Log.debug(TAG, "EmptyCameraService createHighSpeedRequestList");
        // Returns null rather than an empty list, so callers that iterate the result must check it
        // first.
        return null;
    }
}
