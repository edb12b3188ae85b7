/*
 * Contract for the session's surface list and two side lists: image readers waiting to be closed
 * and surfaces that were released. A changed flag can be queried and can also be forced. Getters
 * pick out the depth, video, wide and preview surfaces from the list.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.media.ImageReader;
import android.os.Handler;

import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;

public interface ISurfaceListManager {
    List<SurfaceWrap> getSurfaceList();

    boolean isSurfaceListHasChanged();

    void addClosedImageReader(ImageReader imageReader);

    void clearClosedImageReaderList();

    void clearReleasedSurfaceList();

    List<ImageReader> getClosedImageReaderList();

    void addReleasedSurface(SurfaceWrap surfaceWrap);

    List<SurfaceWrap> getReleasedSurfaceList();

    void releaseUselessSurfaceObject();

    /**
     * isNeedNotify chooses whether forcing the change is also announced.
     */
    void forceSurfaceListChanged(boolean isNeedNotify);

    void clearSurfaceList();

    void addSurface(SurfaceWrap surfaceWrap);

    void removeSurface(SurfaceWrap surfaceWrap);

    void addSurfaceSilently(SurfaceWrap surfaceWrap);

    SurfaceWrap getDepthSurface();

    SurfaceWrap getVideoSurface();

    SurfaceWrap getWideSurface();

    SurfaceWrap getPreviewSurface();

    /**
     * The bulk add and remove calls, and the removal of image reader surfaces, each take a
     * Handler.
     */
    void addSurfaceList(List<SurfaceWrap> list, Handler handler);

    void removeSurfaceList(List<SurfaceWrap> list, Handler handler);

    void removeImageReaderSurface(List<ImageReader> unUseReaders, Handler handler);
}
