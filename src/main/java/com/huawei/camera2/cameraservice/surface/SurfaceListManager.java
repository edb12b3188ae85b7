/*
 * Keeps the camera session's active output surfaces in an ordered, duplicate-free list, plus two
 * pending lists: surfaces waiting to be released and image readers waiting to be closed. A change
 * flag is raised by non-silent adds and removes and by queueing a release or a close, so a caller
 * can ask whether the outputs changed. Single-surface edits run at once under the instance lock,
 * while batch add and remove requests are posted to a background Handler and apply later on its
 * thread. Batch removals also queue the removed objects, which stay usable until
 * releaseUselessSurfaceObject releases or closes them and empties both pending lists.
 */
package com.huawei.camera2.cameraservice.surface;

import android.media.ImageReader;
import android.os.Handler;

import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SurfaceListManager implements ISurfaceListManager {
    private static final String TAG = "CSI_" + SurfaceListManager.class.getSimpleName();

    /**
     * Active outputs in insertion order. The lookup getters return the first match by name, so
     * this order decides which surface wins when several share a category. CopyOnWriteArrayList
     * lets a loop iterate a snapshot while entries are removed inside it.
     */
    private List<SurfaceWrap> mSurfaceList;

    /**
     * Once raised it stays true until forceSurfaceListChanged sets it, because no other method
     * lowers it. clearSurfaceList and addSurfaceSilently leave it untouched.
     */
    private boolean mSurfaceListHasChanged;

    /**
     * Surfaces taken out of use whose release is deferred to releaseUselessSurfaceObject.
     */
    private List<SurfaceWrap> mSurfaceListToRelease;

    /**
     * Image readers whose surfaces were taken out of use; releaseUselessSurfaceObject closes them
     * and empties the list.
     */
    private List<ImageReader> mImageReadersToClose;

    public SurfaceListManager() {
        mSurfaceList = new CopyOnWriteArrayList<>();
        mSurfaceListToRelease = new CopyOnWriteArrayList<>();
        mImageReadersToClose = new CopyOnWriteArrayList<>();
    }

    /**
     * Adds the surface without raising the change flag, so isSurfaceListHasChagned keeps returning
     * whatever it returned before.
     */
    @Override
    public synchronized void addSurfaceSilently(SurfaceWrap surfaceWrap) {
        addSurface_(surfaceWrap, true);
    }

    @Override
    public synchronized void addSurface(SurfaceWrap surfaceWrap) {
        addSurface_(surfaceWrap, false);
    }

    /**
     * Shared body for both add variants. It is not synchronized itself and relies on its
     * synchronized callers holding the lock across the contains check and the add. A null or an
     * equal duplicate is logged and ignored, and the flag is left unchanged.
     */
    private void addSurface_(SurfaceWrap surfaceWrap, boolean silently) {
        if (surfaceWrap == null) {
            Log.e(TAG, "surfaceWrap is null");
            return;
        }
        if (mSurfaceList.contains(surfaceWrap)) {
            Log.w(TAG, "surfaceWrap exists in surface list, surface:" + surfaceWrap.mSurface);
            return;
        }
        Log.i(TAG, "addSurface:" + surfaceWrap.mSurface + ", silently=" + silently);
        mSurfaceList.add(surfaceWrap);
        Log.d(TAG, "current surfaceList:" + StringUtil.getSurfacesInfo(mSurfaceList));
        if (!silently) {
            mSurfaceListHasChanged = true;
        }
    }

    @Override
    public synchronized void removeSurface(SurfaceWrap surfaceWrap) {
        if (surfaceWrap == null) {
            Log.e(TAG, "surfaceWrap is null");
            return;
        }
        // Removing a surface that is absent is a logged no-op that leaves the flag unchanged. A
        // successful removal here does not queue the surface for release.
        if (!mSurfaceList.contains(surfaceWrap)) {
            Log.w(TAG, "surfaceWrap not exists in surface list, surface:" + surfaceWrap.mSurface);
            return;
        }
        Log.i(TAG, "removeSurface:" + surfaceWrap.mSurface);
        mSurfaceList.remove(surfaceWrap);
        Log.d(TAG, "current surfaceList:" + StringUtil.getSurfacesInfo(mSurfaceList));
        mSurfaceListHasChanged = true;
    }

    /**
     * Skips the whole batch when every element is already present. Otherwise only the elements
     * not yet present are appended.
     */
    private synchronized void addAllSurface(List<SurfaceWrap> surfaceWrapList) {
        // A null or empty batch counts as nothing to do and does not touch the flag.
        if (surfaceWrapList == null || surfaceWrapList.size() == 0) {
            Log.e(TAG, "surfaceWrapList is null");
            return;
        }
        // For example, if the list holds A and the batch is A and B, containsAll is false, so only
        // B is appended and the list becomes A, B.
        if (mSurfaceList.containsAll(surfaceWrapList)) {
            Log.w(TAG, "surfaceWrapList exists in surfacelist, surfaceWrapList" + surfaceWrapList);
            return;
        }
        for (SurfaceWrap surfaceWrap : surfaceWrapList) {
            if (!mSurfaceList.contains(surfaceWrap)) {
                mSurfaceList.add(surfaceWrap);
            }
        }
        Log.d(TAG, "current surfaceList:" + StringUtil.getSurfacesInfo(mSurfaceList));
        mSurfaceListHasChanged = true;
    }

    private synchronized void removeAllSurface(List<SurfaceWrap> surfaceWrapList) {
        // All-or-nothing: if any element is missing, nothing is removed. A null or empty input is
        // logged and ignored.
        if (surfaceWrapList == null || surfaceWrapList.size() == 0) {
            Log.e(TAG, "surfaceWrapList is null");
            return;
        }
        if (!mSurfaceList.containsAll(surfaceWrapList)) {
            Log.w(TAG, "surface list not contain surfaceWrapList,surfaceWrapList:" + surfaceWrapList);
            return;
        }
        mSurfaceList.removeAll(surfaceWrapList);
        Log.i(TAG, "current surfaceList:" + StringUtil.getSurfacesInfo(mSurfaceList));
        mSurfaceListHasChanged = true;
    }

    /**
     * Returns before the list changes, so a read of getSurfaceList right afterwards may not see
     * the new entries. The handler is posted to without a null check.
     */
    @Override
    public void addSurfaceList(final List<SurfaceWrap> surfaceList, Handler backgroundHandler) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "addSurfaceList:" + StringUtil.getSurfacesInfo(surfaceList));

                for (SurfaceWrap surfaceWrap : surfaceList) {
                    // For example, with active P (preview), V and C and a batch holding H
                    // (high_speed_video), the list becomes P and then P, H. If no preview is
                    // present, addSurface gets null, logs and adds nothing, so only the batch
                    // remains.
                    if ("high_speed_video".equals(surfaceWrap.mName)) {
                        // high speed sessions keep only the preview surface besides the new ones
                        Log.d(TAG, "high speed video, clear all surfaces");
                        SurfaceWrap previewSurface = getPreviewSurface();
                        clearSurfaceList();
                        Log.d(TAG, "high speed video, add preview surface : "
                                + StringUtil.getSurfacesInfo(Collections.singletonList(previewSurface)));
                        SurfaceListManager.this.addSurface(previewSurface);
                    }
                }
                // If the batch came with the preview surface already in it, addAllSurface skips
                // that copy, because it only appends surfaces not yet present.
                SurfaceListManager.this.addAllSurface(surfaceList);
            }
        });
    }

    @Override
    public synchronized void addReleasedSurface(SurfaceWrap surfaceWrap) {
        if (surfaceWrap == null) {
            return;
        }
        if (mSurfaceListToRelease.contains(surfaceWrap)) {
            Log.i(TAG, "imageReader exists in mSurfaceListToRelease, surface:" + surfaceWrap.mSurface);
            return;
        }
        Log.i(TAG, "addReleasedSurface:" + surfaceWrap.mSurface);
        mSurfaceListToRelease.add(surfaceWrap);
        Log.d(TAG, "current releasedSurfaceList:" + StringUtil.getSurfacesInfo(mSurfaceListToRelease));
        mSurfaceListHasChanged = true;
    }

    @Override
    public synchronized void addClosedImageReader(ImageReader imageReader) {
        if (imageReader == null) {
            return;
        }
        if (mImageReadersToClose.contains(imageReader)) {
            Log.i(TAG, "imageReader exists in mImageReadersToClose");
            return;
        }
        Log.i(TAG, "addClosedImageReader:" + imageReader);
        mImageReadersToClose.add(imageReader);
        Log.d(TAG, "current closedImageReaderList:" + mImageReadersToClose);
        mSurfaceListHasChanged = true;
    }

    @Override
    public void removeSurfaceList(final List<SurfaceWrap> surfaceList, Handler backgroundHandler) {
        // Rejects a null list as well as a null handler; the log text names only the handler.
        if (backgroundHandler == null || surfaceList == null) {
            Log.e(TAG, "removeSurfaceList: backgroundHandler is null");
            return;
        }
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "removeSurfaceList:" + StringUtil.getSurfacesInfo(surfaceList));
                synchronized (SurfaceListManager.this) {
                    // Narrows the batch to the surfaces currently active so that
                    // removeAllSurface's all-present check passes. For example, active A, B with
                    // batch B, X gives B, so B is removed and the flag is raised. Passing B, X
                    // directly would remove nothing. Holding the lock across both steps keeps the
                    // list from changing between them.
                    List<SurfaceWrap> presentSurfaces = new ArrayList<>(surfaceList);
                    presentSurfaces.retainAll(mSurfaceList);
                    removeAllSurface(presentSurfaces);
                }
                // Every surface in the batch is queued, including ones that were never active.
                // Unlike addReleasedSurface, this addAll neither skips entries already queued nor
                // raises the flag.
                mSurfaceListToRelease.addAll(surfaceList);
                Log.d(TAG, "current releasedSurfaceList:" + StringUtil.getSurfacesInfo(mSurfaceListToRelease));
            }
        });
    }

    @Override
    public void removeImageReaderSurface(final List<ImageReader> imageReaderList, Handler backgroundHandler) {
        // Nothing is posted when the handler is null or the list is null or empty.
        if (backgroundHandler != null && imageReaderList != null && imageReaderList.size() != 0) {
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "removeImageReaderList:" + String.valueOf(imageReaderList));
                    for (ImageReader imageReader:imageReaderList) {
                        // Matches each reader's Surface against each wrap's surface. Removing
                        // inside this loop works because the CopyOnWriteArrayList iterator walks a
                        // snapshot, and each match goes through removeSurface, which raises the
                        // flag.
                        for (SurfaceWrap surfaceWrap:mSurfaceList) {
                            if (imageReader.getSurface().equals(surfaceWrap.mSurface)) {
                                removeSurface(surfaceWrap);
                            }
                        }
                    }
                    // Readers are queued for closing even when none of them matched an active
                    // surface.
                    mImageReadersToClose.addAll(imageReaderList);
                    Log.d(TAG, "current closedImageReaderList:" + String.valueOf(mImageReadersToClose));
                }
            });
        }
    }

    @Override
    public synchronized boolean isSurfaceListHasChagned() {
        return mSurfaceListHasChanged;
    }

    @Override
    public synchronized SurfaceWrap getPreviewSurface() {
        // Returns the first surface in list order carrying any of the three preview names, or null
        // if there is none.
        for (SurfaceWrap surfaceWrap : mSurfaceList) {
            if ("service_host_preview".equals(surfaceWrap.mName) || "normal_preview".equals(surfaceWrap.mName)
                    || "service_host_d3d_preview".equals(surfaceWrap.mName)) {
                return surfaceWrap;
            }
        }
        return null;
    }

    @Override
    public synchronized SurfaceWrap getVideoSurface() {
        for (SurfaceWrap surfaceWrap : mSurfaceList) {
            // high_speed_video also counts as a video surface here.
            if ("service_host_video".equals(surfaceWrap.mName)
                    || "normal_video".equals(surfaceWrap.mName)
                    || "high_speed_video".equals(surfaceWrap.mName)) {
                return surfaceWrap;
            }
        }
        return null;
    }

    @Override
    public synchronized SurfaceWrap getDepthSurface() {
        for (SurfaceWrap surfaceWrap : mSurfaceList) {
            if ("ar_depth_preview".equals(surfaceWrap.mName)) {
                return surfaceWrap;
            }
        }
        return null;
    }

    @Override
    public synchronized List<SurfaceWrap> getSurfaceList() {
        return mSurfaceList;
    }

    @Override
    public synchronized List<SurfaceWrap> getReleasedSurfaceList() {
        return mSurfaceListToRelease;
    }

    @Override
    public synchronized List<ImageReader> getClosedImageReaderList() {
        return mImageReadersToClose;
    }

    /**
     * clear all surface.
     */
    @Override
    public synchronized void clearSurfaceList() {
        mSurfaceList.clear();
    }

    /**
     * clear releasedSurface
     */
    @Override
    public synchronized void clearReleasedSurfaceList() {
        mSurfaceListToRelease.clear();
    }

    /**
     * clearClosedImageReaderList
     */
    @Override
    public synchronized void clearClosedImageReaderList() {
        mImageReadersToClose.clear();
    }

    /**
     * set SurfaceListHasChanged to the given value
     * @param isSurfaceListHasChanged is SurfaceListHasChanged
     */
    @Override
    public synchronized void forceSurfaceListChanged(boolean isSurfaceListHasChanged) {
        Log.d(TAG, "forceSurfaceListChanged " + isSurfaceListHasChanged);
        // The only place that can lower the flag.
        mSurfaceListHasChanged = isSurfaceListHasChanged;
    }

    @Override
    public synchronized void releaseUselessSurfaceObject() {
        // Releases each queued Surface, skipping null entries, then empties the queue. The change
        // flag is left as it is.
        for (SurfaceWrap surfaceWrap : mSurfaceListToRelease) {
            if (surfaceWrap == null) {
                Log.w(TAG, "releaseUselessSurfaceObject surfaceWrap is null");
                continue;
            }
            Log.d(TAG, "release preview surface: " + Integer.toHexString(surfaceWrap.mSurface.hashCode()));
            surfaceWrap.mSurface.release();
        }
        mSurfaceListToRelease.clear();
        // Closes each queued reader. After this loop both pending lists are empty.
        for (ImageReader imageReader : mImageReadersToClose) {
            Log.d(TAG, "release image reader surface: " + Integer.toHexString(imageReader.getSurface().hashCode()));
            imageReader.close();
        }
        mImageReadersToClose.clear();
    }
}
