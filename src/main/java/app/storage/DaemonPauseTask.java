/*
 * Runs the storage work for an activity pause, posted from StorageFunctionBase's pause callback.
 * It starts the daemon through the owner's DaemonLauncher, then saves the latest quick thumbnail
 * into internal storage when the camera supports post-processing.
 */
package app.storage;

import com.huawei.camera2.storageservice.StorageQuickThumbnailManager;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PostProcessUtil;

public final class DaemonPauseTask implements Runnable {
    private final StorageFunctionBase owner;

    public DaemonPauseTask(StorageFunctionBase owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        StorageFunctionBase storageFunctionBase = owner;
        // cacheManager stays null when init found no platform service, so the daemon step is
        // skipped then.
        if (storageFunctionBase.cacheManager != null) {
            Log log = Log.begin("StorageExtension", "daemonServiceController.onPause");
            storageFunctionBase.cacheManager.startDaemon();
            log.end();
        }
        Log log = Log.begin("StorageExtension", "updateLatestThumbnail.execute");
        if (PostProcessUtil.isPostProcessSupported(storageFunctionBase.cameraService.getCameraCharacteristics())) {
            StorageQuickThumbnailManager.getInstance()
                    .saveLatestThumbnail(storageFunctionBase.storageService.getCameraInternalStoragePath());
        }
        log.end();
    }
}
