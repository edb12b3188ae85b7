/*
 * Storage-location feature request. attach creates a LocationStoragePathManager once, binds a
 * StorageExecutor that answers storage queries through it, registers a receiver for media
 * broadcasts, and subscribes to media-save and activity lifecycle events. set records whether the
 * memory card is preferred, creating a StorageStrategyManager on first use, then either refreshes
 * storage state (during attach) or switches the preference. Each finished media save refreshes
 * free space; when that reaches the full threshold, onPreferStorageFull starts a background
 * traverse and, if the card was preferred, falls back to internal storage. attach must run first,
 * because release, the receiver and hasSdcard use the path manager and environment unchecked.
 */
package com.huawei.camera2.function.storagelocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.storage.StorageVolume;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.StorageExecutor;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.storageservice.MediaSaveManager;
import com.huawei.camera2.storageservice.StorageQuickThumbnailManager;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.secure.android.common.intent.SafeIntent;

import java.util.HashSet;
import java.util.Set;

public final class StorageLocationRequest implements FunctionInterface.RequestInterface, MediaSaveManager.MediaSaveFinishedListener {
    /**
     * Created once on the first attach together with the mount receiver; once it is non-null,
     * later attaches skip registering the receiver again.
     */
    private StorageExecutor storageExecutor;
    private FunctionEnvironmentInterface environment;
    /**
     * Created lazily by set or by hasEnoughStorageSpace; code outside set checks it for null
     * because it is absent until then.
     */
    private StorageStrategyManager strategyManager;
    private StorageMountReceiver mountReceiver;
    /**
     * Built in the first attach and kept across later attaches; every StorageExecutorImpl query
     * falls back to a default while it is still null.
     */
    private LocationStoragePathManager storagePathManager = null;
    /**
     * Handed to the path manager on every space refresh; it fires only from the main-thread
     * post-execute step, when remaining space is at or below the full threshold.
     */
    private final StorageStrategyManager.OnStorageFullCallback storageFullCallback = new StorageStrategyManager.OnStorageFullCallback() {
        @Override
        public final void onStorageFull() {
            StorageLocationRequest.onPreferStorageFull(StorageLocationRequest.this);
        }
    };
    /**
     * True only after set has received "on"; it starts false and is read by the traverse, the
     * strategy updates and the space check.
     */
    private boolean preferSdcard;
    /**
     * Added again on every attach. On car products, resume refreshes the storage state for the
     * current preference and pause cancels pending strategy toasts; destroy releases what attach
     * set up.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onResume() {
            if (ProductTypeUtil.isCarProduct() && StorageLocationRequest.this.strategyManager != null) {
                StorageLocationRequest.this.strategyManager.updateStorageState(StorageLocationRequest.this.preferSdcard);
            }
        }

        @Override
        public void onDestroy() {
            Log.debug("StorageLocationRequest", "destory");
            StorageLocationRequest.release(StorageLocationRequest.this);
        }

        @Override
        public void onPause() {
            if (ProductTypeUtil.isCarProduct() && StorageLocationRequest.this.strategyManager != null) {
                StorageLocationRequest.this.strategyManager.cancelPendingToasts();
            }
        }
    };

    /**
     * Starts a background traverse for another usable volume and, when the card was preferred,
     * calls set with "off" and fromAttach true and posts a StorageLocationEvent. Does nothing until
     * set has created the strategy manager.
     */
    static void onPreferStorageFull(StorageLocationRequest storageLocationRequest) {
        Log.debug("StorageLocationRequest", "prefer storage device is full");
        if (storageLocationRequest.strategyManager != null) {
            storageLocationRequest.strategyManager.getClass();
            new TraverseStorageTask(storageLocationRequest.strategyManager, storageLocationRequest.preferSdcard).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            if (storageLocationRequest.preferSdcard) {
                Log.debug("StorageLocationRequest", "Memory card full. Switch preferred storage to internal storage.");
                // preferSdcard becomes false here, so later space checks and traverses target
                // internal storage.
                storageLocationRequest.set(storageLocationRequest.environment, "off", true, false, true);
                storageLocationRequest.environment.getBus().post(new GlobalChangeEvent.StorageLocationEvent());
            }
        }
    }

