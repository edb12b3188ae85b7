package com.huawei.camera2.cameraservice.surface;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Handler;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.impl.cameraservice.ICaptureModeSwitchAction;

import java.util.List;

/**
 * Contract for how the camera service builds, swaps, attaches and drops capture surfaces for one
 * capture mode. The normal and service host implementations below differ in which thread each
 * callback runs on, whether a session may be created without a preview surface, and which surfaces
 * become request targets.
 */
public interface ISurfaceProcessController {

    /**
     * Set Capture Mode Switch Action
     *
     * @param captureModeSwitchAction capture modeswitch strategy
     */
    void setCaptureModeSwitchAction(ICaptureModeSwitchAction captureModeSwitchAction);

    /**
     * Exchange the preview surface through the customized surface callback
     *
     * @param previewSize Preview Size
     */
    void exchangeCustomizedSurface(Size previewSize);

    /**
     * Called when the system exchange surface list
     *
     * @param originPreviewSurfaces Origin Preview Surfaces list
     * @param surfaces              Surfaces list
     * @param previewSizeList       Preview Sizes list
     * @param captureSizeList       Capture Sizes list
     * @param videoSizeList         Video Sizes list
     * @param context               Android context
     * @param previewBuilder        Preview Capture builder
     * @param captureBuilder        Picture Capture builder
     */
    void exchangeSurfaceList(List<SurfaceWrap> originPreviewSurfaces, List<SurfaceWrap> surfaces,
                             List<Size> previewSizeList, List<Size> captureSizeList, List<Size> videoSizeList,
                             Context context, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder);

    /**
     * Called before the surface is changed
     *
     * @param previewBuilder        Preview Capture builder
     * @param captureBuilder        Picture Capture builder
     * @param previewSize           Preview Size
     * @param previewSurfaceHolder  Surface Holder
     * @param isWaitingCloseCameraDone isWaitingCloseCameraDone
     */
    void preChangeSurface(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder,
                          Size previewSize, Object previewSurfaceHolder, boolean isWaitingCloseCameraDone);

    /**
     * Apply the surfaces change
     *
     * @param previewSurfaceHolder     Surface Holder
     * @param isWaitingCloseCameraDone isWaitingCloseCameraDone
     * @param stateCallback            CameraCaptureSession StateCallback
     * @param needCreateSession        need Create Session
     * @param previewBuilder           Preview Capture builder
     * @param captureBuilder           Picture Capture builder
     * @param previewSize              Preview Size
     * @param captureSize              Capture Size
     * @param videoSize                Video Size
     */
    void applySurfacesChange(Object previewSurfaceHolder, boolean isWaitingCloseCameraDone,
                             CameraCaptureSession.StateCallback stateCallback, boolean needCreateSession, CaptureRequestBuilder previewBuilder,
                             CaptureRequestBuilder captureBuilder, Size previewSize, Size captureSize, Size videoSize);

    /**
     * Called when the Preview Surface size changed
     *
     * @param previewSurfaceHolder     Surface Holder
     * @param previewSize              Preview Size
     * @param previewBuilder           Preview Capture builder
     * @param captureBuilder           Picture Capture builder
     * @param workHandler              Work Handler
     * @param isWaitingCloseCameraDone Indicates if waiting for close camera
     */
    void onPreviewSizeChanged(Object previewSurfaceHolder,
                              Size previewSize, CaptureRequestBuilder previewBuilder,
                              CaptureRequestBuilder captureBuilder, Handler workHandler, boolean isWaitingCloseCameraDone);

    /**
     * Called when the Preview Surface size is ready
     *
     * @param previewSurfaceHolder     Surface Holder
     * @param previewSize              Preview Size
     * @param previewBuilder           Preview Capture builder
     * @param captureBuilder           Picture Capture builder
     * @param workHandler              Work Handler
     * @param isWaitingCloseCameraDone Indicates if waiting for close camera
     */
    void onPreviewSurfaceSizeReady(Object previewSurfaceHolder,
                                   Size previewSize, CaptureRequestBuilder previewBuilder,
                                   CaptureRequestBuilder captureBuilder, Handler workHandler, boolean isWaitingCloseCameraDone);

