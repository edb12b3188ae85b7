/*
 * Declares the full surface-management interface. It covers adding and removing surface wraps and
 * image readers, and setting preview, capture, video and real capture sizes. It also covers
 * reacting to preview surface availability, size changes and destruction, and camera, session and
 * mode lifecycle events. Session setup is split into prepareSurface and applySurfacesChange. The
 * list-style methods take an android Handler together with the data.
 */
package com.huawei.camera2.cameraservice.surface;

import android.hardware.camera2.CameraCaptureSession;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;

import java.util.List;

public interface ISurfaceManager {
    /**
     * Same list-plus-Handler shape as ISurfaceListManager.addSurfaceList; removeSurfaceWraps and
     * removeImageReaders below match removeSurfaceList and removeImageReaderSurface.
     */
    void addSurfaceWraps(List<SurfaceWrap> surfaceWraps, Handler handler);

    void cleanUpSurfaceList();

    void setVideoSize(Size size, Handler handler);

    void releaseSurfaceList();

    /**
     * Returns a boolean; preview and capture builders and the switch flag are passed to it as they
     * are later passed to applySurfacesChange.
     */
    boolean prepareSurface(Handler handler, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, boolean isSwitchCameraOrStream);

    void applySurfacesChange(boolean isSwitchCameraOrStream, CameraCaptureSession.StateCallback callback, boolean forceCreateSession,
                             CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder);

    void preChangeSurface(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, boolean isHighSpeedRecord);

    void onFinalizeCaptureSessionCompleted(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder);

    void onCameraClosed(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder);

    void onSessionCreated();

    void onPreviewSurfaceSizeReady(Size previewSize, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, Handler callbackHandler,
                                   boolean setExchangeSurface);

    void onSurfaceChanged(int width, int height);

    void setPreviewSize(Size previewSize, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, Handler surfaceHandler,
                        Handler faceDetectionHandler, boolean isForFrontCamera);

    void onSurfaceAvailable(Object previewSurfaceHolder, Handler handler, Handler callbackHandler, CaptureRequestBuilder previewBuilder,
                            CaptureRequestBuilder captureBuilder, boolean isForFrontCamera, boolean isSwitchCameraOrStream);

    void setCaptureSize(Size captureSize, int imageFormat, CaptureRequestBuilder captureRequestBuilder, Handler handler);

    void acquirePreviewImageReader(CameraService.ImageReaderCallback imageReaderCallback, Handler handler);

    void onSurfaceDestroyed(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, Handler captureHandler, Handler surfaceHandler);

    void onModeActive(String modeName, boolean active);

    void setRealCaptureSize(int[] size, Handler handler);

    boolean needWaitPreviewSurfaceAvailable();

    void setCreateSurfaceCallback(CameraService.CreateSurfaceCallback callback);

    boolean isSurfacelessAvaliable(List<SurfaceWrap> surfaceWraps);

    void onCameraOpened(CaptureRequestBuilder previewBuilder);

    /**
     * Takes both builders, like ISurfaceLifeCycleManager.resetImageReaderForPreview, because
     * preview image reader changes involve the preview and capture requests together.
     */
    void removePreviewImageReader(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder);

    ImageReader getPreviewImageReader();

    ImageReader getCaptureImageReader();

    Size getPreviewSize();

    SurfaceWrap getPreviewSurface();

    void removeSurfaceWraps(List<SurfaceWrap> surfaceWraps, Handler handler);

    void removeImageReaders(List<ImageReader> imageReaders, Handler handler);

    SurfaceWrap getVideoSurface();

    SurfaceWrap getDepthSurface();

    List<SurfaceWrap> getSurfaceWraps();

    /**
     * Same signature as ISurfaceListManager.addClosedImageReader, which holds closed readers in
     * their own list apart from the active surface list.
     */
    void addClosedImageReader(ImageReader imageReader);
}