    /**
     * Undoes attach: it unbinds the executor, destroys the path manager, releases any strategy
     * manager and unregisters the mount receiver. attach must have run first, since environment
     * and the path manager are dereferenced unchecked.
     */
    static void release(StorageLocationRequest storageLocationRequest) {
        storageLocationRequest.environment.getPlatformService().unbindExecutor(StorageService.class);
        storageLocationRequest.storagePathManager.destory();
        if (storageLocationRequest.strategyManager != null) {
            storageLocationRequest.strategyManager.release();
        }
        ActivityUtil.unregisterReceiver(storageLocationRequest.environment.getContext().getApplicationContext(), storageLocationRequest.mountReceiver);
    }

    /**
     * Runs for removed, unmounted, eject and bad-removal broadcasts. The path manager acts only on
     * eject, so the other three change nothing there. If a card is still present afterwards,
     * nothing more happens; if none is left, only an eject hides the prefer-storage option and
     * tells the strategy the card was removed.
     */
    static void handleMediaRemoved(StorageLocationRequest storageLocationRequest, String action) {
        storageLocationRequest.getClass();
        Log.debug("StorageLocationRequest", "media removed,action = " + action);
        storageLocationRequest.storagePathManager.onStorageDeviceChanged(action);
        if (storageLocationRequest.hasSdcard()) {
            Log.debug("StorageLocationRequest", "after reject still has sdcard");
        } else if ("android.intent.action.MEDIA_EJECT".equals(action)) {
            if (storageLocationRequest.environment != null) {
                storageLocationRequest.environment.getUiService().setConflictParam(FeatureId.PREFER_STORAGE, new com.huawei.camera2.api.plugin.function.impl.ConflictParam().hide(), FeatureId.EXTERNAL_CONFLICT);
            }
            if (storageLocationRequest.strategyManager != null) {
                // The path manager is handed over before the state change, in the same order the
                // mount branch of the receiver uses.
                storageLocationRequest.strategyManager.setStoragePathManager(storageLocationRequest.storagePathManager);
                storageLocationRequest.strategyManager.onSdCardStateChanged("removed", storageLocationRequest.preferSdcard);
            }
        }
    }

