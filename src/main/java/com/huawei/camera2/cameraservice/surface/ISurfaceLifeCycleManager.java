/*
 * Declares how preview and capture surfaces and image readers are created, removed and released,
 * and how a surface is bound as a target on request builders. AbstractSurfaceProcessController
 * calls createPreviewSurface and then reads getOriginPreviewSurface to check the result. It calls
 * createCaptureSurface only when the capture size is non-null.
 */
package com.huawei.camera2.cameraservice.surface;

import android.media.ImageReader;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;

public interface ISurfaceLifeCycleManager {
    /**
     * The controller passes isWaitingCloseCameraDone through unchanged and, when it is true,
     * reports no readiness after this returns.
     */
    void createPreviewSurface(Object previewSurfaceHolder, SurfaceSizeHelper surfaceSizeHelper,
                              Size previewSize, CaptureRequestBuilder previewBuilder,
                              CaptureRequestBuilder captureBuilder, boolean isWaitingCloseCameraDone);

    void updateImageReaderForPreview(Size previewSize, CaptureRequestBuilder previewBuilder,
                                     CaptureRequestBuilder captureBuilder);

    void acquirePreviewImageReader(Size previewSize, CameraService.ImageReaderCallback callback);

    void createCaptureSurface(final int imageFormat, CaptureRequestBuilder readyToCreateBuilder,
                              Size captureSize);

    void removePreviewSurface(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder,
                              Object previewSurfaceHolder, boolean isForSwitchCamera);

    void removeCaptureSurface(CaptureRequestBuilder captureBuilder);

    void resetImageReaderForPreview(final CaptureRequestBuilder previewBuilder,
                                    final CaptureRequestBuilder captureBuilder);

    void cleanUpSurfaceList();

    void releaseUselessSurfaceObject();

    ImageReader getPreviewImageReader();

    ImageReader getCaptureImageReader();

    void cleanUpAllSurface(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder,
                           Object previewSurfaceHolder, boolean isSwitchCamera);

    void applyTargetForSurface(SurfaceWrap surface, CaptureRequestBuilder previewBuilder,
                               CaptureRequestBuilder captureBuilder);

    /**
     * The controller treats null as no preview surface yet, and uses this value, not the list
     * manager's, for size checks and list insertion.
     */
    SurfaceWrap getOriginPreviewSurface();

    SurfaceWrap getPreviewSurface();

    void setOriginPreviewSurface(SurfaceWrap surface);
}
