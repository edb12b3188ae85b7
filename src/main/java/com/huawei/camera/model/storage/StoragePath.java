package com.huawei.camera.model.storage;

import android.os.storage.StorageManager;

import com.huawei.camera2.utils.AppUtil;

import java.util.Set;

/**
 * The storage roots in the form the camera1 storage location manager reads them: the internal
 * storage, the SD card, and the state of the volume that holds a path. The volumes are read by
 * {@link com.huawei.camera2.storageservice.StoragePath}.
 */
public class StoragePath extends com.huawei.camera2.storageservice.StoragePath {

    /**
     * Reads the storage volumes. The caller hands the application's storage manager; the volumes
     * are read through the same manager of the application context.
     *
     * @param storageManager the application's storage manager
     */
    public StoragePath(StorageManager storageManager) {
        // The volumes are read through the application context, so the manager passed in does not
        // change what is found.
        super(AppUtil.getContext());
    }

    /**
     * Returns the root of a mounted SD card.
     *
     * @return its path, or null if no card is mounted
     */
    public String getExternalStoragePath() {
        Set<String> cards = getSdcardStoragePathSet();
        // With more than one card, the result is whichever path the set's iterator yields first.
        return cards.isEmpty() ? null : cards.iterator().next();
    }

    /**
     * Returns the state of the volume that holds this path, one of Environment's MEDIA_ states.
     *
     * @param path a path on some volume
     * @return the volume's state, MEDIA_REMOVED when no volume holds it
     */
    public String getStorageState(String path) {
        return getStoragePathState(path);
    }
}