    /**
     * The creation steps run only on the first call. Each call resets the toast state, adds the
     * media-save listener, binds the executor and adds the lifecycle callback again.
     */
    public final void attach(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        this.environment = functionEnvironmentInterface;
        Log.debug("StorageLocationRequest", "StorageLocationExtension attach");
        if (this.storagePathManager == null) {
            // The StorageService object is checked against each callback interface separately; any
            // interface it does not implement stays null, and that kind of event is then not
            // forwarded.
            Object service = this.environment.getPlatformService().getService(StorageService.class);
            StorageService.StorageDeviceStatusChangedCallback storageDeviceStatusChangedCallback = null;
            if (service instanceof StorageService.StorageDeviceStatusChangedCallback) {
                storageDeviceStatusChangedCallback = (StorageService.StorageDeviceStatusChangedCallback) service;
            }
            Object service2 = this.environment.getPlatformService().getService(StorageService.class);
            StorageService.CameraStoragePathChangedCallback cameraStoragePathChangedCallback = null;
            if (service2 instanceof StorageService.CameraStoragePathChangedCallback) {
                cameraStoragePathChangedCallback = (StorageService.CameraStoragePathChangedCallback) service2;
            }
            this.storagePathManager = new LocationStoragePathManager(this.environment.getContext());
            this.storagePathManager.setCallbacks(this.environment.getPlatformService().getService(TipsPlatformService.class), storageDeviceStatusChangedCallback, cameraStoragePathChangedCallback);
        }
        if (this.storageExecutor == null) {
            this.storageExecutor = new StorageExecutorImpl();
            this.mountReceiver = new StorageMountReceiver();
            IntentFilter intentFilter = new IntentFilter("android.intent.action.MEDIA_MOUNTED");
            intentFilter.addAction("android.intent.action.MEDIA_REMOVED");
            intentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
            intentFilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
            intentFilter.addAction("android.intent.action.MEDIA_EJECT");
            intentFilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
            intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
            // Media broadcasts carry a file URI, and an IntentFilter that declares a data scheme
            // matches only intents whose data uses that scheme.
            intentFilter.addDataScheme("file");
            ActivityUtil.registerReceiver(this.environment.getContext().getApplicationContext(), this.mountReceiver, intentFilter);
            // Seeds the quick-thumbnail manager with the current paths, read through the new
            // executor, which already sees the path manager built above.
            StorageQuickThumbnailManager.getInstance().setInternalPath(this.storageExecutor.getCameraInternalStoragePath());
            StorageQuickThumbnailManager.getInstance().onCameraPreferStoragePathChanged(this.storageExecutor.getCameraPreferStoragePath());
        }
        this.storagePathManager.resetToastState();
        MediaSaveManager.instance().addMediaSaveFinishedListener(this);
        this.environment.getPlatformService().bindExecutor(StorageService.class, this.storageExecutor);
        ActivityLifeCycleService activityLifeCycleService = this.environment.getPlatformService().getService(ActivityLifeCycleService.class);
        if (activityLifeCycleService != null) {
            activityLifeCycleService.addCallback(this.lifeCycleCallback);
        }
    }

    @Override
    public boolean set(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface, @NonNull String value, boolean z, boolean z2, boolean isFromAttach) {
        boolean equals = "on".equals(value);
        this.preferSdcard = equals;
        Log.debug("StorageLocationRequest", "Priority stored in SD card is  " + equals);
        Log.debug("StorageLocationRequest", "set: fromAttach " + isFromAttach);
        if (this.strategyManager == null) {
            Log.debug("StorageLocationRequest", "set: new storagestrategymanager!");
            this.strategyManager = new StorageStrategyManager(this.storagePathManager, functionEnvironmentInterface.getContext(), functionEnvironmentInterface.getPlatformService().getService(TipsPlatformService.class), new OneShotFlag());
            this.strategyManager.selectAvailableStorage(this.preferSdcard);
        }
        // During attach the strategy only refreshes its state, and the option is hidden when no
        // physical card is present; outside attach the preference is switched. Example:
        // onPreferStorageFull passes "off" with fromAttach true, so switchPreferStorage is not
        // called.
        if (isFromAttach) {
            this.strategyManager.updateStorageState(this.preferSdcard);
            if (!hasSdcard()) {
                Log.debug("StorageLocationRequest", "set: hide !");
                functionEnvironmentInterface.getUiService().setConflictParam(FeatureId.PREFER_STORAGE, new com.huawei.camera2.api.plugin.function.impl.ConflictParam().hide(), FeatureId.EXTERNAL_CONFLICT);
            }
        }
        if (!isFromAttach) {
            this.strategyManager.switchPreferStorage(this.preferSdcard);
        }
        return true;
    }

    /**
     * Requires attach to have created the path manager; private users get a separate card check.
     */
    final boolean hasSdcard() {
        return AppUtil.isPrivateUser() ? this.storagePathManager.hasPrivateUserPhysicalSdcard() : this.storagePathManager.hasPhysicalSdcard();
    }

    /**
     * Answers StorageService queries by delegating to the path manager and returns fixed defaults
     * while it is null: empty strings, new empty sets, -1 for sizes, false for the space check,
     * and no refresh.
     */
    final class StorageExecutorImpl implements StorageExecutor {
        StorageExecutorImpl() {
        }

