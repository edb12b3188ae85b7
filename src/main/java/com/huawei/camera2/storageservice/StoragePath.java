package com.huawei.camera2.storageservice;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.storage.VolumeInfo;
import android.text.TextUtils;

import com.huawei.camera2.function.storagelocation.StorageStrategyManager;
import com.huawei.camera2.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The storage volumes the camera can save to: the internal (primary, emulated) storage and the
 * mounted removable cards, each described by a map of its path ("storage_path") and description
 * ("storage_path_description"). It also keeps the preferred storage path that the space checkers
 * choose and its remaining space. Subclasses add toasts and callbacks.
 */
public class StoragePath {
    private static final String TAG = "StoragePath";
    private static final String KEY_STORAGE_PATH = "storage_path";
    private static final String KEY_STORAGE_PATH_DESCRIPTION = "storage_path_description";
    /**
     * 100 * 1024 * 1024 bytes, that is 100 MiB. Free space must be strictly greater than this.
     */
    private static final long ENOUGH_STORAGE_SPACE = 104857600L;

    /**
     * The application context.
     */
    protected final Context context;

    /**
     * Path and description of the preferred storage, or null before one is chosen.
     */
    protected Map<String, String> preferredStoragePathInformation;

    /**
     * Remaining space of the preferred storage in bytes, as last measured.
     */
    protected long remainingStorageSpaceSize;

    /**
     * Camera directories on the mounted cards.
     */
    protected Set<String> cameraSdcardStoragePathSet = new HashSet<>();

    private final Object storageSpaceLock = new Object();
    private final StorageManager storageManager;
    private Map<String, String> internalStoragePathInformation;
    private List<Map<String, String>> sdcardStoragePathInformation = new ArrayList<>();
    private Set<String> sdcardStoragePathSet = new HashSet<>();

    /**
     * Creates the storage paths and reads the volumes.
     *
     * @param context a context
     */
    public StoragePath(Context context) {
        // The application context is kept rather than the given one. With a null context there is
        // no StorageManager and no volume is found.
        this.context = context == null ? null : context.getApplicationContext();
        this.storageManager = this.context == null ? null : this.context.getSystemService(StorageManager.class);
        // queryStoragePathInformation is final, so this constructor call cannot reach a subclass
        // override before the subclass is initialised.
        queryStoragePathInformation();
    }

