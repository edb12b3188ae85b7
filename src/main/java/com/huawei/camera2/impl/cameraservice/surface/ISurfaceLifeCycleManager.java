/*
 * Contract for creating, replacing and removing the concrete surfaces: the current and original
 * preview surfaces, the preview and capture image readers, and the surface list. Methods that
 * change surfaces take the preview and capture request builders, so targets can be updated
 * together with the surfaces.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.media.ImageReader;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.surface.SurfaceWrap;

public interface ISurfaceLifeCycleManager {
    SurfaceWrap getPreviewSurface();

    /**
     * The original preview surface is kept separately from the current one returned by
     * getPreviewSurface and can be set directly.
     */
    SurfaceWrap getOriginPreviewSurface();

    void setOriginPreviewSurface(SurfaceWrap originPreviewSurface);

    void releaseUselessSurfaceObject();

    void updateImageReaderForPreview(Size previewSize, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder);

    void removePreviewSurface(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, Object surfaceTexture, boolean isRestart);

    void resetImageReaderForPreview(CaptureRequestBuilder builderOfPreview, CaptureRequestBuilder builderOfCapture);

    void cleanUpSurfaceList();

    void createCaptureSurface(int imageFormat, CaptureRequestBuilder builderOfCapture, Size realSize);

    void removeCaptureSurface(CaptureRequestBuilder builderOfCapture);

    /**
     * Needs a SurfaceSizeHelper together with the requested preview size to build the preview
     * surface.
     */
    void createPreviewSurface(Object surfaceTexture, SurfaceSizeHelper sizeHelper, Size previewSize, boolean isRestart);

    void acquirePreviewImageReader(Size previewSize, CameraService.ImageReaderCallback imageReaderCallback);

    /**
     * Takes the surface texture and a modeSwitch flag in addition to both builders.
     */
    void cleanUpAllSurface(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, Object surfaceTexture, boolean modeSwitch);

    void applyTargetForSurface(SurfaceWrap surfaceWrap, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder);

    ImageReader getPreviewImageReader();

    ImageReader getCaptureImageReader();
}
