/*
 * Keeps the camera's preferred storage location, SD card or internal, in step with a settings
 * toggle and with storage device broadcasts. init builds the option and tip configurations, the
 * path manager and the strategy manager, picks an initial storage and registers a media broadcast
 * receiver; destroy releases these again. The inner StorageLocationService is bound as the
 * StorageService executor in preAttach and answers path and space queries by delegating to the
 * path manager, with fallback values once destroy has nulled it. Toggle changes, full-storage
 * callbacks and mount or eject broadcasts all reach the strategy manager together with the
 * toggle's current value as the SD card preference.
 */
package com.huawei.camera2.function.storagelocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.storage.StorageVolume;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.internal.TipConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.StorageExecutor;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.PreferStorageService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.storageservice.MediaSaveManager;
import com.huawei.camera2.storageservice.StorageQuickThumbnailManager;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.constant.UiRankConstant;

import java.util.HashSet;
import java.util.Set;


/**
 * StorageLocationExtension manages prefer storage location of the camera.
 */
public class StorageLocationExtension extends FunctionBase implements MediaSaveManager.MediaSaveFinishedListener {

    /**
     * Created in init and set to null in destroy; each StorageLocationService method checks it for
     * null before delegating.
     */
    private LocationStoragePathManager mStoragePathManager;
    /**
     * Chooses and switches the storage in use from the SD card preference; created in init,
     * released and nulled in destroy.
     */
    private StorageStrategyManager mStorageStrategyManager;
    /**
     * Bound to StorageService in preAttach and also called directly after each media save to
     * refresh storage space.
     */
    private StorageExecutor mStorageService;
    private StorageDeviceStateChangedReceiver mBroadcastReciever;
    /**
     * Holds the constructor's noOption flag; when true, hasPhysicalSdcard returns false and the
     * device callbacks leave visibility alone, so the option stays hidden.
     */
    private boolean mHasSDcardSettingItem = false;
    /**
     * to listener prefer storage change from the service;
     */
    private PreferStorageService mPreferStorageService = null;

    /**
     * Handed to the path manager with every space update; when the preferred device fills up it
     * reapplies the current preference to the strategy manager.
     */
    private final StorageStrategyManager.OnStorageFullCallback mStorageFullCallback = new StorageStrategyManager.OnStorageFullCallback() {

        @Override
        public void onStorageFull() {
            Log.d("StorageLocationExtension", "prefer storage device is full");
            // The callback can run after destroy has cleared the manager, so it is checked first.
            if (mStorageStrategyManager != null) {
                mStorageStrategyManager.updateStorageState(isSdcardPrefer());
            }
        }
    };
    /**
     * Invoked directly by the broadcast receiver on eject and on SD card mount, not registered
     * with any service here.
     */
    final StorageService.StorageDeviceStatusChangedCallback mStorageDeviceStatusChangedCallback = new StorageService.StorageDeviceStatusChangedCallback() {

        @Override
        public void onStorageDeviceRemoved(String action) {
            Log.d("StorageLocationExtension", "storage device removed");
            // Only instances with the option show or hide it on removal; no-option instances keep
            // it hidden.
            if (optionConfiguration != null && !mHasSDcardSettingItem) {
                optionConfiguration.setVisible(false);
                optionConfiguration.update();
            }
        }

        @Override
        public void onStorageDeviceMounted(String action) {
            Log.d("StorageLocationExtension", "storage device mounted");
            if (optionConfiguration != null && !mHasSDcardSettingItem) {
                optionConfiguration.setVisible(true);
                optionConfiguration.update();
            }
        }
    };

    /**
     * update the menu configuration to show the checkedValue when have done a camera internal state change;
     */
    private PreferStorageService.PreferStorageChangedCallback mPreferStorageListener = new PreferStorageService.PreferStorageChangedCallback() {
        @Override
        public void onPreferStorageChanged(boolean isSDCardPrefer) {
            Log.d("StorageLocationExtension", "onPreferStorageChanged is sdcard prefer:" + isSDCardPrefer);
            // Without an option configuration the change is only logged and the toggle keeps its
            // old value.
            if (optionConfiguration != null) {
                optionConfiguration.changeValue(isSDCardPrefer ? "on" : "off");
                optionConfiguration.update();
            } else {
                Log.e("StorageLocationExtension", "StorageLocationExtension can't change prefer storage( " + isSDCardPrefer + " )  for optionConfiguration is NULL");
            }
        }
    };

    /**
     * Shared between registered instances; only its shown flag is read, once, when the strategy
     * manager is built in init.
     */
    private StoragePrivateToastInfo storagePrivateToastInfo;

