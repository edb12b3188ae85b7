/*
 * Answers storage questions for removable SD cards using path records from StoragePath. It reports
 * the mount state of the first listed card, and whether any listed card has more than 100 MiB
 * free, in which case that card becomes the preferred camera path. updateStoragePathManager swaps
 * the StoragePath both queries use.
 */
package com.huawei.camera2.storageservice;

import android.os.Environment;

import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;

import java.util.List;
import java.util.Map;

public class SdCardStorageSapceChecker implements StorageSpaceChecker {
    private static final String TAG = "SdcardStorageSpace";
    private StoragePath mStoragePath;

    public SdCardStorageSapceChecker(StoragePath storagePath) {
        this.mStoragePath = storagePath;
    }

    @Override
    public String getStorageState() {
        // MEDIA_REMOVED is returned when no card is listed or the first record has an empty
        // storage_path. Only the first record is checked; any others are ignored.
        String sdCardStorageState = Environment.MEDIA_REMOVED;
        List<Map<String, String>> sdcardStoragePathList = mStoragePath.getSdcardStoragePathInformation();
        if (sdcardStoragePathList == null || 0 == sdcardStoragePathList.size()) {
            return sdCardStorageState;
        }
        Map<String, String> storagePathMap = sdcardStoragePathList.get(0);
        String storagePath = storagePathMap.get("storage_path");
        if (StringUtil.isEmptyString(storagePath)) {
            return sdCardStorageState;
        }
        Log.debug(TAG, "sdcard storage is mounted");
        return mStoragePath.getStoragePathState(storagePath);
    }

    @Override
    public boolean hasEnoughStorageSpace() {
        List<Map<String, String>> sdcardStoragePathList = mStoragePath.getSdcardStoragePathInformation();
        if (sdcardStoragePathList == null || 0 == sdcardStoragePathList.size()) {
            return false;
        }
        int sdcardStoragePathListSize = sdcardStoragePathList.size();
        // Cards are tried in list order and the first one that clears the threshold wins; later
        // cards are not examined.
        for (int i = 0; i < sdcardStoragePathListSize; i++) {
            try {
                Map<String, String> storagePathMap = sdcardStoragePathList.get(i);
                String sdcardStoragePath = storagePathMap.get("storage_path");
                Log.info(TAG, "sdcard storage path is " + sdcardStoragePath);
                String storagePathDescription = storagePathMap.get("storage_path_description");
                long availableInternalSpace = mStoragePath.getAvailableSpace(sdcardStoragePath);
                // 104857600 bytes is 100 × 1024 × 1024, i.e. 100 MiB; the test is strict, so a
                // card with exactly that much free fails.
                if (availableInternalSpace > 104857600L) {
                    mStoragePath.updateCameraPreferStoragePath(sdcardStoragePath, storagePathDescription,
                            availableInternalSpace);
                    Log.info(TAG, "sdcard storage has enough storage space");
                    return true;
                }
            } catch (IndexOutOfBoundsException e) {
                Log.error(TAG, "hasEnoughStorageSpace exception:" + CameraUtil.getExceptionMessage(e));
                return false;
            }
        }
        Log.info(TAG, "sdcard storage has not enough storage space");
        return false;
    }

    @Override
    public void updateStoragePathManager(StoragePath storagePath) {
        this.mStoragePath = storagePath;
    }
}
