/*
 * Drives surface processing steps for the camera service. These include applying surface changes
 * to a session, setting request targets, exchanging surface lists and customized surfaces, and
 * initializing capture and preview surfaces. It also reacts to preview size changes and to
 * surfaces becoming available or being destroyed. Two nested holders bundle the arguments for
 * these calls, one for preview surface setup and one for surface exchange. It also sets and
 * returns the create-surface and after-create-surface callbacks, exposes a lock object for preview
 * initialization, and accepts a capture mode switch action.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.content.Context;
import android.os.Handler;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.impl.cameraservice.CaptureModeSwitchActionInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.preview.surface.RequestBuilderPair;
import com.huawei.camera2.surface.SurfaceWrap;

public interface SurfaceProcessController {

    /** Holds the arguments passed along when the preview surface is set up. */
    public static final class PreviewSurfaceParams {
        /**
         * Paired with previewRequest; the constructor takes the preview builder before this one.
         */
        CaptureRequestBuilder captureRequest;
        Handler handler;
        CaptureRequestBuilder previewRequest;
        boolean silent;
        /**
         * Typed only as Object; getInitPreviewSurfaceLock returns the same type.
         */
        Object surfaceLock;

        /**
         * Package-private, so only code in this package can build these params; surfaceLock comes
         * first and the preview builder precedes the capture builder.
         */
        PreviewSurfaceParams(Object surfaceLock, Handler handler, CaptureRequestBuilder previewRequestBuilder, CaptureRequestBuilder captureRequestBuilder, boolean silent) {
            this.surfaceLock = surfaceLock;
            this.handler = handler;
            this.previewRequest = previewRequestBuilder;
            this.captureRequest = captureRequestBuilder;
            this.silent = silent;
        }
    }

    /** Holds the surface lists and sizes used when exchanging surfaces. */
    public static final class SurfaceExchangeParams {
        List<Size> captureSizes;
        List<Size> previewSizes;
        List<SurfaceWrap> surfaceSnapshot;
        List<SurfaceWrap> surfaces;
        List<Size> thumbnailSizes;

        /**
         * The snapshot argument must be a CopyOnWriteArrayList even though the field is a plain
         * List, and the constructor is package-private.
         */
        SurfaceExchangeParams(List<SurfaceWrap> surfaces, CopyOnWriteArrayList<SurfaceWrap> surfaceSnapshot, List<Size> previewSizes, List<Size> captureSizes, List<Size> thumbnailSizes) {
            this.surfaces = surfaces;
            this.surfaceSnapshot = surfaceSnapshot;
            this.previewSizes = previewSizes;
            this.captureSizes = captureSizes;
            this.thumbnailSizes = thumbnailSizes;
        }
    }

    /**
     * Takes a SurfaceSizeHolder and two flags in addition to the session callback and request
     * pair.
     */
    boolean applySurfacesChange(boolean flag, HwCallback.HwCaptureSessionStateCallback hwCaptureSessionStateCallback, RequestBuilderPair requestBuilderPair, SurfaceSizeHolder surfaceSizeHolder, boolean otherFlag);

    void applyTargets(CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2);

    void exchangeCustomizedSurface(Size size);

    void exchangeSurfaceList(SurfaceExchangeParams surfaceExchangeParams, Context context, CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2);

    CameraService.AfterCreateSurfaceCallback getAfterSurfaceCallback();

    CameraService.CreateSurfaceCallback getCreateSurfaceCallback();

    Object getInitPreviewSurfaceLock();

    void initCaptureSurface(Size size, int format, CaptureRequestBuilder captureRequestBuilder);

    void initPreviewSurfaceForSizeChanged(Object surfaceObject, Size size, CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2, boolean flag);

    boolean isSurfaceLessSupported();

    boolean needCreatePreviewSurface(SurfaceWrap surfaceWrap, Size size);

    boolean needWaitPreviewSurfaceAvailable();

    void notifyPreviewSurfaceUnAvailable();

    void onCaptureSizeChanged(Size size, int format, CaptureRequestBuilder captureRequestBuilder);

    /**
     * Shares its exact signature with onPreviewSurfaceSizeReady: the params bundle, a size and a
     * handler separate from the bundle's own handler.
     */
    void onPreviewSizeChanged(PreviewSurfaceParams previewSurfaceParams, Size size, Handler handler);

    void onPreviewSurfaceSizeReady(PreviewSurfaceParams previewSurfaceParams, Size size, Handler handler);

    /**
     * Besides the bundle, this takes a Size array and a SurfaceManagerImpl.SurfaceToken.
     */
    void onSurfaceAvailable(PreviewSurfaceParams previewSurfaceParams, Handler handler, Size size, Size[] sizes, SurfaceManagerImpl.SurfaceToken surfaceToken);

    /**
     * Unlike the manager's onSurfaceDestroyed, this one also takes the surface object.
     */
    void onSurfaceDestroyed(Object surfaceObject, CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2, Handler handler, Handler handler2);

    void preChangeSurface(CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2, Size size, Object surfaceObject, boolean flag);

    void refreshNormalPreviewSurface();

    void setAfterSurfaceCallback(CameraService.AfterCreateSurfaceCallback afterCreateSurfaceCallback, Handler handler, Handler handler2);

    void setCaptureModeSwitchAction(CaptureModeSwitchActionInterface captureModeSwitchActionInterface);

    void setCreateSurfaceCallback(CameraService.CreateSurfaceCallback createSurfaceCallback, Handler handler, Handler handler2);

    void setRealSurfaceAvailable(boolean available);
}
