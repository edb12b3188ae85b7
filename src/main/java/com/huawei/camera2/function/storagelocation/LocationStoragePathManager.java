/*
 * Extends StoragePath with camera reactions: it forwards media eject and mount actions to a
 * device-status callback and preferred-path changes to a path-changed callback, and it measures
 * free space on a background thread. updateStorageSpace resets the low-storage state and runs
 * refreshStorageSpace under the storage-space lock. Then, on the main thread, it reports the
 * remaining space and either signals storage full, shows a rate-limited low-storage toast, or
 * clears the persisted toast counter. setCallbacks should run before device events or updates,
 * because the tips service and both callbacks stay null until then.
 */
package com.huawei.camera2.function.storagelocation;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.IntLog;

import com.huawei.camera2.api.platform.StorageExecutor;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.storageservice.StoragePath;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.concurrent.RejectedExecutionException;

public final class LocationStoragePathManager extends StoragePath {
    /**
     * Shows the low-storage toast; when it is null the toast is skipped, but toastShown is still
     * set.
     */
    private TipsPlatformService tipsService;
    private StorageService.CameraStoragePathChangedCallback pathChangedCallback;
    private StorageService.StorageDeviceStatusChangedCallback deviceStatusCallback;
    /**
     * Allows one toast until the next resetToastState; only showLowStorageToast sets it and only
     * resetToastState clears it.
     */
    private boolean toastShown = false;
    /**
     * Computed in the background by refreshStorageSpace and read on the main thread in
     * onPostExecute; updateStorageSpace clears it before each refresh, so it stays false when
     * there is no preferred path information.
     */
    private boolean lowStorage = false;
    /**
     * Counts the camera card paths found at or below the low threshold in the current refresh; it
     * is reset to zero under the storage-space lock before each refresh, since refreshStorageSpace
     * only adds to it.
     */
    private int sdcardLowCount = 0;

    public LocationStoragePathManager(Context context) {
        super(context);
    }

    /**
     * Must run while holding the storage-space lock, as updateStorageSpace does. If the preferred
     * path is a camera card path, storage counts as low only when every card path is low;
     * otherwise it is low when the preferred path's free space is at or below 157286400.
     */
    static void refreshStorageSpace(LocationStoragePathManager locationStoragePathManager) {
        if (locationStoragePathManager.preferredStoragePathInformation != null) {
            String preferPath = locationStoragePathManager.preferredStoragePathInformation.get("storage_path");
            Log.info("StoragePathManager", "updateStorageSpace ,prefer storage path is " + preferPath);
            locationStoragePathManager.remainingStorageSpaceSize = locationStoragePathManager.getAvailableSpace(preferPath);
            Log.info("StoragePathManager", "updateStorageSpace ,remaining storage space is" + locationStoragePathManager.remainingStorageSpaceSize);
            if (locationStoragePathManager.cameraSdcardStoragePathSet.contains(preferPath)) {
                for (String sdcardPath : locationStoragePathManager.cameraSdcardStoragePathSet) {
                    if (locationStoragePathManager.getAvailableSpace(sdcardPath) <= 157286400) {
                        locationStoragePathManager.sdcardLowCount++;
                    }
                }
                // Example: with two card paths reporting 100000000 and 200000000, the count is 1,
                // which differs from the set size of 2, so lowStorage stays false.
                locationStoragePathManager.lowStorage = locationStoragePathManager.sdcardLowCount == locationStoragePathManager.cameraSdcardStoragePathSet.size();
                return;
            }
            // Example: a preferred internal path with 120000000 free is at or below 157286400, so
            // lowStorage becomes true, while the post-execute step does not treat it as full
            // because it exceeds 104857600.
            locationStoragePathManager.lowStorage = locationStoragePathManager.remainingStorageSpaceSize <= 157286400;
        }
    }

    /**
     * Returns false once the toast has been shown since the last resetToastState, or once the
     * persisted counter has reached 3. Otherwise it stores the counter plus one and returns true,
     * so the toast appears in at most three low-storage refreshes until a refresh finds storage
     * neither full nor low and writes 0 back.
     */
    static boolean needShowLowStorageToast(LocationStoragePathManager locationStoragePathManager) {
        if (locationStoragePathManager.toastShown) {
            return false;
        }
        int toastCount = 0;
        try {
            toastCount = Integer.parseInt(PreferencesUtil.readString("persist_forever", "show_low_storage_toast_times", "0"));
        } catch (NumberFormatException unused) {
            Log.error("StoragePathManager", "needShowLowStorageToast: int parse error");
        }
        IntLog.debugInt("showLowStorageToastCount = ", toastCount, "StoragePathManager");
        if (toastCount >= 3) {
            return false;
        }
        // The count is written before the toast is shown, so this attempt counts even when no tips
        // service is set.
        PreferencesUtil.writeString("persist_forever", "show_low_storage_toast_times", "" + (toastCount + 1));
        return toastCount < 3;
    }

    static void showLowStorageToast(LocationStoragePathManager locationStoragePathManager) {
        if (locationStoragePathManager.tipsService != null) {
            locationStoragePathManager.tipsService.showToast(locationStoragePathManager.context.getString(2131888092), 3000);
        }
        locationStoragePathManager.toastShown = true;
    }

