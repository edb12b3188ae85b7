package com.huawei.camera2.cameraservice;

import android.app.Activity;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.util.Log;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;

import java.util.List;
import java.util.Map;

/**
 * Base state which acts as proxy, delegates most methods to inner cameraServiceInternal object
 * and ignores the rest
 */
public class BaseState implements CameraController, CameraService, CameraStateCallback {

    /**
     * Tag for both forwarded and ignored-call log lines.
     */
    private static final String TAG = "OSGI_NCAM_CamSrvImp";

    protected final CameraServiceImpl cameraServiceImpl;
    protected final CameraServiceInternal cameraServiceInternal;

    public BaseState(CameraServiceImpl cameraService, CameraServiceInternal cameraServiceInternal) {
        this.cameraServiceImpl = cameraService;
        this.cameraServiceInternal = cameraServiceInternal;
    }

    /**
     * Logs an ignored call with a trimmed stack instead of throwing.
     */
    private void printIgnoredMethod(String methodName) {
        RuntimeException ex = new RuntimeException(
                this.getClass().getSimpleName() + " : <" + methodName + "> is ignored.\n");
        StackTraceElement[] actual = ex.getStackTrace();
        // Frames 4 to 7 are kept, dropping the frames nearest this helper so the log points
        // further up the call chain. Fewer than eight frames would throw
        // ArrayIndexOutOfBoundsException.
        StackTraceElement[] target = { actual[4], actual[5], actual[6], actual[7], };
        ex.setStackTrace(target);
        Log.w(TAG, ex);
    }

    @Override
    public SilentCameraCharacteristics prepareCamera() {
        return cameraServiceInternal.prepareCamera();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean openCamera(Activity activity) {
        // Opening is not handled by this base state; callers get false.
        printIgnoredMethod("openCamera");
        return false;
    }

    @Override
    public boolean switchCamera(String newCameraId, boolean updateQuickParam) {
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
        // The int id overload is ignored; only the String id overload forwards.
        printIgnoredMethod("switchCamera");
        return false;
    }

    @Override
    public void onSurfaceAvailable(Object surfaceHolder) {
        cameraServiceInternal.onSurfaceAvailable(surfaceHolder);
    }

    @Override
    public void onSurfaceChanged(int width, int surfaceThreeDegree) {
        cameraServiceInternal.onSurfaceChanged(width, surfaceThreeDegree);
    }

    /**
     * Intentionally empty, like the other bodiless lifecycle hooks below; subclasses override the
     * ones they react to.
     */
    @Override
    public void onSurfaceUpdated() {
    }

    @Override
    public void onSurfaceDestroyed() {
        cameraServiceInternal.onSurfaceDestroyed();
    }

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

    @Override
    public void addSurfaceStateCallback(CameraService.SurfaceStateCallback cb) {
    }

    @Override
    public void removeSurfaceStateCallback(CameraService.SurfaceStateCallback cb) {
    }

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

    @Override
    public CaptureRequestBuilder initPreviewRequest(int templateType) {
        printIgnoredMethod("initPreviewRequest");
        // Null return; callers must check before building requests.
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
        return cameraServiceInternal.getCaptureImageReader();
    }

    @Override
    public ImageReader getPreviewImageReader() {
        return cameraServiceInternal.getPreviewImageReader();
    }

    @Override
    public SurfaceWrap getPreviewSurface() {
        return cameraServiceInternal.getPreviewSurface();
    }

    @Override
    public SurfaceWrap getVideoSurface() {
        return cameraServiceInternal.getVideoSurface();
    }

    @Override
    public SurfaceWrap getDepthSurface() {
        return cameraServiceInternal.getDepthSurface();
    }

    @Override
    public void acquirePreviewImageReader(CameraService.ImageReaderCallback imageReaderCallback) {
        cameraServiceInternal.acquirePreviewImageReader(imageReaderCallback);
    }

    @Override
    public void removePreviewImageReader() {
        cameraServiceInternal.removePreviewImageReader();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setCaptureSize(Size captureSize, int format) {
        printIgnoredMethod("setCaptureSize");
    }

    @Override
    public void setRealCaptureSize(int[] realCaptureSize) {
        printIgnoredMethod("setRealCaptureSize");
    }

    @Override
    public boolean prepareSurface() {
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
     * The capture methods return -1 as an invalid sequence id in this base state.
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

    @Override
    public int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback) {
        // Unlike the builder overload, this one returns 0 rather than -1, so callers checking for
        // -1 will treat it as accepted.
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

    @Override
    public void applySurfacesChange(boolean addImageReader,
                                    CameraCaptureSession.StateCallback stateCallback,
                                    boolean stopRepeating) {
        // The change is refused: the callback is told configuration failed, with a null session. A
        // null stateCallback throws here.
        printIgnoredMethod("applySurfacesChange");
        stateCallback.onConfigureFailed(null);
    }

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
    public void cancleCapture() {
        cameraServiceInternal.cancleCapture();
    }

    @Override
    public CameraCaptureSession getCaptureSession() {
        return cameraServiceInternal.getCaptureSession();
    }

    @Override
    public void setBufferPrepareCallback(CameraCaptureSession.StateCallback callback) {
        cameraServiceInternal.setBufferPrepareCallback(callback);
    }

    @Override
    public boolean isCloseState() {
        // Closed is identified by subclass type rather than a flag, so only ClosedState and its
        // subclasses report true.
        return (this instanceof ClosedState);
    }

    @Override
    public void releaseCaptureServiceHostSession() {
        cameraServiceInternal.releaseCaptureServiceHostSession();
    }

}