    /**
     * Called when the Capture Surface size changed
     *
     * @param captureSize    Capture Size
     * @param imageFormat    Image format
     * @param captureBuilder Picture Capture builder
     */
    void onCaptureSizeChanged(Size captureSize, int imageFormat, CaptureRequestBuilder captureBuilder);

    /**
     * Called when the Preview Surface is available
     *
     * @param previewSurfaceHolder     Surface Holder
     * @param backgroundHandler        Background Handler
     * @param workHandler              Work Handler
     * @param previewBuilder           Preview Capture builder
     * @param captureBuilder           Picture Capture builder
     * @param isWaitingCloseCameraDone Indicates if waiting for close camera
     * @param needCreateSession        need Create Session
     * @param previewSize              Preview Size
     * @param captureSize              Capture Size
     * @param videoSize                Video Size
     */
    void onSurfaceAvailable(Object previewSurfaceHolder,
                            Handler backgroundHandler, Handler workHandler, CaptureRequestBuilder previewBuilder,
                            CaptureRequestBuilder captureBuilder, boolean isWaitingCloseCameraDone, boolean needCreateSession, Size previewSize,
                            Size captureSize, Size videoSize);

    /**
     * Called when the Preview Surface is destroyed
     *
     * @param previewSurfaceHolder Surface Holder
     * @param previewBuilder       Preview Capture builder
     * @param captureBuilder       Picture Capture builder
     * @param backgroundHandler    Background Handler
     * @param workHandler          Work Handler
     */
    void onSurfaceDestroyed(Object previewSurfaceHolder,
                            CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, Handler backgroundHandler, Handler workHandler);

    /**
     * Called when the Preview Surface is not available
     */
    void notifyPreviewSurfaceUnAvailable();

    /**
     * Return Customized Surface Callback
     *
     * @return CreateSurfaceCallback CreateSurfaceCallback
     */
    CameraService.CreateSurfaceCallback getCreateSurfaceCallback();

    /**
     * Set Customized Surface Callback
     *
     * @param createSurfaceCallback CreateSurfaceCallback
     */
    void setCreateSurfaceCallback(CameraService.CreateSurfaceCallback createSurfaceCallback);

    /**
     * Whether the capture session needs to be created
     *
     * @return Whether to create a session
     */
    boolean needCreateCaptureSession();

    /**
     * Whether to wait for the preview surface to be available
     *
     * @return Whether to wait for the preview surface
     */
    boolean needWaitPreviewSurfaceAvailable();

    /**
     * Indicate if surfaceless preview is supported.
     *
     * @return isSurfacelessSupported flag
     */
    boolean isSurfacelessSupported();

    /**
     * Whether the preview surface needs to be created
     *
     * @param previewSurface Preview Surface
     * @param previewSize    Preview Size
     * @return Indicates whether the preview surface needs to be created
     */
    boolean needCreatePreviewSurface(SurfaceWrap previewSurface, Size previewSize);

    /**
     * Apply Targets to CaptureRequest.Builder
     *
     * @param previewBuilder Preview Capture builder
     * @param captureBuilder Picture Capture builder
     */
    void applyTargets(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder);

    /**
     * init Preview Surface For Size Changed
     *
     * @param previewSurfaceHolder     Surface Holder
     * @param previewSize              Preview Size
     * @param previewBuilder           Preview Capture builder
     * @param captureBuilder           Picture Capture builder
     * @param isWaitingCloseCameraDone Indicates if waiting for close camera
     */
    void initPreviewSurfaceForSizeChanged(Object previewSurfaceHolder, Size previewSize,
                                          CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder,
                                          boolean isWaitingCloseCameraDone);

    /**
     * init Capture Surface
     *
     * @param captureSize Capture Size
     * @param imageFormat Image format
     * @param builder     Picture Capture builder
     */
    void initCaptureSurface(Size captureSize, int imageFormat, CaptureRequestBuilder builder);
}
