/*
 * Tracks the output surfaces (as SurfaceWrap) for the camera session, plus surfaces queued for
 * release and image readers queued for closing. The public add and remove entry points check their
 * arguments and post runnables to a Handler the caller supplies. The static do* methods do the
 * list edits and take the manager as an argument. Most changes to the active list set
 * surfaceListChanged, which callers poll with isSurfaceListChanged and reset with
 * forceSurfaceListChanged. Queued surfaces and readers are freed only when
 * releaseUselessSurfaceObject runs, so removing a surface and destroying it are separate steps.
 */
package app.preview.surface;

import android.media.ImageReader;
import android.os.Handler;

import com.huawei.camera.controller.SwitchRunnable;
import com.huawei.camera2.functionbase.ActionDispatcher;
import com.huawei.camera2.impl.cameraservice.surface.SurfaceListManagerInterface;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import mivovia.material.ActionRunnable;
import com.huawei.camera2.surface.SurfaceWrap;
import surfaceinfo.SurfaceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SurfaceListManagerImpl implements SurfaceListManagerInterface
{
    /**
     * Name sets used by getVideoSurface and getPreviewSurface; a surface matches when its name
     * equals one entry exactly.
     */
    private static final List<String> videoSurfaceNames = Arrays.asList("service_host_video", "normal_video", "high_speed_video");
    private static final List<String> previewSurfaceNames = Arrays.asList("service_host_preview", "normal_preview", "service_host_d3d_preview");

    /**
     * current surface list
     */
    private CopyOnWriteArrayList<SurfaceWrap> surfaceList = new CopyOnWriteArrayList();
    /**
     * surfaces waiting to be released
     */
    private CopyOnWriteArrayList<SurfaceWrap> releasedSurfaceList = new CopyOnWriteArrayList();
    /**
     * image readers waiting to be closed
     */
    private CopyOnWriteArrayList<ImageReader> closedImageReaderList = new CopyOnWriteArrayList();
    /**
     * Dirty flag, set by adds, removes and release queueing; in this class only
     * forceSurfaceListChanged can set it back to false. Writes happen in synchronized methods or
     * inside synchronized (manager), so they share the instance lock with the readers.
     */
    private boolean surfaceListChanged;

    // Runs on the background handler: drops the readers' surfaces and queues the readers for closing.
    public static void doRemoveImageReaderList(SurfaceListManagerImpl manager, List<ImageReader> imageReaderList)
    {
        Log.debug("f", "removeImageReaderList:" + imageReaderList);
        // The loop walks a CopyOnWriteArrayList snapshot, so removeSurface can change surfaceList
        // inside it without a ConcurrentModificationException. A reader matches a wrap when its
        // Surface equals the wrap's inner surface. A reader with no match is still queued below.
        for (ImageReader imageReader : imageReaderList)
        {
            for (SurfaceWrap surfaceWrap : manager.surfaceList)
            {
                if (imageReader.getSurface().equals(surfaceWrap.getInnerSurface()))
                {
                    manager.removeSurface(surfaceWrap);
                }
            }
        }
        // Readers are only queued here; releaseUselessSurfaceObject closes them later.
        manager.closedImageReaderList.addAll(imageReaderList);
        Log.debug("f", "current closedImageReaderList:" + manager.closedImageReaderList);
    }

    // Runs on the background handler.
    public static void doAddSurfaceList(SurfaceListManagerImpl manager, List<SurfaceWrap> surfaceWrapList)
    {
        Log.debug("f", "addSurfaceList:" + SurfaceUtils.toLogString(surfaceWrapList));
        for (SurfaceWrap surfaceWrap : surfaceWrapList)
        {
            // A high-speed video surface cuts the list down to the current preview surface before
            // the new surfaces are merged. The preview is looked up before clearing, because
            // afterwards it could not be found. If there is none, addSurface(null) only logs and
            // the list is left empty.
            if ("high_speed_video".equals(surfaceWrap.getSurfaceName()))
            {
                Log.debug("f", "high speed video, clear all surfaces");
                SurfaceWrap previewSurface = manager.getPreviewSurface();
                manager.clearSurfaceList();
                Log.debug("f", "high speed video, add preview surface : " + SurfaceUtils.toLogString(Collections.singletonList(previewSurface)));
                manager.addSurface(previewSurface);
            }
        }
        synchronized (manager)
        {
            // There are three outcomes. An empty input logs and changes nothing. An input that is
            // wholly present warns and leaves the flag unset. Otherwise only missing entries are
            // appended, in input order; for example, list [A, B] with input [B, C] becomes [A, B,
            // C] and the flag is set.
            if (surfaceWrapList.size() == 0)
            {
                Log.error("f", "surfaceWrapList is null");
            }
            else if (manager.surfaceList.containsAll(surfaceWrapList))
            {
                Log.warn("f", "surfaceWrapList exists in surfaceList, surfaceWrapList" + surfaceWrapList);
            }
            else
            {
                for (SurfaceWrap surfaceWrap : surfaceWrapList)
                {
                    if (!manager.surfaceList.contains(surfaceWrap))
                    {
                        manager.surfaceList.add(surfaceWrap);
                    }
                }
                Log.debug("f", "current surfaceList:" + SurfaceUtils.toLogString(manager.surfaceList));
                manager.surfaceListChanged = true;
            }
        }
    }

    // Runs on the background handler.
    public static void doRemoveVideoSurface(SurfaceListManagerImpl manager)
    {
        // If no video surface exists, this is a list holding null. removeSurfaces then finds it
        // absent and only warns, yet null is still queued for release, and
        // releaseUselessSurfaceObject skips it with a warning.
        List<SurfaceWrap> videoSurfaces = Collections.singletonList(manager.getVideoSurface());
        Log.debug("f", "removeVideoSurface:" + SurfaceUtils.toLogString(videoSurfaces));
        manager.removeSurfaces(videoSurfaces);
        manager.releasedSurfaceList.addAll(videoSurfaces);
        Log.debug("f", "current releasedSurfaceList:" + SurfaceUtils.toLogString(manager.releasedSurfaceList));
    }

    // Runs on the background handler.
    public static void doRemoveSurfaceList(SurfaceListManagerImpl manager, List<SurfaceWrap> surfaceWrapList)
    {
        Log.debug("f", "removeSurfaceList:" + SurfaceUtils.toLogString(surfaceWrapList));
        synchronized (manager)
        {
            // The input is cut down to surfaces in the current list first, because removeSurfaces
            // is all-or-nothing and one absent surface would make it remove none. For example,
            // list [A, B] with input [B, X] removes only B. If none are present, the empty list
            // makes removeSurfaces log an error and change nothing.
            List<SurfaceWrap> presentSurfaces = new ArrayList<>(surfaceWrapList);
            presentSurfaces.retainAll(manager.surfaceList);
            manager.removeSurfaces(presentSurfaces);
        }
        // The whole input is queued for release, including surfaces that were not in the list.
        manager.releasedSurfaceList.addAll(surfaceWrapList);
        Log.debug("f", "current releasedSurfaceList:" + SurfaceUtils.toLogString(manager.releasedSurfaceList));
    }

    /**
     * Removes the batch only when every entry is in the list; otherwise it warns and keeps the
     * list unchanged. Unlike removeSurface, it does not release service-host surfaces.
     */
    private synchronized void removeSurfaces(List<SurfaceWrap> surfaceWrapList)
    {
        if ((surfaceWrapList != null) && (surfaceWrapList.size() != 0))
        {
            if (!this.surfaceList.containsAll(surfaceWrapList))
            {
                Log.warn("f", "surface list not contain surfaceWrapList,surfaceWrapList:" + surfaceWrapList);
                return;
            }
            this.surfaceList.removeAll(surfaceWrapList);
            Log.info("f", "current surfaceList:" + SurfaceUtils.toLogString(this.surfaceList));
            this.surfaceListChanged = true;
            return;
        }
        Log.error("f", "surfaceWrapList is null");
    }

    @Override
    public synchronized boolean isSurfaceListChanged()
    {
        return this.surfaceListChanged;
    }

    @Override
    public synchronized void forceSurfaceListChanged(boolean changed)
    {
        Log.debug("f", "forceSurfaceListChanged " + changed);
        this.surfaceListChanged = changed;
    }

    @Override
    public void addSurfaceList(final List<SurfaceWrap> surfaceWrapList, Handler backgroundHandler)
    {
        // Null arguments are dropped without a log here, while the remove variants log them; an
        // empty list is still posted.
        if ((surfaceWrapList == null) || (backgroundHandler == null))
        {
            return;
        }
        backgroundHandler.post(new ActionRunnable(3, this, surfaceWrapList));
    }

    @Override
    public void removeSurfaceList(final List<SurfaceWrap> surfaceWrapList, Handler backgroundHandler)
    {
        if ((surfaceWrapList == null) || (backgroundHandler == null))
        {
            Log.error("f", "removeSurfaceList: backgroundHandler is null");
            return;
        }
        backgroundHandler.post(new ActionDispatcher(1, this, surfaceWrapList));
    }

    @Override
    public void removeVideoSurface(Handler backgroundHandler)
    {
        if (backgroundHandler == null)
        {
            Log.error("f", "removeVideoSurface: backgroundHandler is null");
            return;
        }
        backgroundHandler.post(new SwitchRunnable(this, 13));
    }

    @Override
    public void removeImageReaderSurface(final List<ImageReader> imageReaderList, Handler backgroundHandler)
    {
        // Empty reader lists are rejected too, before anything is posted.
        if ((imageReaderList == null) || (imageReaderList.size() == 0) || (backgroundHandler == null)) {
            return;
        }
        backgroundHandler.post(new modemapping.ActionRunnable(3, this, imageReaderList));
    }

    @Override
    public SurfaceWrap getVideoSurface()
    {
        // Returns the first match in list order, or null when nothing matches; the getters below
        // follow the same pattern with a single name each.
        synchronized (this)
        {
            for (SurfaceWrap surfaceWrap : this.surfaceList) {
                if (videoSurfaceNames.contains(surfaceWrap.getSurfaceName())) {
                    return surfaceWrap;
                }
            }
        }
        return null;
    }

    @Override
    public SurfaceWrap getPreviewSurface()
    {
        synchronized (this)
        {
            for (SurfaceWrap surfaceWrap : surfaceList) {
                if (previewSurfaceNames.contains(surfaceWrap.getSurfaceName())) {
                    return surfaceWrap;
                }
            }
        }
        return null;
    }

    @Override
    public SurfaceWrap getNormalPreviewSurface()
    {
        synchronized (this)
        {
            for (SurfaceWrap surfaceWrap : surfaceList) {
                if ("normal_preview".equals(surfaceWrap.getSurfaceName())) {
                    return surfaceWrap;
                }
            }
        }
        return null;
    }

    @Override
    public SurfaceWrap getWideSurface()
    {
        synchronized (this)
        {
            for (SurfaceWrap surfaceWrap : surfaceList)
            {
                if ("close_up_preview".equals(surfaceWrap.getSurfaceName()))
                {
                    return surfaceWrap;
                }
            }
        }
        return null;
    }

    @Override
    public SurfaceWrap getDepthSurface()
    {
        synchronized (this)
        {
            for (SurfaceWrap surfaceWrap : surfaceList) {
                if ("ar_depth_preview".equals(surfaceWrap.getSurfaceName())) {
                    return surfaceWrap;
                }
            }
        }
        return null;
    }

    @Override
    public SurfaceWrap getPreviewCallbackSurface()
    {
        synchronized (this)
        {
            for (SurfaceWrap surfaceWrap : surfaceList)
            {
                // Unlike the other getters, this name match ignores case.
                if ("preview_callback".equalsIgnoreCase(surfaceWrap.getSurfaceName()))
                {
                    return surfaceWrap;
                }
            }
        }
        return null;
    }

    @Override
    public synchronized void clearSurfaceList()
    {
        // Does not set surfaceListChanged, so a clear on its own is not reported by
        // isSurfaceListChanged.
        Log.error("f", "clearSurfaceList");
        this.surfaceList.clear();
    }

    @Override
    public synchronized void addSurface(SurfaceWrap surfaceWrap)
    {
        addSurfaceInternal(surfaceWrap, false);
    }

    @Override
    public synchronized void addSurfaceSilently(SurfaceWrap surfaceWrap)
    {
        addSurfaceInternal(surfaceWrap, true);
    }

    @Override
    public synchronized void removeSurface(SurfaceWrap surfaceWrap)
    {
        if (surfaceWrap == null) {
            return;
        }
        if (!this.surfaceList.contains(surfaceWrap))
        {
            Log.warn("f", "surfaceWrap not exists in surface list, surface:" + surfaceWrap.getInnerSurface().hashCode());
            return;
        }
        Log.info("f", "removeSurface:" + surfaceWrap.getSurfaceName() + ", " + surfaceWrap.getInnerSurface().hashCode());
        this.surfaceList.remove(surfaceWrap);
        // Service-host surfaces are released as soon as they are removed. Other surfaces are only
        // dropped from the list and are not queued for release here.
        if ((surfaceWrap.getSurfaceName() != null) && (surfaceWrap.getSurfaceName().startsWith("service_host_")))
        {
            Log.info("f", "remove service host surface " + surfaceWrap.getSurfaceName());
            surfaceWrap.getInnerSurface().release();
        }
        Log.debug("f", "current surfaceList:" + SurfaceUtils.toLogString(this.surfaceList));
        this.surfaceListChanged = true;
    }

    /**
     * Shared by addSurface and addSurfaceSilently. Null and duplicate wraps are ignored, so this
     * path never adds the same wrap twice. silently only controls whether the flag is raised.
     */
    private void addSurfaceInternal(SurfaceWrap surfaceWrap, boolean silently)
    {
        if (surfaceWrap == null)
        {
            Log.error("f", "surfaceWrap is null");
            return;
        }
        if (this.surfaceList.contains(surfaceWrap))
        {
            Log.warn("f", "surfaceWrap exists in surface list, surface:" + surfaceWrap.getInnerSurface().hashCode());
            return;
        }

        Log.info("f", "addSurface:" + surfaceWrap.getSurfaceName() + ", " + surfaceWrap.getInnerSurface().hashCode() + ", silently=" + silently);

        this.surfaceList.add(surfaceWrap);
        Log.debug("f", "current surfaceList:" + SurfaceUtils.toLogString(this.surfaceList));
        if (!silently) {
            this.surfaceListChanged = true;
        }
    }

    @Override
    public synchronized List<SurfaceWrap> getSurfaceList()
    {
        // Returns the live list, not a copy, so callers see later changes; iterating it walks a
        // snapshot, so concurrent edits do not throw.
        return surfaceList;
    }

    @Override
    public synchronized void addClosedImageReader(ImageReader imageReader, boolean surfaceListChanged)
    {
        if (imageReader == null) {
            return;
        }
        if (this.closedImageReaderList.contains(imageReader))
        {
            Log.info("f", "imageReader exists in imageReadersToClose");
            return;
        }

        Log.info("f", "add image reader surface to closedImageReaderList, surface:" + imageReader.getSurface());
        this.closedImageReaderList.add(imageReader);
        Log.debug("f", "current surfaceList in closedImageReaderList:" + SurfaceUtils.describeSurfaces(this.closedImageReaderList));
        if (surfaceListChanged) {
            this.surfaceListChanged = true;
        }
    }

    @Override
    public synchronized void addReleasedSurface(SurfaceWrap surfaceWrap)
    {
        if (surfaceWrap == null) {
            return;
        }
        if (this.releasedSurfaceList.contains(surfaceWrap))
        {
            Log.info("f", "imageReader exists in surfaceListToRelease, surface:" + surfaceWrap.getSurfaceName() + ", " + surfaceWrap.getInnerSurface().hashCode());
            return;
        }

        Log.info("f", "add surface to releasedSurfaceList, surface:" + surfaceWrap.getSurfaceName() + ", " + surfaceWrap.getInnerSurface().hashCode());
        this.releasedSurfaceList.add(surfaceWrap);
        Log.debug("f", "current surfaceList in releasedSurfaceList:" + SurfaceUtils.toLogString(this.releasedSurfaceList));
        this.surfaceListChanged = true;
    }

    @Override
    public synchronized void releaseUselessSurfaceObject()
    {
        // Releases every queued surface, then closes every queued reader, emptying each queue
        // after its loop. Nothing is removed from surfaceList here.
        for (SurfaceWrap tempSurfaceWrap : this.releasedSurfaceList)
        {
            if (tempSurfaceWrap == null) {
                Log.warn("f", "releaseUselessSurfaceObject surfaceWrap is null");
            } else {
                Log.debug("f", "release preview surface: " + Integer.toHexString(tempSurfaceWrap.getInnerSurface().hashCode()));
                tempSurfaceWrap.getInnerSurface().release();
            }
        }
        this.releasedSurfaceList.clear();
        for (ImageReader imageReader : this.closedImageReaderList)
        {
            Log.debug("f", "release image reader surface: " + Integer.toHexString(imageReader.getSurface().hashCode()));
            imageReader.close();
        }
        this.closedImageReaderList.clear();
    }
}
