/*
 * Keeps the set of surfaces the camera currently uses, two queues of surfaces and image readers
 * waiting to be released, and a flag that records when the active set has changed. Single-surface
 * adds, removes and lookups are synchronized methods. The list-wide add and remove calls post
 * their work to a caller-supplied background handler and return at once. Removed surfaces are
 * queued rather than released, except names starting with service_host_;
 * releaseUselessSurfaceObject later releases and closes everything queued and empties both queues.
 * Most changes to the active set raise the flag, and only forceSurfaceListChanged clears it.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import shared.util.text.helper.LogHelper;

import android.media.ImageReader;
import android.os.Handler;

import com.huawei.camera2.impl.cameraservice.utils.CheckValidUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manager for release surface async.
 *
 */
public class SurfaceListManager implements SurfaceListManagerInterface {
    private static final String TAG = LogHelper.buildTag(SurfaceListManager.class, LogHelper.newBuilder("CSI_"));

    /**
     * Names that getVideoSurface accepts. high_speed_video also makes addSurfaceList rebuild the
     * active list.
     */
    private static final List<String> VIDEO_SURFACE_LIST = Arrays
            .asList("service_host_video", "normal_video", "high_speed_video");
    /**
     * Names that getPreviewSurface accepts. preview_callback, ar_depth_preview and
     * close_up_preview are not among them, so those surfaces are found only by their own getters.
     */
    private static final List<String> PREVIEW_SURFACE_LIST =
            Arrays.asList("service_host_preview", "normal_preview", "service_host_d3d_preview");


    /**
     * Active surfaces in insertion order; every getter below returns the first match in this
     * order.
     */
    private List<SurfaceWrap> surfaceList;
    /**
     * Surfaces removed from the active list whose inner surface has not yet been released.
     */
    private List<SurfaceWrap> surfaceListToRelease;
    private List<ImageReader> imageReadersToClose;
    /**
     * Raised by non-silent adds and by removals; clearSurfaceList and the queue-clearing methods
     * leave it unchanged.
     */
    private boolean isSurfaceListChanged;

    /**
     * Manager for release surface async
     */
    public SurfaceListManager() {
        // Copy-on-write lists let the posted background tasks, and callers holding the lists
        // returned by the getters, iterate a snapshot while other threads modify them, without
        // ConcurrentModificationException.
        surfaceList = new CopyOnWriteArrayList<SurfaceWrap>();
        surfaceListToRelease = new CopyOnWriteArrayList<SurfaceWrap>();
        imageReadersToClose = new CopyOnWriteArrayList<ImageReader>();
    }

    @Override
    public synchronized boolean isSurfaceListChanged() {
        return isSurfaceListChanged;
    }

    @Override
    public synchronized void forceSurfaceListChanged(boolean changed) {
        Log.debug(TAG, "forceSurfaceListChanged " + changed);
        isSurfaceListChanged = changed;
    }

    @Override
    public synchronized void addClosedImageReader(ImageReader imageReader, @SuppressWarnings("SameParameterValue") boolean changed) {
        if (imageReader == null) {
            return;
        }
        if (imageReadersToClose.contains(imageReader)) {
            Log.info(TAG, "imageReader exists in imageReadersToClose");
            return;
        }

        Log.info(TAG, "add image reader surface to closedImageReaderList, surface:" + imageReader.getSurface());
        imageReadersToClose.add(imageReader);
        Log.debug(TAG,
                "current surfaceList in closedImageReaderList:" + CheckValidUtil.getImageReaderListInfo(imageReadersToClose));
        if (changed) {
            isSurfaceListChanged = true;
        }
    }

    @Override
    public synchronized void addReleasedSurface(SurfaceWrap surface) {
        if (surface == null) {
            return;
        }
        if (surfaceListToRelease.contains(surface)) {
            Log.info(TAG, "imageReader exists in surfaceListToRelease, surface:" + surface.getSurfaceName()
                    + ", " + surface.getInnerSurface().hashCode());
            return;
        }

        Log.info(TAG, "add surface to releasedSurfaceList, surface:" + surface.getSurfaceName()
                + ", " + surface.getInnerSurface().hashCode());
        surfaceListToRelease.add(surface);
        Log.debug(TAG,
                "current surfaceList in releasedSurfaceList:" + CheckValidUtil.getSurfacesInfo(surfaceListToRelease));
        isSurfaceListChanged = true;
    }

