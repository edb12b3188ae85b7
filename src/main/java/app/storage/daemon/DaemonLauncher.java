/*
 * Starts a background service when the camera's internal cache folder holds thumbnail entries, and
 * stops it again once they are gone. It reads the internal and SD card storage paths from the
 * storage service and checks the folder internalPath + "cache/". If any entry name contains
 * ".thumbnail", it targets the service by explicit class name and passes the paths as intent
 * extras. After a successful start it registers a delete-cache callback that rechecks the same
 * folder and stops the service when no such entries remain. Start failures are logged, not thrown.
 */
package app.storage.daemon;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.StorageExecutor;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.storageservice.StorageQuickThumbnailManager;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * DaemonLauncher starts the daemon service when unsaved cache files exist
 */
public final class DaemonLauncher {
    private static final String TAG = "c";

    private Context context;
    private PlatformService platformService;

    public DaemonLauncher(Context context, PlatformService platformService) {
        this.context = context;
        this.platformService = platformService;
    }

    /**
     * Start daemon service.
     */
    public void startDaemon() {

        // The storage service is used without a null check, so it must be registered on the
        // platform before startDaemon runs.
        StorageExecutor storageService = (StorageService) platformService.getService(StorageService.class);
        final Intent intent = new Intent();
        // An explicit component made from this context's own package and a fixed class name, so
        // the intent can only reach the service inside this app.
        intent.setClassName(context.getPackageName(), "com.huawei.camera2.function.storage.postprocess.DaemonService");

        // pass storage directories to daemon service
        boolean needStartDaemonService = false;
        final String internalDirectory = storageService.getCameraInternalStoragePath();

        // The path is joined by plain concatenation, so the internal path must end with a
        // separator: "/data/cam/" gives "/data/cam/cache/".
        File cacheDirectory = new File(internalDirectory + "cache/");
        if (hasUnsavedCache(cacheDirectory)) {
            needStartDaemonService = true;
            Log.debug(TAG, String.format(Locale.ENGLISH, "%s has unsaved files", internalDirectory));
            intent.putExtra("internalDirectory", internalDirectory);
            // The set is copied into an ArrayList because putStringArrayListExtra needs one. The
            // extra is added only when at least one SD card path exists, so a null or empty set
            // leaves it absent.
            Set<String> sdcardDirectorys = storageService.getCameraSdcardStoragePathSet();
            if (sdcardDirectorys != null) {
                ArrayList<String> externalDirectories = new ArrayList<>(0);
                for (String sdcardDirectory : sdcardDirectorys) {
                    externalDirectories.add(sdcardDirectory);
                }
                if (externalDirectories.size() > 0) {
                    intent.putStringArrayListExtra("externalDirectories", externalDirectories);
                }
            }
        }

        if (needStartDaemonService) {
            Log.debug(TAG, "start DaemonService");
            try {
                context.startService(intent);
                // Runs only after startService returns normally. The callback keeps this
                // cacheDirectory and intent, and each delete report rescans the folder, so the
                // service stops only after the last thumbnail entry is gone.
                StorageQuickThumbnailManager.getInstance().registerDeleteCacheCallback(() -> {
                    Log.info(TAG, "delete cache called");
                    if (!hasUnsavedCache(cacheDirectory)) {
                        context.stopService(intent);
                        Log.info(TAG, "stop DaemonService when all cache cleared");
                    }
                });
            } catch (IllegalStateException e) {
                Log.warn(TAG, CameraUtil.getExceptionMessage(e));
            } catch (ActivityNotFoundException e) {
                Log.warn(TAG, CameraUtil.getExceptionMessage(e));
            }
        } else {
            Log.debug(TAG, "do not need start DaemonService");
        }
    }

    /**
     * Returns true as soon as any entry name contains ".thumbnail" anywhere, so "a.thumbnail.jpg"
     * counts. A null file, a missing path, a plain file or an empty folder all give false.
     */
    private static boolean hasUnsavedCache(File directory) {
        if (null == directory) {
            return false;
        }
        if (!directory.isDirectory()) {
            return false;
        }
        // File.list returns null when the folder can't be read, which is treated as having no
        // unsaved cache.
        String[] files = directory.list();
        if (files == null) {
            return false;
        }
        for (String file : files) {
            if (file.contains(".thumbnail")) {
                return true;
            }
        }
        return false;
    }

}
