/*
 * Top-level surface manager for the camera service: it exposes surfaces and image readers and
 * takes size and callback settings. It reacts to camera open and close, mode activation, session
 * creation and finalization, and view surface available, changed and destroyed events. Many
 * operations take one or two Handler arguments next to their data. Request targets travel either
 * as a RequestBuilderPair or as two separate CaptureRequestBuilder arguments. Several getters
 * share name and return type with the list and lifecycle manager interfaces, such as
 * getDepthSurface, getWideSurface and getCaptureImageReader.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;

import java.util.List;

import app.preview.surface.RequestBuilderPair;
import app.preview.surface.SessionParameters;
import com.huawei.camera2.surface.SurfaceWrap;

public interface SurfaceManagerInterface {
    void acquirePreviewImageReader(CameraService.ImageReaderCallback imageReaderCallback, Handler handler);

    void acquireSmallPreviewImageReader(Size size, RequestBuilderPair requestBuilderPair, Handler handler);

    void addClosedImageReader(ImageReader imageReader, boolean flag);

    void addSmallPreviewImageReaderCallback(CameraService.ImageReaderCallback imageReaderCallback, Handler handler);

    void addSurfaceWraps(List<SurfaceWrap> list, Handler handler);

    /**
     * Unlike the controller's version, this one takes SessionParameters and no size holder or
     * flags; both return a boolean.
     */
    boolean applySurfacesChange(HwCallback.HwCaptureSessionStateCallback hwCaptureSessionStateCallback, SessionParameters sessionParameters, RequestBuilderPair requestBuilderPair);

    void cleanUpSurfaceList();

    ImageReader getCaptureImageReader();

    SurfaceWrap getDepthSurface();

    SurfaceWrap getOriginPreviewSurface();

    SurfaceWrap getPreviewCallbackSurface();

    ImageReader getPreviewImageReader();

    Size getPreviewSize();

    SurfaceWrap getPreviewSurface();

    ImageReader getSmallPreviewImageReader();

    List<SurfaceWrap> getSurfaceWraps();

    ImageReader getThumbnailImageReader();

    SurfaceWrap getVideoSurface();

    SurfaceWrap getWideSurface();

    /**
     * Takes a surface list as input, while the controller's isSurfaceLessSupported takes none.
     */
    boolean isSurfaceLessAvailable(List<SurfaceWrap> list);

    boolean needWaitPreviewSurfaceAvailable();

    void onCameraClosed(CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2);

    void onCameraOpened(CaptureRequestBuilder captureRequestBuilder);

    void onFinalizeCaptureSessionCompleted(CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2);

    /**
     * Receives a mode name and two booleans whose roles the signature does not fix.
     */
    void onModeActive(String mode, boolean flag, boolean otherFlag);

    void onPreviewSurfaceSizeReady(Size size, CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2, Handler handler, boolean flag);

    void onSessionCreated();

    void onSurfaceAvailable(Object surfaceObject, Handler handler, Handler handler2, RequestBuilderPair requestBuilderPair, boolean flag);

    /**
     * Gets raw width and height ints rather than a Size, unlike the other size entry points.
     */
    void onSurfaceChanged(int width, int height);

    void onSurfaceDestroyed(CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2, Handler handler, Handler handler2);

    void preChangeSurface(CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2, boolean flag);

    /**
     * Returns a boolean, while preChangeSurface takes the same two builders and flag but returns
     * nothing.
     */
    boolean prepareSurface(Handler handler, CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2, boolean flag);

    void refreshNormalPreviewSurface();

    void releaseSurfaceList();

    void removeImageReaders(List<ImageReader> list, Handler handler);

    void removePreviewImageReader(CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2);

    void removeSmallPreviewImageReader(CaptureRequestBuilder captureRequestBuilder);

    void removeSurfaceWraps(List<SurfaceWrap> list, Handler handler);

    void removeThumbnailSurface(CaptureRequestBuilder captureRequestBuilder, Handler handler);

    void removeVideoSurface(Handler handler);

    void setAfterSurfaceCallback(CameraService.AfterCreateSurfaceCallback afterCreateSurfaceCallback, Handler handler, Handler handler2);

    void setCaptureSize(Size size, int format, CaptureRequestBuilder captureRequestBuilder, Handler handler);

    void setCreateSurfaceCallback(CameraService.CreateSurfaceCallback createSurfaceCallback, Handler handler, Handler handler2);

    void setCustomizedImageReader(boolean customized, Handler handler);

    /**
     * This is the only size setter taking a RequestBuilderPair and two handlers; setVideoSize and
     * setCaptureSize take one handler each.
     */
    void setPreviewSize(Size size, RequestBuilderPair requestBuilderPair, Handler handler, Handler handler2, boolean flag);

    /**
     * The real capture size arrives as an int array, not a Size.
     */
    void setRealCaptureSize(int[] realSize, Handler handler);

    void setThumbnailImageReader(ImageReader imageReader, Handler handler);

    void setVideoSize(Size size, Handler handler);
}
