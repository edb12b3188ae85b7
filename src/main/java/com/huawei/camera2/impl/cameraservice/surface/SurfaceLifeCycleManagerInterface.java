/*
 * Creates, hands out and removes the surfaces and image readers behind the preview and capture
 * streams. These are a preview image reader, a small preview reader with extra callbacks, capture
 * and thumbnail readers, and the preview surface with a separately held origin preview surface.
 * Operations that attach or drop a surface take the CaptureRequestBuilder objects involved along
 * with it, and preview creation also takes a SurfaceFactory. The Object surface parameters and
 * boolean flags have no type or name that fixes their meaning.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.media.ImageReader;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;

import com.huawei.camera2.surface.SurfaceWrap;

public interface SurfaceLifeCycleManagerInterface {
    void acquirePreviewImageReader(Size size, CameraService.ImageReaderCallback imageReaderCallback);

    void acquireSmallPreviewImageReader(Size size, CaptureRequestBuilder captureRequestBuilder);

    void addSmallPreviewImageReaderCallback(CameraService.ImageReaderCallback imageReaderCallback);

    void applyTargetForSurface(SurfaceWrap surfaceWrap, CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2);

    /**
     * cleanUpAllSurface and removePreviewSurface share one signature: two builders, a surface
     * object and a flag.
     */
    void cleanUpAllSurface(CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2, Object surfaceObject, boolean flag);

    void cleanUpSurfaceList();

    /**
     * Capture surfaces are built from an int format plus a size, while preview surfaces need a
     * factory and a surface object.
     */
    void createCaptureSurface(int format, CaptureRequestBuilder captureRequestBuilder, Size size);

    void createPreviewSurface(Object surfaceObject, SurfaceFactory surfaceFactory, Size size, boolean flag);

    ImageReader getCaptureImageReader();

    SurfaceWrap getOriginPreviewSurface();

    ImageReader getPreviewImageReader();

    SurfaceWrap getPreviewSurface();

    ImageReader getSmallPreviewImageReader();

    ImageReader getThumbnailImageReader();

    /**
     * The list manager interface declares a method with the same name and signature.
     */
    void releaseUselessSurfaceObject();

    void removeCaptureSurface(CaptureRequestBuilder captureRequestBuilder);

    void removePreviewSurface(CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2, Object surfaceObject, boolean flag);

    void removeThumbnailSurface(CaptureRequestBuilder captureRequestBuilder);

    void resetImageReaderForPreview(CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2);

    void resetImageReaderForSmallPreview(CaptureRequestBuilder captureRequestBuilder);

    void setOriginPreviewSurface(SurfaceWrap surfaceWrap);

    void setThumbnailImageReader(ImageReader imageReader);

    void updateImageReaderForPreview(Size size, CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2);
}
