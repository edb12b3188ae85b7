/*
 * Reserves MediaStore entries for quick thumbnails ahead of the save and keeps them in one
 * process-wide map, keyed by capture key. The base class's polling thread hands each pending
 * thumbnail to generateUri, which inserts the entry, stores it, schedules a 25-second clean-up
 * through uriManagerHandler and wakes callers blocked in getUri. getUri waits on this object's
 * monitor for the key and refuses to mix burst and single entries. When the timer fires, or an
 * entry is replaced, cleanUpStorageUri deletes the reserved row unless its file exists. The clean
 * and remove methods drop map entries and cancel their timers.
 */
package com.huawei.camera2.storageservice;

import app.belmetra.CameraLogHelper;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaStoreUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.radar.CameraBusinessRadar;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ThumbnailUriPrepareThread extends UriPrepareThread {
    private static final String TAG = ThumbnailUriPrepareThread.class.getSimpleName();

    // Save thumbnail uri readily for easy access.
    // thumbnailUriMap: (uriKey, storageUri)
    private ConcurrentHashMap<String, StorageUri> thumbnailUriMap = new ConcurrentHashMap(30);

    public ThumbnailUriPrepareThread() {
        setName(TAG);
    }

    private static class UriPrepareThreadHolder {
        /**
         * Created when the holder class is first initialized, that is on the first instance()
         * call, which also starts the two handler threads of the base constructor.
         */
        private static ThumbnailUriPrepareThread instance = new ThumbnailUriPrepareThread();
    }

    /**
     * Singleton entry.
     * @return instance of ThumbnailUriPrepareThread.
     */
    public static ThumbnailUriPrepareThread instance() {
        return UriPrepareThreadHolder.instance;
    }

    /**
     * Removes by file name, the key addStorageUri uses; entries put by generateUri are keyed by
     * uriKey, so they match only when both strings are equal.
     */
    public void removeUriFromMap(StorageUri uri) {
        if (uri != null && thumbnailUriMap != null) {
            thumbnailUriMap.remove(uri.getFileName());
        }
    }

    @Override
    public void addStorageUri(StorageUri uri) {
        if (uri == null || thumbnailUriMap == null) {
            return;
        }
        // A uri already held under this file name has its MediaStore row deleted (unless its file
        // exists) before the new one takes its place.
        StorageUri tempStorageUri = thumbnailUriMap.get(uri.getFileName());
        if (tempStorageUri != null) {
            Log.warn(TAG, "cleanUpStorageUri uri:" + tempStorageUri.getUri());
            cleanUpStorageUri(tempStorageUri);
        }
        thumbnailUriMap.put(uri.getFileName(), uri);
        Log.info(TAG, "addStorageUri fileName=" + uri.getFileName() + "; uri:" + uri.getUri());
        // After URI_CLEANUP_DELAY_TIME (25 s) the runnable on the uri manager thread only forgets
        // the key; it does not delete the MediaStore row.
        uriManagerHandler.postDelayed(() -> removeUriFromMap(uri), URI_CLEANUP_DELAY_TIME);
    }

    @Override
    public synchronized void cleanBurstStorageUri(String burstPhotoTag) {
        // Matching is by substring: every key containing the tag has its pending clean-up timer
        // cancelled and is dropped from the map, without deleting its MediaStore row.
        if (StringUtil.isEmptyString(burstPhotoTag)) {
            return;
        }
        try {
            Log.debug(TAG, "cleanBurstStorageUri,burstPhotoTag=" + burstPhotoTag);
            Set<String> keySet = thumbnailUriMap.keySet();
            if (keySet != null && keySet.size() > 0) {
                // Removing keys inside this loop is allowed because the set is a live view of a
                // ConcurrentHashMap.
                for (String key : keySet) {
                    // An empty key ends the whole scan, so keys visited after it are not checked.
                    if (StringUtil.isEmptyString(key)) {
                        break;
                    }
                    if (key.contains(burstPhotoTag)) {
                        StorageUri storageUri = thumbnailUriMap.get(key);
                        uriManagerHandler.removeCleanUriMessage(storageUri);
                        thumbnailUriMap.remove(key);
                    }
                }
                Log.debug(TAG, "cleanBurstStorageUri,thumbnailUriMap size=" + thumbnailUriMap.size());
            }
        } catch (ConcurrentModificationException e) {
            Log.error(TAG, "cleanBurstStorageUri,ConcurrentModificationException.");
        } catch (UnsupportedOperationException e) {
            Log.error(TAG, "cleanBurstStorageUri,UnsupportedOperationException.");
        }
    }

    @Override
    public void cleanStorageUri(StorageUri storageUri) {
        if (storageUri != null) {
            // The timer is cancelled first so a pending clean-up cannot delete this uri later;
            // removeStorageUri then drops the map entry.
            uriManagerHandler.removeCleanUriMessage(storageUri);
            removeStorageUri(storageUri);
        }
    }

    @Override
    protected synchronized void cleanUpStorageUri(StorageUri storageUri) {
        if (storageUri != null) {
            // Reached from UriManagerHandler's 25 s timer and from addStorageUri. The row is
            // deleted only if no file exists at its resolved path, since a file there means the
            // photo was written.
            String path = MediaStoreUtil.picUri2Path(resolver, storageUri.getUri());
            if (!FileUtil.isFileExist(path)) {
                super.cleanUpStorageUri(storageUri);
            } else {
                Log.info(TAG, "File is already saved,do not need cleanUpStorageUri." + path);
            }
            // Burst entries stay in the map whatever happened above; cleanBurstStorageUri drops
            // them when the burst ends.
            if (storageUri.isBurstPhoto()) {
                Log.info(TAG, "Don't clean storageUri for burst capture");
                return;
            }
            // Single entries also lose their timer and map entry. The nested synchronized calls
            // re-enter this object's monitor.
            cleanStorageUri(storageUri);
            return;
        }
        Log.error(TAG, "storageUri is null");
    }

    @Override
    @SuppressFBWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
    protected void generateUri(@NonNull PendingProcessThumbnail pendingProcessThumbnail) {
        String uriKey = pendingProcessThumbnail.getTitle();
        if (pendingProcessThumbnail.isBurst()) {
            if (!TextUtils.isEmpty(pendingProcessThumbnail.getTitle())) {
                // The burst key is the title up to the last "_BURST", and the title loses the
                // segment just before it: "IMG_1_2_BURST001" gives key "IMG_1_2" and title
                // "IMG_1_BURST001". A burst title without "_BURST", or a key without '_', makes
                // substring throw StringIndexOutOfBoundsException.
                uriKey = pendingProcessThumbnail.getTitle().substring(0, pendingProcessThumbnail.getTitle().lastIndexOf("_BURST"));
                Log.info(TAG, "generateUri,burst capture, thumbnail uri key is " + uriKey);
                pendingProcessThumbnail.setTitle(uriKey.substring(0, uriKey.lastIndexOf('_')) +
                        pendingProcessThumbnail.getTitle().substring(pendingProcessThumbnail.getTitle().lastIndexOf("_BURST")));
                Log.info(TAG, "generateUri,burst capture, title is " + pendingProcessThumbnail.getTitle());
            }
        } else {
            Log.info(TAG, "generateUri,single capture title is " + pendingProcessThumbnail.getTitle());
        }
        // The MediaStore insert runs outside the lock so other synchronized methods are not
        // blocked during it; a burst capture may get a StorageUri whose uri is null.
        StorageUri storageUri = createStorageUri(pendingProcessThumbnail);
        synchronized (this) {
            if (storageUri != null && uriKey != null) {
                storageUri.setUriKey(uriKey);
                StorageUri tempStorageUri = thumbnailUriMap.get(uriKey);
                // The first uri for a key wins. A later one is not put in the map and its reserved
                // entry is cleaned up at once.
                if (tempStorageUri == null) {
                    thumbnailUriMap.put(uriKey, storageUri);
                    // Only a stored entry gets a clean-up timer; if its file is not saved within
                    // 25 s, UriManagerHandler calls cleanUpStorageUri on it.
                    uriManagerHandler.sendCleanUriMessage(storageUri);
                } else {
                    super.cleanUpStorageUri(storageUri);
                }
                // Wakes every getUri waiter, and each rechecks its own key. Nothing is signalled
                // when creation failed, so those waiters run until their timeout.
                notifyAll();
            }
        }
    }

    @Override
    public synchronized StorageUri getUri(boolean isBurst, String title) {
        Log.info(TAG, "getUri, title is " + title);
        if (thumbnailUriMap.containsKey(title)) {
            // A present key whose entry is of the wrong kind, or a burst entry with no uri,
            // returns null at once instead of waiting.
            if (isStorageUriMatching(isBurst, title)) {
                Log.info(TAG, "uri is ready");
                return getStorageUri(title);
            }
            return null;
        }
        if (!thumbnailUriMap.containsKey(title)) {
            try {
                Log.info(TAG, "wait uri begin");
                // Waits up to TIME_WAIT_QUICK_THUMBNAIL_PREPARE_URI ms in total. A notifyAll for
                // some other key wakes it, so the wait repeats until the key appears or time runs out.
                long deadline = System.currentTimeMillis() + TIME_WAIT_QUICK_THUMBNAIL_PREPARE_URI;
                long remaining = TIME_WAIT_QUICK_THUMBNAIL_PREPARE_URI;
                while (!thumbnailUriMap.containsKey(title) && remaining > 0) {
                    wait(remaining);
                    remaining = deadline - System.currentTimeMillis();
                }
                // This report is sent once the waiting ends, whether the uri showed up or not.
                CameraBusinessRadar.saveRadarWithLog("103", "1108", "SS2007", 65,
                        "ReportQuickThumbnailTimeout, Quick Thumbnail timeout after real Data");
            } catch (InterruptedException e) {
                // An interrupt ends the waiting early; the map is still checked below.
                Log.error(TAG, "wait uri exception:" + e.getMessage());
            }
        }

        if (!thumbnailUriMap.containsKey(title)) {
            return null;
        }
        if (isStorageUriMatching(isBurst, title)) {
            Log.info(TAG, "wait uri end,uri is ready");
            return getStorageUri(title);
        }
        return null;
    }

    /**
     * Return thumbnailUriMap.
     * @return thumbnailUriMap
     */
    public ConcurrentHashMap<String, StorageUri> getUriMap() {
        // Returns the live map, not a copy, so changes made by callers change this object's state.
        return thumbnailUriMap;
    }

    @Override
    protected boolean isStorageUriMatching(boolean isBurst, String title) {
        // Burst requests need an entry that exists, has a uri and is flagged burst. Single
        // requests are refused only when the entry is a burst one, so a missing entry passes here.
        StorageUri storageUri = getStorageUri(title);
        if (isBurst) {
            if (storageUri == null) {
                Log.debug(TAG, "storageUri is null !");
                return false;
            }
            if (!isUriQueueElementValid(storageUri, title)) {
                return false;
            }
            if (!storageUri.isBurstPhoto()) {
                Log.debug(TAG, "Don't let burst capture photos use a single captured photo storage uri");
                return false;
            }
        } else if (storageUri != null && storageUri.isBurstPhoto()) {
            Log.debug(TAG, "Don't use burst capture photo storage uri for individual captured photos");
            return false;
        }
        return true;
    }

    private StorageUri getStorageUri(String title) {
        // TextUtils.isEmpty covers both null and "", which also keeps a null key away from
        // ConcurrentHashMap.get, which would throw.
        if (TextUtils.isEmpty(title)) {
            Log.error(TAG, "title is null");
            return null;
        }
        StorageUri storageUri = thumbnailUriMap.get(title);
        if (storageUri == null) {
            Log.error(TAG, "storageUri is null");
        }
        return storageUri;
    }

    @Override
    protected boolean isUriQueueElementValid(StorageUri storageUri, String title) {
        if (storageUri == null) {
            return false;
        }
        if (storageUri.getUri() != null) {
            return true;
        }
        // An entry without a uri is evicted as well as rejected, so later lookups do not find it
        // again.
        try {
            thumbnailUriMap.remove(title);
            return false;
        } catch (ConcurrentModificationException e) {
            CameraLogHelper.logException(e, new StringBuilder("ConcurrentModificationException. "), TAG);
        } catch (UnsupportedOperationException e2) {
            CameraLogHelper.logException(e2, new StringBuilder("UnsupportedOperationException. "), TAG);
        } catch (Exception e3) {
            CameraLogHelper.logException(e3, new StringBuilder("thumbnailUriMap is empty. "), TAG);
        }
        return false;
    }

    @Override
    public void removeStorageUri(StorageUri storageUri) {
        StorageUri uri;
        // Needs a non-null argument. Single entries are removed by their own uriKey; for staged
        // captures the argument only picks the branch.
        if (!storageUri.isStagedCapture()) {
            uri = thumbnailUriMap.remove(storageUri.getUriKey());
            Log.info(TAG, "removeStorageUri uriKey :" + storageUri.getUriKey());
        } else {
            Set<String> keySet = thumbnailUriMap.keySet();
            ArrayList<String> list = new ArrayList<>(keySet);
            // Finds the key whose entry has the largest getDateTaken, ranking vanished entries
            // lowest: dates 100 and 250 compare as -150, so the 250 key wins. The maximum is over
            // all entries, so when the newest one is not staged, no staged entry is kept.
            Optional<String> latestUri = list.stream().max((s1, s2) -> {
                StorageUri uri1 = thumbnailUriMap.get(s1);
                StorageUri uri2 = thumbnailUriMap.get(s2);
                if (uri1 == null && uri2 == null) {
                    return 0;
                }
                if (uri1 == null) {
                    return -1;
                }
                if (uri2 == null) {
                    return 1;
                }
                return (int) (uri1.getDateTaken() - uri2.getDateTaken());
            });
            // removeIf drops from the list what must stay in the map: non-staged entries and the
            // newest key. Every staged key left in the list is removed from the map below.
            list.removeIf(s -> {
                StorageUri uri1 = thumbnailUriMap.get(s);
                if (uri1 == null || uri1.isStagedCapture()) {
                    return latestUri.map(s1 -> s1.equals(s)).orElse(false);
                }
                return true;
            });
            Log.info(TAG, "remove list:" + list + " latest uri:" + latestUri);
            for (int i = 0; i < list.size(); i++) {
                thumbnailUriMap.remove(list.get(i));
            }
            uri = null;
        }
        if (uri == null) {
            Log.error(TAG, "remove StorageUri failed, uri is " + storageUri.getUri() + ", uri key is " + storageUri.getUriKey());
        }
    }
}
