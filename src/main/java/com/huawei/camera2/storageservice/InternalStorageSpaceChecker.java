package com.huawei.camera2.storageservice;

import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;

import java.util.Map;

/**
 * Class is used for checking the storage space of internal storage path.
 */
public class InternalStorageSpaceChecker implements StorageSpaceChecker {

    private static final String TAG = "InternalStorageSpace";

    private StoragePath mStoragePath;

    /***
     * constructor
     * @param storagePath StoragePath mStoragePath
     */
    public InternalStorageSpaceChecker(StoragePath storagePath) {
        mStoragePath = storagePath;
    }

    @Override
    public void updateStoragePathManager(StoragePath storagePath) {
        mStoragePath = storagePath;
    }

    /**
     * Method of getting current state of internal storage.
     *
     * @return String internal storage state.
     */
    @Override
    public String getStorageState() {
        String path = null;
        // When the information map itself is null, path stays null and is still passed on to
        // getStoragePathState; only a map without a storage_path entry reports "removed".
        Map<String, String> map = mStoragePath.getInternalStoragePathInformation();
        if (map != null) {
            path = map.get("storage_path");
            if (path == null) {
                return "removed";
            }
        }
        Log.debug(TAG, "internal storage is mounted");
        return mStoragePath.getStoragePathState(path);
    }

    /**
     * Method of checking whether internal storage has enough storage space to do saving.
     *
     * @return boolean true is enough, false is not enough.
     */
    @Override
    public boolean hasEnoughStorageSpace() {
        Map<String, String> map = mStoragePath.getInternalStoragePathInformation();
        if (map != null) {
            final String internalPath = map.get("storage_path");
            String internalDeviceDescription = map.get("storage_path_description");

            ZoomTypeAdapter.logDebug("internal storage path is ", internalPath, TAG);
            // 104857600 bytes is 100 * 1024 * 1024, that is 100 MB; the check is strict, so
            // exactly 100 MB counts as not enough.
            long remainStorageSpace = mStoragePath.getAvailableSpace(internalPath);

            // more than 100 MB is needed
            if (remainStorageSpace > 104857600L) {
                // Only a path that passed the space check becomes the preferred storage path,
                // together with the free space measured here.
                mStoragePath.updateCameraPreferStoragePath(internalPath, internalDeviceDescription,
                        remainStorageSpace);
                Log.info(TAG, "internal storage has enough storage space");
                return true;
            }
            Log.info(TAG, "remainStorageSpace" + remainStorageSpace);
        }

        Log.info(TAG, "internal storage has not enough storage space");
        return false;
    }

    /**
     * judge init internal storage success or not
     *
     * @return true is init internal storage success, else is not
     */
    public boolean initInternalStorageSuccess() {
        Map<String, String> internalMap = mStoragePath.getInternalStoragePathInformation();
        if (internalMap != null) {
            String internalStorage = internalMap.get("storage_path");
            // Both a missing and an empty storage_path count as a failed init.
            if (!StringUtil.isEmptyString(internalStorage)) {
                return true;
            }
        }
        Log.debug(TAG, "internal storage init fail");
        return false;
    }
}