    /**
     * Reads the volumes again: the internal storage and the mounted cards that are not USB OTG
     * devices.
     */
    protected final void queryStoragePathInformation() {
        // Results are built in locals and swapped in under the lock in one step, so readers never
        // see a half-updated set.
        Map<String, String> internalInformation = null;
        List<Map<String, String>> sdcardInformation = new ArrayList<>();
        Set<String> sdcardPaths = new HashSet<>();
        Set<String> cameraSdcardPaths = new HashSet<>();
        List<StorageVolume> volumes = storageManager == null
                ? Collections.<StorageVolume>emptyList() : storageManager.getStorageVolumes();
        for (StorageVolume volume : volumes) {
            String path = volume.getPath();
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            // The internal storage is the primary, emulated, non-removable volume. If several
            // matched, the last one would win.
            if (volume.isPrimary() && volume.isEmulated() && !volume.isRemovable()) {
                internalInformation = createInformation(path, volume.getDescription(context));
            } else if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState())
                    && !isOtgInsert(volume)) {
                // Only mounted removable volumes that are not on a USB disk count as cards.
                sdcardInformation.add(createInformation(path, volume.getDescription(context)));
                sdcardPaths.add(path);
                // For example, a card at /storage/X gets its camera directory at /storage/X plus
                // getCameraStorageDir().
                cameraSdcardPaths.add(path + StorageUtil.getCameraStorageDir());
            } else {
                Log.debug(TAG, "skip storage volume " + path + ", state " + volume.getState());
            }
        }
        synchronized (storageSpaceLock) {
            internalStoragePathInformation = internalInformation;
            // The collections are replaced rather than changed, so copies already handed out stay
            // as they were.
            sdcardStoragePathInformation = sdcardInformation;
            sdcardStoragePathSet = sdcardPaths;
            cameraSdcardStoragePathSet = cameraSdcardPaths;
        }
        Log.info(TAG, "queryStoragePathInformation internal " + internalInformation + ", sdcard " + sdcardInformation);
    }

    private static Map<String, String> createInformation(String path, String description) {
        // Sized for its two keys.
        Map<String, String> information = new HashMap<>(2);
        information.put(KEY_STORAGE_PATH, path);
        information.put(KEY_STORAGE_PATH_DESCRIPTION, description);
        return information;
    }

    /**
     * Records the preferred storage chosen by a space checker.
     *
     * @param path        the storage path
     * @param description the storage description
     * @param storageSize its remaining space in bytes
     */
    protected void updateCameraPreferStoragePath(String path, String description, long storageSize) {
        // Path and space are set together, so a reader never pairs one storage's path with
        // another's size.
        synchronized (storageSpaceLock) {
            preferredStoragePathInformation = createInformation(path, description);
            remainingStorageSpaceSize = storageSize;
        }
    }

    /**
     * Called when a storage device is mounted, ejected or removed; subclasses react to it.
     *
     * @param action the broadcast action
     */
    protected void onStorageDeviceChanged(String action) {
        Log.debug(TAG, "onStorageDeviceChanged " + action);
        // The volumes are read again, but the preferred storage is kept even if its card is gone.
        queryStoragePathInformation();
    }

    /**
     * Releases the storage paths.
     */
    public void destory() {
        // Only the preferred storage is cleared. The volume lists and the last remaining size
        // stay.
        synchronized (storageSpaceLock) {
            preferredStoragePathInformation = null;
        }
    }

    /**
     * Returns the lock that guards the space figures.
     *
     * @return the lock
     */
    protected final Object getStorageSpaceLock() {
        // Subclasses must hold this lock when they touch the protected space fields.
        return storageSpaceLock;
    }

    /**
     * Returns the free space at a path.
     *
     * @param path the path
     * @return free bytes, 0 when the path cannot be read
     */
    public final long getAvailableSpace(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0L;
        }
        try {
            // StatFs throws IllegalArgumentException when the file system cannot be read. That
            // case, and an empty path, report 0.
            return new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "getAvailableSpace failed: " + e.getMessage());
            return 0L;
        }
    }

    /**
     * Returns the total space at a path.
     *
     * @param path the path
     * @return total bytes, 0 when the path cannot be read
     */
    public final long getTotalSpace(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0L;
        }
        try {
            return new StatFs(path).getTotalBytes();
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "getTotalSpace failed: " + e.getMessage());
            return 0L;
        }
    }

    /**
     * Returns the state of the volume holding a path, as Environment's MEDIA_ values.
     *
     * @param path the path
     * @return the volume state, MEDIA_REMOVED when no volume holds it
     */
    public final String getStoragePathState(String path) {
        if (TextUtils.isEmpty(path) || storageManager == null) {
            return Environment.MEDIA_REMOVED;
        }
        // A path on no known volume gets a null volume, reported as removed.
        StorageVolume volume = storageManager.getStorageVolume(new File(path));
        return volume == null ? Environment.MEDIA_REMOVED : volume.getState();
    }

    /**
     * Returns the path and description of the internal storage.
     *
     * @return the information, or null when there is no internal storage
     */
    public final Map<String, String> getInternalStoragePathInformation() {
        synchronized (storageSpaceLock) {
            return internalStoragePathInformation;
        }
    }

    /**
     * Returns the path and description of each mounted card.
     *
     * @return the information, one map a card
     */
    public final List<Map<String, String>> getSdcardStoragePathInformation() {
        synchronized (storageSpaceLock) {
            // The list is copied but the maps in it are the same objects that are stored here.
            return new ArrayList<>(sdcardStoragePathInformation);
        }
    }

    /**
     * Returns the root path of the internal storage.
     *
     * @return the path, or null when there is no internal storage
     */
    public final String getInternalStoragePath() {
        Map<String, String> information = getInternalStoragePathInformation();
        return information == null ? null : information.get(KEY_STORAGE_PATH);
    }

    /**
     * Returns the camera directory on the internal storage.
     *
     * @return the directory, or null when there is no internal storage
     */
    public final String getCameraInternalStoragePath() {
        String internalPath = getInternalStoragePath();
        return internalPath == null ? null : internalPath + StorageUtil.getCameraStorageDir();
    }

    /**
     * Returns the root paths of the mounted cards.
     *
     * @return the paths
     */
    public final Set<String> getSdcardStoragePathSet() {
        synchronized (storageSpaceLock) {
            return new HashSet<>(sdcardStoragePathSet);
        }
    }

    /**
     * Returns the camera directories on the mounted cards.
     *
     * @return the directories
     */
    public final Set<String> getCameraSdcardStoragePathSet() {
        synchronized (storageSpaceLock) {
            return new HashSet<>(cameraSdcardStoragePathSet);
        }
    }

    /**
     * Returns the camera directory on the preferred storage.
     *
     * @return the directory, or null before a storage is preferred
     */
    public final String getCameraPreferStoragePath() {
        synchronized (storageSpaceLock) {
            if (preferredStoragePathInformation == null) {
                return null;
            }
            // The camera directory is appended to the preferred root each time it is read.
            return preferredStoragePathInformation.get(KEY_STORAGE_PATH) + StorageUtil.getCameraStorageDir();
        }
    }

    /**
     * Returns the remaining space of the preferred storage as last measured.
     *
     * @return bytes
     */
    public final long getRemainingStorageSpaceSize() {
        synchronized (storageSpaceLock) {
            return remainingStorageSpaceSize;
        }
    }

    /**
     * Whether the preferred storage has more than 100 MiB free.
     *
     * @return true when it has
     */
    public final boolean hasEnoughStorageSpace() {
        String path;
        synchronized (storageSpaceLock) {
            // Only the path is read under the lock. The disk is measured outside it so that other
            // readers are not held up.
            path = preferredStoragePathInformation == null ? null : preferredStoragePathInformation.get(KEY_STORAGE_PATH);
        }
        if (path == null) {
            return false;
        }
        long available = getAvailableSpace(path);
        synchronized (storageSpaceLock) {
            // Each call measures again and stores the result, which getRemainingStorageSpaceSize
            // then returns.
            remainingStorageSpaceSize = available;
        }
        // Exactly 100 MiB free counts as not enough. With no preferred storage, the method has
        // already returned false.
        return available > ENOUGH_STORAGE_SPACE;
    }

    /**
     * Whether the preferred storage has more than 100 MiB free; when no storage is preferred yet,
     * the strategy manager chooses one first.
     *
     * @param strategyManager the storage strategy manager, may be null
     * @param isSdcardPrefer  whether the user prefers the card
     * @return true when the preferred storage has enough space
     */
    public final boolean hasEnoughStorageSpace(StorageStrategyManager strategyManager, boolean isSdcardPrefer) {
        boolean hasPreferred;
        synchronized (storageSpaceLock) {
            hasPreferred = preferredStoragePathInformation != null;
        }
        // The manager chooses only when nothing is preferred yet. With a null manager and no
        // preferred storage, the result is false.
        if (!hasPreferred && strategyManager != null) {
            strategyManager.selectAvailableStorage(isSdcardPrefer);
        }
        return hasEnoughStorageSpace();
    }

    /**
     * Whether a card is mounted that the camera can save to.
     *
     * @return true when one is
     */
    public final boolean hasPhysicalSdcard() {
        synchronized (storageSpaceLock) {
            // This reflects the last volume query, not the live state.
            return !sdcardStoragePathInformation.isEmpty();
        }
    }

    /**
     * Whether a physical SD card is present, as a private user sees it: any removable volume on
     * an SD card disk counts, mounted for this user or not.
     *
     * @return true when there is one
     */
    public final boolean hasPrivateUserPhysicalSdcard() {
        if (storageManager == null) {
            return false;
        }
        // Asks StorageManager live. A removable volume on an SD disk counts whether or not it is
        // mounted for this user.
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            if (volume.isRemovable() && isOnDisk(volume, true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the volume is a USB OTG device rather than a card.
     *
     * @param volume the volume
     * @return true for a USB device
     */
    public final boolean isOtgInsert(StorageVolume volume) {
        // A removable volume on a USB disk counts as OTG. Such volumes are left out of the card
        // list.
        return volume != null && volume.isRemovable() && isOnDisk(volume, false);
    }

    private boolean isOnDisk(StorageVolume volume, boolean isSdDisk) {
        // A volume without an id, or without a volume or disk record, counts as neither SD nor
        // USB.
        if (storageManager == null || volume.getId() == null) {
            return false;
        }
        VolumeInfo volumeInfo = storageManager.findVolumeById(volume.getId());
        DiskInfo disk = volumeInfo == null ? null : volumeInfo.getDisk();
        if (disk == null) {
            return false;
        }
        return isSdDisk ? disk.isSd() : disk.isUsb();
    }
}
