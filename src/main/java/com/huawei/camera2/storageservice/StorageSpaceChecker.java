package com.huawei.camera2.storageservice;

/**
 * check device storage space
 */
public interface StorageSpaceChecker {
    /**
     * check device storage state
     * @return storage state
     */
    String getStorageState();

    /**
     * check storage space is enough
     * @return true if storage state is enough
     */
    boolean hasEnoughStorageSpace();

    /**
     * update the storage path manager
     * @param storagePath storage path
     */
    void updateStoragePathManager(StoragePath storagePath);
}
