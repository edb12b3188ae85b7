/*
 * Starts a background service when the camera pauses while quick thumbnails are still cached
 * unsaved, and stops it once that cache empties. onPause looks for any .thumbnail file in the
 * cache folder under the internal storage path. If one exists, it starts the service with the
 * internal path and any SD card paths as extras, and registers a delete-cache callback. The
 * callback rechecks the folder after each deletion and stops the service when none remain;
 * onResume unregisters it.
 */
package com.huawei.camera2.function.storage.postprocess;

import app.support.text.util.LogHelper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.storageservice.StorageQuickThumbnailManager;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * Controller class for DaemonService Enable DaemonService while there is any cache bitmap not save during Camera onPause
 * and disable it when Camera onResume
 */
public class DaemonServiceController {
    private static final String TAG = LogHelper.buildWithClassName(DaemonServiceController.class, LogHelper.newBuilder("OSGI_NCAM_"));

    private Context context;
    private PlatformService platformService;

    /**
     * The constructor of DaemonServiceController
     *
     * @param context the context
     * @param platformService the PlatformService object
     */
    public DaemonServiceController(Context context, PlatformService platformService) {
        this.context = context;
        this.platformService = platformService;
    }

    /**
     * Returns true at the first entry whose name contains .thumbnail anywhere, so a.thumbnail.tmp
     * counts. A null path, a non-directory or an unreadable listing all count as no cache.
     */
    private boolean isCacheBitmapExist(File directory) {
        if (null == directory) {
            return false;
        }
        if (!directory.isDirectory()) {
            return false;
        }
        String[] list = directory.list();
        if (null == list) {
            return false;
        }
        for (String fileName : list) {
            if (fileName.contains(".thumbnail")) {
                return true;
            }
        }
        return false;
    }

    private void observeDeleteCacheToExitService(File cacheDir, Intent intent) {
        // The callback fires on each cache deletion, but it stops the service only once the folder
        // holds no thumbnail, using the same intent that started it.
        StorageQuickThumbnailManager.getInstance().registerDeleteCacheCallback(() -> {
            Log.info(TAG, "delete cache called");
            if (!isCacheBitmapExist(cacheDir)) {
                context.stopService(intent);
                Log.info(TAG, "stop DaemonService when all cache cleared");
            }
        });
    }

    /**
     * called when camea activity goes to pause, preparing DaemonService
     */
    public void onPause() {
        StorageService service = platformService.getService(StorageService.class);
        Intent topIntent = new Intent();
        // Names the service class explicitly within this app's own package, so the same intent can
        // later be passed to stopService.
        topIntent.setClassName(context.getPackageName(),"com.huawei.camera2.function.storage.postprocess.DaemonService");
        //get internal storage path
        String internalDirectory = service.getCameraInternalStoragePath();
        // The cache folder is the internal storage path followed by cache/, the same folder the
        // delete callback later rechecks.
        File internalCacheDir = new File(LogHelper.concat(internalDirectory, "cache/"));
        boolean hasCachedImage = isCacheBitmapExist(internalCacheDir);
        if (hasCachedImage) {
            Log.debug(TAG, String.format(Locale.ENGLISH, "%s has unsaved files", internalDirectory));
            topIntent.putExtra("internalDirectory", internalDirectory);
            //get valid sd card storage paths
            Set<String> sdcardSet = service.getCameraSdcardStoragePathSet();
            if (null != sdcardSet) {
                // The set is copied into an ArrayList because the intent extra takes that type; an
                // empty set adds no extra at all.
                ArrayList<String> externalDirectoriesList = new ArrayList<>(0);
                for (String sdcardDir : sdcardSet) {
                    externalDirectoriesList.add(sdcardDir);
                }
                if (externalDirectoriesList.size() > 0) {
                    topIntent.putStringArrayListExtra("externalDirectories",
                            externalDirectoriesList);
                }
            }
        }
        // The service is started and the callback registered only when cached thumbnails were
        // found.
        if (hasCachedImage) {
            Log.debug(TAG, "start DaemonService");
            try {
                context.startService(topIntent);
                // Stop the service once all cached thumbnails are deleted
                observeDeleteCacheToExitService(internalCacheDir, topIntent);
            } catch (IllegalStateException|ActivityNotFoundException e) {
                Log.warn(TAG, CameraUtil.getExceptionMessage(e));
            }
        } else {
            Log.debug(TAG, "do not need start DaemonService");
        }
    }

    /**
     * called when camera activity goes to resume, unregisters the delete cache callback
     */
    public void onResume() {
        // Removing the callback means a cache deletion after resume no longer triggers the stop
        // check.
        StorageQuickThumbnailManager.getInstance().unregisterDeleteCacheCallback();
    }
}