    @Override
    public synchronized void addSurface(SurfaceWrap surface) {
        addSurface(surface, false);
    }

    @Override
    public void addSurfaceList(List<SurfaceWrap> surfaceWrapList, Handler backgroundHandler) {
        if (surfaceWrapList == null || backgroundHandler == null) {
            return;
        }
        backgroundHandler.post(() -> {
            Log.debug(TAG, LogHelper.newBuilder("addSurfaceList:")
                    .append(CheckValidUtil.getSurfacesInfo(surfaceWrapList)).toString());
            // add new preview surface for high speed video
            for (SurfaceWrap surface : surfaceWrapList) {
                // Example: active [P normal_preview, V normal_video] and incoming [H
                // high_speed_video, Q] end as [P, H, Q]. With no preview surface present,
                // getPreviewSurface returns null, addSurface logs and skips it, and the result is
                // [H, Q].
                if ("high_speed_video".equals(surface.getSurfaceName())) {
                    Log.debug(TAG, "high speed video, clear all surfaces");
                    SurfaceWrap previewSurface = getPreviewSurface();
                    clearSurfaceList();
                    Log.debug(TAG, LogHelper.newBuilder("high speed video, add preview surface : ")
                            .append(CheckValidUtil.getSurfacesInfo(Collections.singletonList(previewSurface)))
                            .toString());
                    addSurface(previewSurface);
                }
            }
            // After a clear, at least the high-speed entry is missing, so addAllSurface appends
            // and raises the flag.
            addAllSurface(surfaceWrapList);
        });
    }

    @Override
    public synchronized void addSurfaceSilently(SurfaceWrap surface) {
        addSurface(surface, true);
    }

    public synchronized void clearClosedImageReaderList() {
        imageReadersToClose.clear();
    }

    public synchronized void clearReleasedSurfaceList() {
        surfaceListToRelease.clear();
    }

    @Override
    public synchronized void clearSurfaceList() {
        // Drops surfaces from the active list without releasing them or raising the flag.
        Log.error(TAG, "clearSurfaceList");
        surfaceList.clear();
    }

    /**
     * Returns the live queue itself, so later adds and clears are visible to the caller.
     */
    public synchronized List<ImageReader> getClosedImageReaderList() {
        return imageReadersToClose;
    }

    @Override
    public synchronized SurfaceWrap getDepthSurface() {
        for (SurfaceWrap surfaceWrap : surfaceList) {
            if ("ar_depth_preview".equals(surfaceWrap.getSurfaceName())) {
                return surfaceWrap;
            }
        }
        return null;
    }

    @Override
    public synchronized SurfaceWrap getNormalPreviewSurface() {
        for (SurfaceWrap surfaceWrap : surfaceList) {
            if ("normal_preview".equals(surfaceWrap.getSurfaceName())) {
                return surfaceWrap;
            }
        }

        return null;
    }

    @Override
    public synchronized SurfaceWrap getPreviewCallbackSurface() {
        for (SurfaceWrap surfaceWrap : surfaceList) {
            // The only lookup that ignores case in the name comparison.
            if ("preview_callback".equalsIgnoreCase(surfaceWrap.getSurfaceName())) {
                return surfaceWrap;
            }
        }
        return null;
    }

    @Override
    public synchronized SurfaceWrap getPreviewSurface() {
        for (SurfaceWrap surfaceWrap : surfaceList) {
            // The list's order decides which surface wins when several preview names are present,
            // not the order of PREVIEW_SURFACE_LIST.
            if (PREVIEW_SURFACE_LIST.contains(surfaceWrap.getSurfaceName())) {
                return surfaceWrap;
            }
        }

        return null;
    }