        @Override
        public String getCameraInternalStoragePath() {
            if (StorageLocationRequest.this.storagePathManager == null) {
                return "";
            }
            return StorageLocationRequest.this.storagePathManager.getCameraInternalStoragePath();
        }

        @Override
        public String getCameraPreferStoragePath() {
            if (StorageLocationRequest.this.storagePathManager == null) {
                return "";
            }
            // Private users always get the internal camera path, whatever the card preference.
            if (AppUtil.isPrivateUser()) {
                return getCameraInternalStoragePath();
            }
            return StorageLocationRequest.this.storagePathManager.getCameraPreferStoragePath();
        }

        @Override
        public String getInternalStoragePath() {
            if (StorageLocationRequest.this.storagePathManager == null) {
                return "";
            }
            return StorageLocationRequest.this.storagePathManager.getInternalStoragePath();
        }

        @Override
        public Set<String> getSdcardStoragePathSet() {
            if (StorageLocationRequest.this.storagePathManager == null) {
                return new HashSet<>(30);
            }
            return StorageLocationRequest.this.storagePathManager.getSdcardStoragePathSet();
        }

        @Override
        public Set<String> getCameraSdcardStoragePathSet() {
            if (StorageLocationRequest.this.storagePathManager == null) {
                return new HashSet<>(30);
            }
            return StorageLocationRequest.this.storagePathManager.getCameraSdcardStoragePathSet();
        }

        @Override
        public long getTotalSpace(String path) {
            if (StorageLocationRequest.this.storagePathManager == null) {
                return -1;
            }
            return StorageLocationRequest.this.storagePathManager.getTotalSpace(path);
        }

        @Override
        public long getAvailableSpace(String path) {
            if (StorageLocationRequest.this.storagePathManager == null) {
                return -1;
            }
            return StorageLocationRequest.this.storagePathManager.getAvailableSpace(path);
        }

        @Override
        public long getRemainingStorageSpaceSize() {
            if (StorageLocationRequest.this.storagePathManager == null) {
                return -1;
            }
            return StorageLocationRequest.this.storagePathManager.getRemainingStorageSpaceSize();
        }

        @Override
        public void updateStorageSpace(StorageExecutor.OnStorageUpdateDoneListener onStorageUpdateDoneListener) {
            if (StorageLocationRequest.this.storagePathManager != null) {
                // Passes the request's full callback, so a refresh from any caller can start the
                // fall-back to other storage.
                StorageLocationRequest.this.storagePathManager.updateStorageSpace(onStorageUpdateDoneListener, StorageLocationRequest.this.storageFullCallback);
            }
        }

        /**
         * Returns true when the path manager reports enough space for the current preference;
         * otherwise the strategy traverses for another usable volume and that result is returned.
         * If no strategy exists yet, one is built and primed here when the environment is known,
         * but this call still returns false.
         */
        @Override
        public boolean hasEnoughStorageSpace() {
            if (StorageLocationRequest.this.storagePathManager == null) {
                Log.error("StorageLocationRequest", "storagePathManager is null");
                return false;
            } else if (StorageLocationRequest.this.storagePathManager.hasEnoughStorageSpace(StorageLocationRequest.this.strategyManager, StorageLocationRequest.this.preferSdcard)) {
                return true;
            } else {
                if (StorageLocationRequest.this.strategyManager == null) {
                    Log.error("StorageLocationRequest", "storageStrategyManager is null");
                    if (StorageLocationRequest.this.environment != null) {
                        Log.debug("StorageLocationRequest", "set: new storagestrategymanager!");
                        StorageLocationRequest.this.strategyManager = new StorageStrategyManager(StorageLocationRequest.this.storagePathManager, StorageLocationRequest.this.environment.getContext(), StorageLocationRequest.this.environment.getPlatformService().getService(TipsPlatformService.class), new OneShotFlag());
                        StorageLocationRequest.this.strategyManager.updateStorageState(StorageLocationRequest.this.preferSdcard);
                        StorageLocationRequest.this.strategyManager.selectAvailableStorage(StorageLocationRequest.this.preferSdcard);
                    }
                    return false;
                }
                StringBuilder sb = new StringBuilder("isSdcardPrefer");
                sb.append(StorageLocationRequest.this.preferSdcard);
                Log.debug("StorageLocationRequest", sb.toString());
                return StorageLocationRequest.this.strategyManager.traverseStorage(StorageLocationRequest.this.preferSdcard);
            }
        }
    }