    /**
     * Constructor of StorageLocationExtension
     * @param bundleContext
     *                      bundle context
     * @param functionConfiguration
     *                      function configuration
     * @param noOption
     *                      true if has no storage location option, false otherwise
     * @param storagePrivateToastInfo
     *                      storagePrivateToastInfo
     */
    public StorageLocationExtension(Context bundleContext,
                                    FunctionConfiguration functionConfiguration,
                                    boolean noOption,
                                    StoragePrivateToastInfo storagePrivateToastInfo) {
        super(bundleContext, functionConfiguration);
        // Stored under the field name mHasSDcardSettingItem, which the visibility checks read.
        this.mHasSDcardSettingItem = noOption;
        this.storagePrivateToastInfo = storagePrivateToastInfo;
    }

    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        Log.d("StorageLocationExtension", "StorageLocationExtension init");
        // The option must exist before isSdcardPrefer is read below; otherwise the preference
        // falls back to true.
        optionConfiguration = initOptionConfiguration();
        tipConfiguration = initTipConfiguration();
        TipsPlatformService tipService = platformService.getService(TipsPlatformService.class);
        // The same StorageService object is cast to both callback interfaces and passed to the
        // path manager.
        StorageService.StorageDeviceStatusChangedCallback
                statusChangedCb = (StorageService.StorageDeviceStatusChangedCallback) platformService.getService(StorageService.class);
        StorageService.CameraStoragePathChangedCallback
                pathChangedCb = (StorageService.CameraStoragePathChangedCallback) platformService.getService(StorageService.class);
        mStoragePathManager = new LocationStoragePathManager(context);
        mStoragePathManager.setCallbacks(tipService, statusChangedCb, pathChangedCb);
        mStorageStrategyManager = new StorageStrategyManager(mStoragePathManager,
                context, tipService, storagePrivateToastInfo.getShownFlag());
        // The initial choice follows the toggle's current value, default "off" meaning internal
        // storage.
        mStorageStrategyManager.selectAvailableStorage(isSdcardPrefer());
        // Created here but bound to StorageService only in preAttach.
        mStorageService = new StorageLocationService();
        registerStorageReceiver();
        // Seeds the quick thumbnail manager with the internal path and the current preferred path;
        // for a private user the preferred path is the internal path as well.
        StorageQuickThumbnailManager.getInstance().setInternalPath(mStorageService.getCameraInternalStoragePath());
        StorageQuickThumbnailManager.getInstance().onCameraPreferStoragePathChanged(mStorageService.getCameraPreferStoragePath());
    }

    @Override
    public void preAttach(Mode mode) {
        super.preAttach(mode);
        //register service
        if (null != platformService) {
            platformService.bindExecutor(StorageService.class, mStorageService);
            // The callback added here is removed in detach, so each attach cycle registers it
            // once.
            mPreferStorageService = platformService.getService(PreferStorageService.class);
            //register listener
            if (null != mPreferStorageService) {
                mPreferStorageService.addCallback(mPreferStorageListener);
            } else {
                Log.w("StorageLocationExtension", "get PreferStorageService fail");
            }

        }
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        Log.d("StorageLocationExtension", "StorageLocationExtension attach");
        Log.d("StorageLocationExtension", "Priority stored in SD card is  " +
                isSdcardPrefer());
        // Toast state is reset and the storage state reapplied on every attach, so a preference
        // changed while detached takes effect.
        mStoragePathManager.resetToastState();
        mStorageStrategyManager.updateStorageState(isSdcardPrefer());
        // Removed again in detach; while attached, each finished save triggers a storage space
        // refresh.
        MediaSaveManager.instance().addMediaSaveFinishedListener(this);
    }

    @Override
    public void detach() {
        // The service reference is kept after detach and fetched again in the next preAttach.
        if (null != mPreferStorageService) {
            mPreferStorageService.removeCallback(mPreferStorageListener);
        }
        Log.d("StorageLocationExtension", "StorageLocationExtension detach");
        MediaSaveManager.instance().removeMediaSaveFinishedListener(this);
        super.detach();
    }

    @Override
    protected OptionConfiguration initOptionConfiguration() {

        // The toggle defaults to "off", so with no stored choice the camera prefers internal
        // storage.
        OptionConfigurationBuilder configBuilder = getBaseOptionConfigurationBuilder()
                .rank(UiRankConstant.SettingsMenu.PREFER_STORAGE_PATH.ordinal())
                .icon(pluginContext.getDrawable(R.drawable.ic_camera_setting_sd_card))
                .title(context.getString(R.string.sd_prefer_storage_title))
                .remark(context.getString(R.string.burst_photos_save_to_internal_storage))
                .defaultValue("off")
                .optionChangeListener(new MenuConfiguration.ValueChangedListener() {
                    @Override
                    public void onValueChanged(String value, boolean fromUser) {
                        Log.d("StorageLocationExtension", "onOptionChanged,change value is " + value);
                        // Only "on" selects the SD card; any other value selects internal storage.
                        updatePreferStorageConfiguration("on".equals(value));

                    }
                });
        // For a private user this remark replaces the burst photos remark set above.
        if (AppUtil.isPrivateUser()) {
            configBuilder.remark(context.getString(R.string.privacy_saved_in_internal_storage));
        }

        return configBuilder.describedToggle(Location.SETTINGS_MENU);
    }

    /**
     * Runs on every camera open: the option is visible only when hasPhysicalSdcard is true, and a
     * private user sees it disabled.
     */
    private void updateConfiguration() {
        Log.d("StorageLocationExtension", "pdate visibility of prefer storage location menu");
        if (optionConfiguration != null) {
            if (hasPhysicalSdcard()) {
                optionConfiguration.setVisible(true);
            } else {
                optionConfiguration.setVisible(false);
            }
            //when private user, set it disable
            if (AppUtil.isPrivateUser()) {
                optionConfiguration.setEnable(false, true);
            }

            optionConfiguration.update();
        }
    }

    /**
     * The no-option flag is checked first, so such instances report no SD card whatever is
     * inserted; otherwise the check depends on whether the user is private.
     */
    private boolean hasPhysicalSdcard() {
        if (mHasSDcardSettingItem) {
            Log.w("StorageLocationExtension", "mNoOption is true!!");
            return false;
        } else if (AppUtil.isPrivateUser()) {
            return mStoragePathManager.hasPrivateUserPhysicalSdcard();
        } else {
            return mStoragePathManager.hasPhysicalSdcard();
        }
    }

    private void updatePreferStorageConfiguration(boolean isSdcardPrefer) {
        Log.d("StorageLocationExtension", "Priority stored in SD card is  " +
                isSdcardPrefer);
        // The strategy manager does the actual switch; this method only forwards the boolean.
        mStorageStrategyManager.switchPreferStorage(isSdcardPrefer);
    }

    @Override
    public void destroy() {
        Log.d("StorageLocationExtension", "StorageLocationExtension destory");
        // The executor is unbound before the managers are nulled; any later call on the
        // StorageLocationService instance returns its fallback values.
        platformService.unbindExecutor(StorageService.class);
        mStoragePathManager.destory();
        mStorageStrategyManager.release();
        // Unregisters the receiver registered in init on the same application context.
        context.getApplicationContext().unregisterReceiver(mBroadcastReciever);
        mStoragePathManager = null;
        mStorageStrategyManager = null;
        mStorageService = null;
        super.destroy();
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics cameraCharacteristics) {
        super.onCameraOpened(cameraCharacteristics);
        // The SD card may have changed while the camera was closed, so visibility is refreshed
        // here.
        updateConfiguration();
    }

    private void registerStorageReceiver() {
        mBroadcastReciever = new StorageDeviceStateChangedReceiver();
        // Media broadcasts carry a file: data URI, so the filter adds that scheme to match them.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addDataScheme("file");
        context.getApplicationContext().registerReceiver(mBroadcastReciever, intentFilter);
    }

    class StorageDeviceStateChangedReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // All four removal actions update the path manager, but only eject also updates the
            // option and the strategy manager.
            if (action.equals(Intent.ACTION_MEDIA_REMOVED)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_EJECT)
                    || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
                Log.d("StorageLocationExtension", "media removed,action = " + action);
                mStoragePathManager.onStorageDeviceChanged(action);
                if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
                    if (mStorageDeviceStatusChangedCallback != null) {
                        mStorageDeviceStatusChangedCallback.onStorageDeviceRemoved(action);
                    }
                    mStorageStrategyManager.setStoragePathManager(mStoragePathManager);
                    // Reads the toggle directly, so the option configuration must exist before any
                    // broadcast arrives.
                    mStorageStrategyManager.onSdCardStateChanged("removed",
                            "on".equals(optionConfiguration.getValue()));
                }
            } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                Log.d("StorageLocationExtension", "media mounted,action = " + action);
                StorageVolume volume = intent.getParcelableExtra(StorageVolume.EXTRA_STORAGE_VOLUME);
                // An emulated volume is internal storage; a broadcast without a volume extra
                // counts as not internal.
                boolean isInternalStorageMounted = (volume != null && volume.isEmulated()) ? true : false;
                // Returns early when internal storage mounted or no valid physical SD card is
                // present, so only a real SD card mount changes state.
                if (isInternalStorageMounted || !mStoragePathManager.hasValidPhysicalSdCard()) {
                    Log.d("StorageLocationExtension", "internal storage mounted or has not any physical sdcard , return");
                    return;
                }
                Log.d("StorageLocationExtension", "sd card mounted");
                mStoragePathManager.onStorageDeviceChanged(action);
                if (mStorageDeviceStatusChangedCallback != null) {
                    mStorageDeviceStatusChangedCallback.onStorageDeviceMounted(action);
                }
                // The same path manager is handed back so the strategy manager works from its
                // updated device state.
                mStorageStrategyManager.setStoragePathManager(mStoragePathManager);
                mStorageStrategyManager.onSdCardStateChanged("mounted",
                        "on".equals(optionConfiguration.getValue()));
            }

        }
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        // The tip is set to be shown always and is shown as a toast.
        TipConfigurationBuilder configBuilder = getBaseTipConfigurationBuilder()
                .tipShowType("tip_show_always");

        return configBuilder.tipToast();
    }

    /**
     * Before init builds the option this returns true; afterwards "on" gives true and "off" gives
     * false.
     */
    private boolean isSdcardPrefer() {
        boolean ret = true;
        if (optionConfiguration != null) {
            ret = "on".equals(optionConfiguration.getValue());
        }
        return ret;
    }

    @Override
    public void onMediaSaveFinished(Uri uri, int frameType) {
        if (mStorageService != null) {
            // A null listener is passed, so the refresh runs without a completion callback; after
            // destroy nothing happens.
            mStorageService.updateStorageSpace(null);
        }
    }

    /**
     * Executor answering StorageService queries; after destroy it returns -1 for sizes, "" for
     * paths, false for space checks and an empty set for path sets.
     */
    class StorageLocationService implements StorageExecutor {
        @Override
        public long getRemainingStorageSpaceSize() {
            if (mStoragePathManager == null) {
                return -1;
            }
            return mStoragePathManager.getRemainingStorageSpaceSize();
        }

        @Override
        public void updateStorageSpace(StorageExecutor.OnStorageUpdateDoneListener listener) {
            if (mStoragePathManager == null) {
                return;
            }
            mStoragePathManager.updateStorageSpace(listener, mStorageFullCallback);
        }

        @Override
        public boolean hasEnoughStorageSpace() {
            if (mStoragePathManager == null) {
                return false;
            }
            // If the preferred storage lacks space, the strategy manager walks the storages using
            // the current preference and its result is returned.
            if (mStoragePathManager.hasEnoughStorageSpace()) {
                return true;
            } else {
                if (mStorageStrategyManager == null) {
                    return false;
                }
                return mStorageStrategyManager.traverseStorage(isSdcardPrefer());
            }
        }

        @Override
        public String getCameraPreferStoragePath() {
            if (mStoragePathManager == null) {
                return "";
            }
            // A private user always gets the internal camera path, whatever the toggle says.
            if (AppUtil.isPrivateUser()) {
                return getCameraInternalStoragePath();
            }
            return mStoragePathManager.getCameraPreferStoragePath();
        }

        @Override
        public String getInternalStoragePath() {
            if (mStoragePathManager == null) {
                return "";
            }
            return mStoragePathManager.getInternalStoragePath();
        }

        @Override
        public Set<String> getSdcardStoragePathSet() {
            if (mStoragePathManager == null) {
                // A new empty set is returned each time, so callers can iterate without a null
                // check.
                return new HashSet<>();
            }
            return mStoragePathManager.getSdcardStoragePathSet();
        }

        @Override
        public String getCameraInternalStoragePath() {
            if (mStoragePathManager == null) {
                return "";
            }
            return mStoragePathManager.getCameraInternalStoragePath();
        }

        @Override
        public Set<String> getCameraSdcardStoragePathSet() {
            if (mStoragePathManager == null) {
                return new HashSet<>();
            }
            return mStoragePathManager.getCameraSdcardStoragePathSet();
        }

        @Override
        public long getAvailableSpace(String path) {
            if (mStoragePathManager == null) {
                // -1 marks that no path manager exists, distinct from any real available size.
                return -1;
            }
            return mStoragePathManager.getAvailableSpace(path);
        }

        @Override
        public long getTotalSpace(String path) {
            if (mStoragePathManager == null) {
                return -1;
            }
            return mStoragePathManager.getTotalSpace(path);
        }
    }
}
