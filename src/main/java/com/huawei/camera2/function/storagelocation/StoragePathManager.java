/*
 * Tracks free space on the camera's preferred storage path and reacts to media mount and eject
 * broadcasts by calling the callbacks given to onInit. updateStorageSpace measures the remaining
 * space on a pool thread under the shared storage-space lock. It then hands the size to the caller
 * on the main thread and either signals that storage is full or shows a low-storage toast. The
 * toast appears at most once between resume() calls and at most three times in total, counted in
 * persisted preferences. That count starts over whenever storage is not low. Until onInit runs,
 * the callbacks and toasts are skipped by their null checks.
 */
package com.huawei.camera2.function.storagelocation;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.StorageExecutor;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.storageservice.StoragePath;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import util.outline.log.helper.LogHelper;

public class StoragePathManager extends StoragePath {
    private static final String TAG = "StoragePathManager";
    private StorageService.StorageDeviceStatusChangedCallback storageDeviceStatusChangedCallback;
    private StorageService.CameraStoragePathChangedCallback cameraStoragePathChangedCallback;
    /**
     * Set after a toast is shown and cleared by resume(), so a session gets at most one toast.
     */
    private boolean hasShowLowStorageSpaceToast = false;
    /**
     * Cleared at the start of each updateStorageSpace, set by processRemainingStorageSize on the
     * pool thread, and read in onPostExecute.
     */
    private boolean isLowStorageToast = false;
    /**
     * Counts camera sdcard paths at or below the low threshold during one pass. It is zeroed under
     * the storage lock before each pass so earlier passes do not add to it.
     */
    private int isLowStorageToastCount = 0;
    /**
     * Preference key in the "persist_forever" store that holds, as a decimal string, how many
     * low-storage toasts have been allowed.
     */
    private static final String SHOW_LOW_STORAGE_TOAST_TIMES = "show_low_storage_toast_times";
    private static final int MAX_LOW_STORAGE_SPACE_TOAST_COUNT = 3;
    private TipsPlatformService tipService;

    public StoragePathManager(Context context) {
        super(context);
    }

    public void resume() {
        this.hasShowLowStorageSpaceToast = false;
    }

    public void onInit(TipsPlatformService service, StorageService.StorageDeviceStatusChangedCallback storageDeviceStatusChangedCallback, StorageService.CameraStoragePathChangedCallback cameraStoragePathChangedCallback) {
        this.tipService = service;
        this.storageDeviceStatusChangedCallback = storageDeviceStatusChangedCallback;
        this.cameraStoragePathChangedCallback = cameraStoragePathChangedCallback;
    }

    @Override
    public void destory() {
        super.destory();
    }

