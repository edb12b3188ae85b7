/*
 * Controller contract that turns size and surface events into surface work. It initialises capture
 * and preview surfaces, decides whether a preview surface must be created, applies request
 * targets, exchanges surface lists and customized surfaces, and reports whether surfaceless mode
 * is supported. Unlike ISurfaceManager, its calls take the preview, capture and video sizes and
 * the surface texture as arguments. It also stores the create-surface and after-create callbacks
 * and the capture mode switch action.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.content.Context;
import android.os.Handler;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.impl.cameraservice.ICaptureModeSwitchAction;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;

public interface ISurfaceProcessController {
    void initCaptureSurface(Size realSize, int imageFormat, CaptureRequestBuilder builderOfCapture);

    /**
     * Takes the surface from the create-surface callback and the preview size. This matches
     * InitPreviewSurfaceStrategy.needInitPreviewSurface without the callback argument.
     */
    boolean needCreatePreviewSurface(SurfaceWrap surfaceFromCreateSurfaceCallback, Size previewSize);

    void initPreviewSurfaceForSizeChanged(Object surfaceTexture, Size previewSize, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, boolean isRestart);

    void applyTargets(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder);
    /**
     * Takes all three sizes, the surface texture and a mode-switch flag, unlike the shorter
     * ISurfaceManager.applySurfacesChange.
     */
    boolean applySurfacesChange(Object surfaceTexture, boolean isRestart, HwCallback.HwCaptureSessionStateCallback callback, boolean isModeSwitch, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, Size previewSize, Size captureSize, Size videoSize);

    void onPreviewSurfaceSizeReady(Object surfaceTexture, Size previewSize, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, Handler handler, boolean isRestart);

    void onCaptureSizeChanged(Size captureSize, int imageFormat, CaptureRequestBuilder captureBuilder);

    void onPreviewSizeChanged(Object surfaceTexture, Size previewSize, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, Handler handler, boolean isRestart);

    void setAfterSurfaceCallback(CameraService.AfterCreateSurfaceCallback afterSurfaceCallback);

    CameraService.AfterCreateSurfaceCallback getAfterSurfaceCallback();

    void setCreateSurfaceCallback(CameraService.CreateSurfaceCallback callback);

    CameraService.CreateSurfaceCallback getCreateSurfaceCallback();

    /**
     * isRestart sits where ISurfaceManager.onSurfaceAvailable has modeSwitch.
     */
    void onSurfaceAvailable(Object surfaceTexture, Handler cameraHandler, Handler imageHandler, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, boolean isRestart, Size previewSize, Size captureSize, Size videoSize);

    boolean needWaitPreviewSurfaceAvailable();

    void notifyPreviewSurfaceUnAvailable();

    void onSurfaceDestroyed(Object surfaceTexture, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, Handler imageCallbackHandler, Handler cameraHandler);

    /**
     * Receives the old and new surface lists, separate lists of preview, capture and video sizes,
     * a Context, and both builders.
     */
    void exchangeSurfaceList(List<SurfaceWrap> oldList, List<SurfaceWrap> newList, List<Size> previewSizes, List<Size> captureSizes, List<Size> videoSizes, Context context, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder);

    boolean isSurfacelessSupported();

    void setCaptureModeSwitchAction(ICaptureModeSwitchAction captureModeSwitchAction);

    /**
     * Also takes the video size and a surface object, which ISurfaceManager.preChangeSurface does
     * not.
     */
    void preChangeSurface(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, Size videoSize, Object surface, boolean isRestart);

    void exchangeCustomizedSurface(Size previewSize);
}