    public synchronized List<SurfaceWrap> getReleasedSurfaceList() {
        return surfaceListToRelease;
    }

    @Override
    public synchronized List<SurfaceWrap> getSurfaceList() {
        return surfaceList;
    }

    @Override
    public synchronized SurfaceWrap getVideoSurface() {
        for (SurfaceWrap surfaceWrap : surfaceList) {
            if (VIDEO_SURFACE_LIST.contains(surfaceWrap.getSurfaceName())) {
                return surfaceWrap;
            }
        }

        return null;
    }

    @Override
    public synchronized SurfaceWrap getWideSurface() {
        for (SurfaceWrap surfaceWrap : surfaceList) {
            if ("close_up_preview".equals(surfaceWrap.getSurfaceName())) {
                return surfaceWrap;
            }
        }
        return null;
    }

    @Override
    public synchronized void releaseUselessSurfaceObject() {
        for (SurfaceWrap surfaceWrap : surfaceListToRelease) {
            if (surfaceWrap == null) {
                Log.warn(TAG, "releaseUselessSurfaceObject surfaceWrap is null");
                continue;
            }
            Log.debug(TAG, "release preview surface: " + Integer.toHexString(surfaceWrap.getInnerSurface().hashCode()));
            surfaceWrap.getInnerSurface().release();
        }
        surfaceListToRelease.clear();

        for (ImageReader imageReader : imageReadersToClose) {
            Log.debug(TAG, "release image reader surface: " + Integer.toHexString(imageReader.getSurface().hashCode()));
            imageReader.close();
        }
        imageReadersToClose.clear();
    }

    @Override
    public void removeImageReaderSurface(List<ImageReader> readerList, Handler backgroundHandler) {
        if (readerList == null || readerList.size() == 0 || backgroundHandler == null) {
            return;
        }
        backgroundHandler.post(() -> {
            Log.debug(TAG, "removeImageReaderList:" + readerList);
            for (ImageReader reader : readerList) {
                for (SurfaceWrap surfaceWrap : surfaceList) {
                    if (reader.getSurface().equals(surfaceWrap.getInnerSurface())) {
                        removeSurface(surfaceWrap);
                    }
                }
            }
            imageReadersToClose.addAll(readerList);
            Log.debug(TAG, LogHelper.newBuilder("current closedImageReaderList:").append(imageReadersToClose).toString());
        });
    }

    @Override
    public synchronized void removeSurface(SurfaceWrap surface) {
        if (surface == null) {
            return;
        }
        if (!surfaceList.contains(surface)) {
            Log.warn(TAG, "surfaceWrap not exists in surface list, surface:" + surface.getInnerSurface().hashCode());
            return;
        }

        Log.info(TAG, "removeSurface:" + surface.getSurfaceName() + ", " + surface.getInnerSurface().hashCode());
        surfaceList.remove(surface);

        if (surface.getSurfaceName() != null && surface.getSurfaceName().startsWith("service_host_")) {
            Log.info(TAG, "remove service host surface " + surface.getSurfaceName());
            surface.getInnerSurface().release();
        }

        Log.debug(TAG, "current surfaceList:" + CheckValidUtil.getSurfacesInfo(surfaceList));

        isSurfaceListChanged = true;
    }

    /**
     * Removes the video surface, when there is one, on the background handler and queues it for
     * release, as removeSurfaceList does for a list.
     *
     * @param backgroundHandler handler of the background thread
     */
    @Override
    public void removeVideoSurface(Handler backgroundHandler) {
        // The lookup runs on the calling thread; the removal itself happens later on the handler's
        // thread.
        SurfaceWrap videoSurface = getVideoSurface();
        if (videoSurface == null) {
            Log.debug(TAG, "removeVideoSurface: no video surface");
            return;
        }
        removeSurfaceList(Collections.singletonList(videoSurface), backgroundHandler);
    }

