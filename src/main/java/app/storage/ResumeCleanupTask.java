/*
 * Runs on resume, posted from StorageFunctionBase's resume callback, and unregisters the
 * quick-thumbnail manager's delete-cache callback.
 */
package app.storage;

import com.huawei.camera2.storageservice.StorageQuickThumbnailManager;

public final class ResumeCleanupTask implements Runnable {

    private final StorageFunctionBase owner;

    public ResumeCleanupTask(StorageFunctionBase owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        StorageFunctionBase storageFunctionBase = owner;
        // Done only when init created the daemon launcher, matching the guard in the pause task.
        if (storageFunctionBase.cacheManager != null) {
            StorageQuickThumbnailManager.getInstance().unregisterDeleteCacheCallback();
        }
    }
}