    /**
     * Only eject and mounted actions are handled. Both notify the callback first and then query
     * the storage paths again, so the preferred path can follow the device change.
     */
    protected void onStorageDeviceStatusChanged(String action) {
        Log.debug(TAG, "onStorageDeviceStatusChanged,action is " + action);
        if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
            if (this.storageDeviceStatusChangedCallback != null) {
                this.storageDeviceStatusChangedCallback.onStorageDeviceRemoved(action);
            }
            queryStoragePathInformation();
        } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            if (this.storageDeviceStatusChangedCallback != null) {
                this.storageDeviceStatusChangedCallback.onStorageDeviceMounted(action);
            }
            queryStoragePathInformation();
        } else {
            Log.debug(TAG, "Ignore this case.");
        }
    }

    @Override
    protected void updateCameraPreferStoragePath(String path, String description, long storageSize) {
        super.updateCameraPreferStoragePath(path, description, storageSize);
        if (this.cameraStoragePathChangedCallback != null) {
            this.cameraStoragePathChangedCallback.onCameraPreferStoragePathChanged(LogHelper.newBuilder(path).append(StorageUtil.getCameraStorageDir()).toString());
        }
        LogHelper.logTwoStrings("update preferred storage path, path is ", path, ",description is ", description, TAG);
    }

    private void showLowStorageToast() {
        if (this.tipService != null) {
            this.tipService.showToast(this.context.getString(R.string.toast_storage_will_full), 3000);
        }
        this.hasShowLowStorageSpaceToast = true;
    }

    /**
     * The persisted count is raised as soon as a toast is allowed. For example, a stored "2"
     * becomes "3" and returns true, and the next call reads 3 and returns false. An unparseable
     * value counts as 0.
     */
    private boolean needShowLowStorageToast() {
        boolean needShow = true;
        if (this.hasShowLowStorageSpaceToast) {
            return false;
        }
        int showLowStorageToastCount = 0;
        try {
            showLowStorageToastCount = Integer.parseInt(PreferencesUtil.readString("persist_forever", SHOW_LOW_STORAGE_TOAST_TIMES, "0"));
        } catch (NumberFormatException e) {
            Log.error(TAG, "needShowLowStorageToast: int parse error");
        }
        LogHelper.logInt("showLowStorageToastCount = ", showLowStorageToastCount, TAG);
        if (showLowStorageToastCount >= 3) {
            return false;
        }
        PreferencesUtil.writeString("persist_forever", SHOW_LOW_STORAGE_TOAST_TIMES, "" + (showLowStorageToastCount + 1));
        if (showLowStorageToastCount >= 3) {
            needShow = false;
        }
        return needShow;
    }

    /**
     * Runs when storage is not low, so the three-toast limit applies again to the next low-space
     * episode.
     */
    private void resetShowLowStorageToastTimes() {
        PreferencesUtil.writeString("persist_forever", SHOW_LOW_STORAGE_TOAST_TIMES, "0");
    }

    /**
     * Clearing the flag and the count before starting the task means only this pass decides
     * whether the toast is shown.
     */
    public void updateStorageSpace(final StorageExecutor.OnStorageUpdateDoneListener callback, final StorageStrategyManager.OnStorageFullCallback onStorageFullCallback) {
        Log.debug(TAG, "updateStorageSpace");
        this.isLowStorageToast = false;
        synchronized (getStorageSpaceLock()) {
            this.isLowStorageToastCount = 0;
        }
        try {
            new AsyncTask<Void, Void, Long>() {

                    @Override // android.os.AsyncTask
                    protected Long doInBackground(Void... params) {
                        Long remainingSize;
                        synchronized (StoragePathManager.this.getStorageSpaceLock()) {
                            StoragePathManager.this.processRemainingStorageSize();
                            // The size is copied while the lock is held so the value returned
                            // matches this pass's measurement.
                            remainingSize = StoragePathManager.this.remainingStorageSpaceSize;
                        }
                        return remainingSize;
                    }

                    @Override // android.os.AsyncTask
                    protected void onPostExecute(Long result) {
                        if (callback != null) {
                            callback.onStorageUpdateDone(result);
                        } else {
                            Log.verbose(StoragePathManager.TAG, "ignoring storage callback");
                        }
                        // 104857600 bytes is 100 MiB. Full takes priority over the toast. At 80
                        // MiB only the full callback runs. At 120 MiB with the low flag set the
                        // toast may show. At 200 MiB with the flag clear the persisted count
                        // resets.
                        if (result.longValue() <= 104857600L) {
                            if (onStorageFullCallback != null) {
                                onStorageFullCallback.onStorageFull();
                            }
                        } else if (StoragePathManager.this.isLowStorageToast) {
                            if (StoragePathManager.this.needShowLowStorageToast()) {
                                StoragePathManager.this.showLowStorageToast();
                            }
                        } else {
                            StoragePathManager.this.resetShowLowStorageToastTimes();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (RejectedExecutionException e) {
            // If the pool rejects the task, no measurement happens and neither callback is called.
            Log.warn(TAG, "RejectedExecutionException");
        }
    }

    /**
     * Called with the storage-space lock held. If no preferred path information exists, the
     * remaining size and the low flag keep their previous values.
     */
    private void processRemainingStorageSize() {
        Map<String, String> preferredStoragePathInformation = this.preferredStoragePathInformation;
        if (preferredStoragePathInformation != null) {
            String path = preferredStoragePathInformation.get("storage_path");
            Log.debug(TAG, "updateStorageSpace ,prefer storage path is " + path);
            this.remainingStorageSpaceSize = getAvailableSpace(path);
            Log.info(TAG, LogHelper.newBuilder("updateStorageSpace ,remaining storage space is").append(this.remainingStorageSpaceSize).toString());
            if (this.cameraSdcardStoragePathSet.contains(path)) {
                // low only when every camera sdcard path is at or below the threshold
                for (String cameraPath : this.cameraSdcardStoragePathSet) {
                    // 157286400 bytes is 150 MiB. With two sdcard paths, one at 100 MiB and one at
                    // 1 GiB, the count is 1, which is not 2, so storage is not low.
                    if (getAvailableSpace(cameraPath) <= 157286400L) {
                        this.isLowStorageToastCount++;
                    }
                }
                this.isLowStorageToast = this.isLowStorageToastCount == this.cameraSdcardStoragePathSet.size();
                return;
            }
            // When the preferred path is not an sdcard path, only its own free space is compared
            // with the 150 MiB threshold.
            this.isLowStorageToast = this.remainingStorageSpaceSize <= 157286400L;
        }
    }
}