    @Override
    public void removeSurfaceList(List<SurfaceWrap> surfaceWrapList, Handler backgroundHandler) {
        if (surfaceWrapList == null || backgroundHandler == null) {
            Log.error(TAG, "removeSurfaceList: backgroundHandler is null");
            return;
        }
        backgroundHandler.post(() -> {
            Log.debug(TAG, LogHelper.newBuilder("removeSurfaceList:")
                    .append(CheckValidUtil.getSurfacesInfo(surfaceWrapList)).toString());
            // Only the surfaces still present are removed; all of them are queued for release.
            synchronized (this) {
                // Example: active [A, B] and request [B, C] give presentSurfaces [B]. B is
                // removed, and both B and C are queued for release. Filtering first keeps
                // removeAllSurface's all-or-nothing check from rejecting the whole request.
                List<SurfaceWrap> presentSurfaces = new ArrayList<>(surfaceWrapList);
                presentSurfaces.retainAll(surfaceList);
                removeAllSurface(presentSurfaces);
            }
            surfaceListToRelease.addAll(surfaceWrapList);
            Log.debug(TAG, LogHelper.newBuilder("current releasedSurfaceList:")
                    .append(CheckValidUtil.getSurfacesInfo(surfaceListToRelease)).toString());
        });

    }

    /**
     * Not synchronized itself; both public callers are synchronized methods, so the lock is held.
     * A silent add changes the list but leaves the flag as it is.
     */
    private void addSurface(SurfaceWrap surface, boolean silently) {
        if (surface == null) {
            Log.error(TAG, "surfaceWrap is null");
            return;
        }
        if (surfaceList.contains(surface)) {
            Log.warn(TAG, LogHelper.newBuilder("surfaceWrap exists in surface list, surface:")
                    .append(surface.getInnerSurface().hashCode()).toString());
            return;
        }

        Log.info(TAG, LogHelper.newBuilder("addSurface:").append(surface.getSurfaceName()).append(", ")
                .append(surface.getInnerSurface().hashCode()).append(", silently=").append(silently).toString());
        surfaceList.add(surface);

        Log.debug(TAG, LogHelper.newBuilder("current surfaceList:")
                .append(CheckValidUtil.getSurfacesInfo(surfaceList)).toString());
        if (!silently) {
            isSurfaceListChanged = true;
        }
    }

    /**
     * Runs under the lock. A null or empty list changes nothing and leaves the flag alone. The
     * flag is raised once any entry is appended.
     */
    private synchronized void addAllSurface(List<SurfaceWrap> surfaceWrapList) {
        if ((surfaceWrapList == null) || (surfaceWrapList.size() == 0)) {
            Log.error(TAG, "surfaceWrapList is null");
            return;
        }

        // The skip happens only when every entry is already present. If just some are present,
        // only the missing entries are appended.
        if (surfaceList.containsAll(surfaceWrapList)) {
            Log.warn(TAG, "surfaceWrapList exists in surfaceList, surfaceWrapList" + surfaceWrapList);
            return;
        }

        for (SurfaceWrap surfaceWrap : surfaceWrapList) {
            if (!surfaceList.contains(surfaceWrap)) {
                surfaceList.add(surfaceWrap);
            }
        }

        Log.debug(TAG, "current surfaceList:" + CheckValidUtil.getSurfacesInfo(surfaceList));

        isSurfaceListChanged = true;
    }

    /**
     * All or nothing: if any entry is absent, nothing is removed. An empty list returns before the
     * flag is touched.
     */
    private synchronized void removeAllSurface(List<SurfaceWrap> surfaceWrapList) {
        if ((surfaceWrapList == null) || (surfaceWrapList.size() == 0)) {
            Log.error(TAG, "surfaceWrapList is null");
            return;
        }

        if (!surfaceList.containsAll(surfaceWrapList)) {
            Log.warn(TAG, "surface list not contain surfaceWrapList,surfaceWrapList:" + surfaceWrapList);
            return;
        }

        // removeAll drops every occurrence of each given surface.
        surfaceList.removeAll(surfaceWrapList);

        Log.info(TAG, "current surfaceList:" + CheckValidUtil.getSurfacesInfo(surfaceList));

        isSurfaceListChanged = true;
    }
}
