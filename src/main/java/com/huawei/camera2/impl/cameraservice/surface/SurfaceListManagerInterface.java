/*
 * Holds the list of wrapped surfaces for a session and the bookkeeping around it: single, batch
 * and silent adds, single and batch removes, records of released surfaces and closed image
 * readers, and a changed flag that callers can read or force. Batch add and remove take a Handler.
 * Typed getters return the preview, normal preview, callback, depth, video and wide surfaces.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.media.ImageReader;
import android.os.Handler;

import java.util.List;

import com.huawei.camera2.surface.SurfaceWrap;

public interface SurfaceListManagerInterface {
    void addClosedImageReader(ImageReader imageReader, boolean flag);

    void addReleasedSurface(SurfaceWrap surfaceWrap);

    void addSurface(SurfaceWrap surfaceWrap);

    void addSurfaceList(List<SurfaceWrap> list, Handler handler);

    void addSurfaceSilently(SurfaceWrap surfaceWrap);

    void clearSurfaceList();

    void forceSurfaceListChanged(boolean changed);

    SurfaceWrap getDepthSurface();

    SurfaceWrap getNormalPreviewSurface();

    SurfaceWrap getPreviewCallbackSurface();

    SurfaceWrap getPreviewSurface();

    List<SurfaceWrap> getSurfaceList();

    SurfaceWrap getVideoSurface();

    SurfaceWrap getWideSurface();

    boolean isSurfaceListChanged();

    void releaseUselessSurfaceObject();

    void removeImageReaderSurface(List<ImageReader> list, Handler handler);

    void removeSurface(SurfaceWrap surfaceWrap);

    void removeSurfaceList(List<SurfaceWrap> list, Handler handler);

    void removeVideoSurface(Handler handler);
}