    /**
     * Removal-type actions go to handleMediaRemoved. A mount of internal storage only triggers a
     * refresh when the internal path failed to initialise; a mount of any other volume that is not
     * an OTG insert is treated as a memory card. Other actions are logged and ignored.
     */
    final class StorageMountReceiver extends BroadcastReceiver {
        StorageMountReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                SafeIntent safeIntent = new SafeIntent(intent);
                String action = safeIntent.getAction();
                if (action != null) {
                    if (action.equals("android.intent.action.MEDIA_REMOVED") || action.equals("android.intent.action.MEDIA_UNMOUNTED") || action.equals("android.intent.action.MEDIA_EJECT") || action.equals("android.intent.action.MEDIA_BAD_REMOVAL")) {
                        StorageLocationRequest.handleMediaRemoved(StorageLocationRequest.this, action);
                    } else if (action.equals("android.intent.action.MEDIA_MOUNTED")) {
                        StorageVolume storageVolume = (StorageVolume) safeIntent.getParcelableExtra("android.os.storage.extra.STORAGE_VOLUME");
                        boolean isInternalStorage = false;
                        // Internal storage is recognised as the primary, emulated, non-removable
                        // volume; a missing volume extra counts as not internal.
                        if (storageVolume != null && storageVolume.isEmulated() && !storageVolume.isRemovable() && storageVolume.isPrimary()) {
                            isInternalStorage = true;
                        }
                        if (isInternalStorage) {
                            // Refreshes only when a strategy exists and the internal path is still
                            // null.
                            if (!(StorageLocationRequest.this.strategyManager == null || StorageLocationRequest.this.storagePathManager.getInternalStoragePath() != null)) {
                                Log.debug("StorageLocationRequest", "init internal storage failed, need update when storage mounted");
                                StorageLocationRequest.this.storagePathManager.onStorageDeviceChanged(action);
                            }
                            Log.debug("StorageLocationRequest", "internal storage mounted , return");
                        } else if (!StorageLocationRequest.this.storagePathManager.isOtgInsert(storageVolume)) {
                            Log.debug("StorageLocationRequest", "sd card mounted");
                            StorageLocationRequest.this.storagePathManager.onStorageDeviceChanged(action);
                            if (StorageLocationRequest.this.environment != null) {
                                // A null conflict parameter replaces the hide parameter set on
                                // eject or at attach when no card was present.
                                StorageLocationRequest.this.environment.getUiService().setConflictParam(FeatureId.PREFER_STORAGE, null, FeatureId.EXTERNAL_CONFLICT);
                            }
                            if (StorageLocationRequest.this.strategyManager != null) {
                                StorageLocationRequest.this.strategyManager.setStoragePathManager(StorageLocationRequest.this.storagePathManager);
                                StorageLocationRequest.this.strategyManager.onSdCardStateChanged("mounted", StorageLocationRequest.this.preferSdcard);
                            }
                        }
                    } else {
                        Log.debug("StorageLocationRequest", "onReceive: Ignore this case.");
                    }
                }
            }
        }
    }

    @Override
    public void onMediaSaveFinished(Uri uri, int saveType) {
        StorageExecutor storageExecutor2 = this.storageExecutor;
        if (storageExecutor2 != null) {
            ((StorageExecutorImpl) storageExecutor2).updateStorageSpace(null);
        }
    }
}
