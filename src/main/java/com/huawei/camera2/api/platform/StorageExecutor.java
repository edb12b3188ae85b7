/*
 * Queries storage locations and space: internal, preferred and SD card paths, free and total space
 * for a path, the remaining space, and whether enough space is left.
 */
package com.huawei.camera2.api.platform;

import java.util.Set;

public interface StorageExecutor {

    public interface OnStorageUpdateDoneListener {
        /**
         * Receives the remaining space once an update started through updateStorageSpace is done.
         */
        void onStorageUpdateDone(long remainingSpace);
    }

    long getAvailableSpace(String path);

    String getCameraInternalStoragePath();

    String getCameraPreferStoragePath();

    Set<String> getCameraSdcardStoragePathSet();

    String getInternalStoragePath();

    long getRemainingStorageSpaceSize();

    Set<String> getSdcardStoragePathSet();

    long getTotalSpace(String path);

    boolean hasEnoughStorageSpace();

    void updateStorageSpace(OnStorageUpdateDoneListener onStorageUpdateDoneListener);
}
