/*
 * Public surface contract for the camera service. It groups surfaceless lifecycle events (open and
 * close, session creation, mode activation, surface availability and destruction, session
 * finalization) with the setters for preview, capture, real capture and video sizes. It also
 * covers adding, removing and listing surface wrappers, preparing surfaces and applying list
 * changes to a session, and queuing image readers for closing. Calls that touch request targets
 * take the preview and capture builders.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;

public interface ISurfaceManager {

    // Surfaceless mode lifecycle interface begin
    boolean isSurfacelessAvaliable(List<SurfaceWrap> surfaceList);
    void preChangeSurface(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, boolean isRestart);
    void onSurfaceDestroyed(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, Handler imageCallbackHandler, Handler cameraHandler);
    void onFinalizeCaptureSessionCompleted(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder);
    void onSurfaceAvailable(Object surfaceTexture, Handler cameraHandler, Handler imageHandler, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, boolean modeSwitch);
    void onCameraOpened(CaptureRequestBuilder previewBuilder);
    void onCameraClosed(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder);
    void onSessionCreated();
    void onModeActive(String newCameraMode, boolean modeSwitch, boolean isResume);
    boolean needWaitPreviewSurfaceAvailable();
    // Surfaceless mode lifecycle interface end

    ImageReader getPreviewImageReader();

    void acquirePreviewImageReader(CameraService.ImageReaderCallback imageReaderCallback, Handler handler);

    /**
     * The handlers come in the order image then camera, which is the reverse of
     * ISurfaceBusinessProcessManager.setPreviewSize.
     */
    void setPreviewSize(Size previewSize, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, Handler imageHandler, Handler cameraHandler, boolean isRestart);

    /**
     * The real capture size is passed as an int array.
     */
    void setRealCaptureSize(int[] realCaptureSize, Handler cameraHandler);

    void setCaptureSize(Size captureSize, int imageFormat, CaptureRequestBuilder builderOfCapture, Handler cameraHandler);

    Size getPreviewSize();

    void setVideoSize(Size videoSize, Handler cameraHandler);

    void setCreateSurfaceCallback(CameraService.CreateSurfaceCallback createSurfaceCallback);

    void setAfterSurfaceCallback(CameraService.AfterCreateSurfaceCallback afterCreateSurfaceCallback);

    SurfaceWrap getPreviewSurface();

    SurfaceWrap getOriginPreviewSurface();

    void onSurfaceChanged(int width, int height);

    void onPreviewSurfaceSizeReady(Size previewSize, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, Handler handler, boolean isRestart);

    void addSurfaceWraps(List<SurfaceWrap> surfaces, Handler handler);

    void removeSurfaceWraps(List<SurfaceWrap> surfaces, Handler handler);

    List<SurfaceWrap> getSurfaceWraps();

    ImageReader getCaptureImageReader();

    SurfaceWrap getVideoSurface();

    /**
     * The first flag sits in the same position as doNotConfigSession in
     * ISurfaceBusinessProcessManager.applySurfacesChange.
     */
    boolean applySurfacesChange(boolean isNeedImmediateRestart, HwCallback.HwCaptureSessionStateCallback callback, boolean isRestart, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder);

    boolean prepareSurface(Handler cameraHandler, CaptureRequestBuilder builderOfPreview, CaptureRequestBuilder builderOfCapture, boolean isRestart);

    void releaseSurfaceList();

    void cleanUpSurfaceList();

    void removePreviewImageReader(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder);

    /**
     * Takes a single reader to queue; removeImageReaders below takes a whole list of unused
     * readers with a Handler.
     */
    void addClosedImageReader(ImageReader imageReaderToClose);

    void removeImageReaders(List<ImageReader> unUseReaders, Handler handler);

    SurfaceWrap getWideSurface();

    SurfaceWrap getDepthSurface();
}
