/*
 * Declares the tracked list of output surfaces, plus lists of released surfaces and closed image
 * readers that are kept apart from it. The controller reads isSurfaceListHasChagned to decide
 * whether a session must be rebuilt. Whether addSurface or addSurfaceSilently is used is chosen by
 * the surface callback.
 */
package com.huawei.camera2.cameraservice.surface;

import android.media.ImageReader;
import android.os.Handler;

import com.huawei.camera2.api.plugin.core.SurfaceWrap;

import java.util.List;

public interface ISurfaceListManager {
    void addSurfaceList(List<SurfaceWrap> surfaceWraps, Handler handler);

    void removeImageReaderSurface(List<ImageReader> imageReaders, Handler handler);

    void clearSurfaceList();

    void forceSurfaceListChanged(boolean forceChanged);

    void clearClosedImageReaderList();

    List<ImageReader> getClosedImageReaderList();

    void addClosedImageReader(ImageReader imageReader);

    void addReleasedSurface(SurfaceWrap surfaceWrap);

    void releaseUselessSurfaceObject();

    void clearReleasedSurfaceList();

    List<SurfaceWrap> getReleasedSurfaceList();

    List<SurfaceWrap> getSurfaceList();

    SurfaceWrap getPreviewSurface();

    SurfaceWrap getVideoSurface();

    SurfaceWrap getDepthSurface();

    boolean isSurfaceListHasChagned();

    void addSurfaceSilently(SurfaceWrap surface);

    void addSurface(SurfaceWrap surface);

    void removeSurface(SurfaceWrap surface);

    void removeSurfaceList(List<SurfaceWrap> surfaceWraps, Handler handler);
}