    @Override
    public final void destory() {
        super.destory();
    }

    public final void setCallbacks(TipsPlatformService tipsPlatformService, StorageService.StorageDeviceStatusChangedCallback storageDeviceStatusChangedCallback, StorageService.CameraStoragePathChangedCallback cameraStoragePathChangedCallback) {
        this.tipsService = tipsPlatformService;
        this.deviceStatusCallback = storageDeviceStatusChangedCallback;
        this.pathChangedCallback = cameraStoragePathChangedCallback;
    }

    /**
     * Only eject and mount actions reach the device-status callback and lead to
     * queryStoragePathInformation; every other action is logged and returns early without a
     * requery.
     */
    protected final void onStorageDeviceChanged(String action) {
        Log.debug("StoragePathManager", "onStorageDeviceStatusChanged,action is " + action);
        if ("android.intent.action.MEDIA_EJECT".equals(action)) {
            StorageService.StorageDeviceStatusChangedCallback storageDeviceStatusChangedCallback = this.deviceStatusCallback;
            if (storageDeviceStatusChangedCallback != null) {
                storageDeviceStatusChangedCallback.onStorageDeviceRemoved(action);
            }
        } else if ("android.intent.action.MEDIA_MOUNTED".equals(action)) {
            StorageService.StorageDeviceStatusChangedCallback storageDeviceStatusChangedCallback2 = this.deviceStatusCallback;
            if (storageDeviceStatusChangedCallback2 != null) {
                storageDeviceStatusChangedCallback2.onStorageDeviceMounted(action);
            }
        } else {
            Log.debug("StoragePathManager", "Ignore this case.");
            return;
        }
        queryStoragePathInformation();
    }

    /**
     * Called on every attach, so a later low-storage refresh can show the toast again.
     */
    public final void resetToastState() {
        this.toastShown = false;
    }

    /**
     * Whether a physical SD card is among the storage volumes (a removable volume on an SD card
     * disk), as the volumes report it; a USB OTG disk is not one.
     *
     * @return true when there is one
     */
    public final boolean hasValidPhysicalSdCard() {
        return hasPrivateUserPhysicalSdcard();
    }

    /**
     * Returns at once; the measurement runs on AsyncTask's thread pool and the result is handled
     * on the main thread. If the pool rejects the task, only a warning is logged and neither the
     * listener nor the full callback is called.
     */
    public final void updateStorageSpace(StorageExecutor.OnStorageUpdateDoneListener onStorageUpdateDoneListener, StorageStrategyManager.OnStorageFullCallback onStorageFullCallback) {
        Log.debug("StoragePathManager", "updateStorageSpace");
        // Reset on the calling thread, so a refresh that finds no preferred path information
        // leaves it false.
        this.lowStorage = false;
        synchronized (getStorageSpaceLock()) {
            // Reset under the same lock the background refresh holds, so a refresh in progress
            // never sees the count cleared midway.
            this.sdcardLowCount = 0;
        }
        try {
            new AsyncTask<Void, Void, Long>() {
                @Override
                protected Long doInBackground(Void... voidArr) {
                    synchronized (getStorageSpaceLock()) {
                        LocationStoragePathManager.refreshStorageSpace(LocationStoragePathManager.this);
                        // Read inside the lock so the value matches the refresh just made.
                        return Long.valueOf(LocationStoragePathManager.this.remainingStorageSpaceSize);
                    }
                }

                @Override
                protected void onPostExecute(Long remainingStorage) {
                    Log.info("StoragePathManager", "RemainingStorage:" + remainingStorage);
                    if (onStorageUpdateDoneListener != null) {
                        onStorageUpdateDoneListener.onStorageUpdateDone(remainingStorage);
                    } else {
                        Log.verbose("StoragePathManager", "ignoring storage callback");
                    }
                    // Full takes precedence over low. At or below 104857600 only the full callback
                    // runs. Between that and the low threshold the toast may show. Otherwise the
                    // persisted toast counter is reset to 0 so the toast can show again later.
                    if (remainingStorage.longValue() <= 104857600) {
                        if (onStorageFullCallback != null) {
                            onStorageFullCallback.onStorageFull();
                        }
                    } else if (LocationStoragePathManager.this.lowStorage) {
                        if (LocationStoragePathManager.needShowLowStorageToast(LocationStoragePathManager.this)) {
                            LocationStoragePathManager.showLowStorageToast(LocationStoragePathManager.this);
                        }
                    } else {
                        PreferencesUtil.writeString("persist_forever", "show_low_storage_toast_times", "0");
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (RejectedExecutionException unused) {
            Log.warn("StoragePathManager", "RejectedExecutionException");
        }
    }

    /**
     * After the base class has handled the change, the camera storage directory from StorageUtil
     * is appended to the volume path before the path-changed callback is told.
     */
    @Override
    protected final void updateCameraPreferStoragePath(String path, String description, long storageSize) {
        super.updateCameraPreferStoragePath(path, description, storageSize);
        if (this.pathChangedCallback != null) {
            this.pathChangedCallback.onCameraPreferStoragePathChanged(path + StorageUtil.getCameraStorageDir());
        }
        Log.debug("StoragePathManager", "update preferred storage path, path is " + path + ",description is " + description);
    }
}
