/*
 * Chooses where captured media is saved, internal storage or SD card, and moves between the two as
 * free space and card state change. The active choice is one of two inner StorageStrategy objects
 * held in strategy. traverseStorage runs it before a capture, and each strategy falls back to the
 * other store and queues a toast when its preferred store lacks space. selectAvailableStorage
 * fills an empty strategy, while switchPreferStorage, onSdCardStateChanged and updateStorageState
 * replace it through switchStorageStrategy, which notifies the path manager. Toasts go to the main
 * looper with a 500 ms delay and can be cancelled together.
 */
package com.huawei.camera2.function.storagelocation;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.huawei.camera.R;
import com.huawei.camera.controller.LogHelper;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.storageservice.InternalStorageSpaceChecker;
import com.huawei.camera2.storageservice.SdCardStorageSapceChecker;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;

public final class StorageStrategyManager {
    private static final String STRATEGY_TAG = "StorageStrategy";

    /**
     * Index values accepted by setStorageStrategy and switchStorageStrategy; any other index is
     * logged and ignored.
     */
    private static final int STRATEGY_INTERNAL_PREFER = 0;

    private static final int STRATEGY_SDCARD_PREFER = 1;

    /**
     * Current strategy; it is null before the first selection and after release, and
     * traverseStorage then returns false. Only traverseStorage reads it under strategyLock.
     */
    StorageStrategy strategy;

    /** 回调外部接口 */
    public interface OnStorageFullCallback {
        /** 存储空间已满时回调 */
        void onStorageFull();
    }

    /**
     * Every toast is posted through this main-looper handler, so cancelPendingToasts can drop all
     * of them at once.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Last preference recorded either by updateStorageState or by a strategy during traversal.
     * During traversal it takes the isRequestCamera2Capture argument and decides which fallback
     * toast appears.
     */
    private boolean preferSdCard = false;

    /**
     * Snapshot, taken at the start of updateStorageState, of whether the SD-card strategy was
     * active.
     */
    private boolean sdCardStrategyActive = false;

    final Object strategyLock = new Object();

    private LocationStoragePathManager storagePathManager;

    private InternalStorageSpaceChecker internalStorageChecker;

    private SdCardStorageSapceChecker sdCardStorageChecker;

    private Context context;

    /** 用于显示提示 */
    private TipsPlatformService tipsService;

    /**
     * Limits the private-user SD-card toast in updateStorageState to a single showing.
     */
    private OneShotFlag privateSdCardNotifier;

    /**
     * StorageStrategyManager constructor
     *
     * @param pathManager the storagePathManager used by product
     * @param applicationContext the applicationContext from camera feature
     * @param platformService the cameraService
     * @param privateUserNotifier the flag used by privateUser
     */
    public StorageStrategyManager(LocationStoragePathManager pathManager,
                                  Context applicationContext,
                                  TipsPlatformService platformService,
                                  OneShotFlag privateUserNotifier) {
        // 获取存储路径
        this.storagePathManager = pathManager;
        // 内部存储
        this.internalStorageChecker = new InternalStorageSpaceChecker(pathManager);
        // SD卡存储
        this.sdCardStorageChecker = new SdCardStorageSapceChecker(this.storagePathManager);
        this.context = applicationContext;
        this.tipsService = platformService;
        this.privateSdCardNotifier = privateUserNotifier;
    }

    /**
     * Car products keep the toast on screen for 5000 ms, others for 3000 ms.
     */
    public static void showToast(StorageStrategyManager manager, String msg) {
        int duration = ProductTypeUtil.isCarProduct() ? 5000 : 3000;
        manager.tipsService.showToast(msg, duration);
    }

    /** 释放时设为空 */
    public final void release() {
        // After release, traverseStorage finds no strategy and returns false, and
        // showToastForResource skips its toast because the context is null.
        this.strategy = null;
        this.context = null;
        this.storagePathManager = null;
    }

    static boolean hasEnoughInternalStorage(StorageStrategyManager instance) {
        return instance.internalStorageChecker.hasEnoughStorageSpace();
    }

    static boolean hasEnoughSdCardStorage(StorageStrategyManager instance) {
        return instance.sdCardStorageChecker.hasEnoughStorageSpace();
    }

    static boolean isInternalStorageInitialized(StorageStrategyManager instance) {
        return instance.internalStorageChecker.initInternalStorageSuccess();
    }

    /** Traverse storage for taking picture */
    public final boolean traverseStorage(boolean isRequestCamera2Capture) {
        // The strategy runs while strategyLock is held and may replace this.strategy through
        // switchStorageStrategy; the next call then uses the new strategy.
        synchronized (strategyLock) {
            StorageStrategy currentStrategy = this.strategy;
            if (currentStrategy != null) {
                return currentStrategy.traverseAvaliableStorage(isRequestCamera2Capture);
            } else {
                Log.error(STRATEGY_TAG, "storageStrategy is null");
                return false;
            }
        }
    }

    private void showSdCardMissingTip() {
        String errorMsg;
        // With no physical card the card is reported unavailable; otherwise a card exists and the
        // not-enough-space message is used, whatever its exact state.
        if (!storagePathManager.hasPhysicalSdcard()) {
            errorMsg = context.getString(R.string.toast_sdcard_unavailable);
        } else {
            errorMsg = context.getString(R.string.storage_space_not_enough_sdcard);
        }
        showToastDelayed(errorMsg);
    }

    private void showToastDelayed(String text) {
        // Skipped when there is no tips service; the runnable reads tipsService again when it
        // fires 500 ms later.
        if (tipsService != null && mainHandler != null) {
            mainHandler.postDelayed(() -> showToast(this, text), 500);
        }
    }

    private void showToastForResource(int resourceId) {
        // A null context after release makes this a no-op.
        if (this.context != null) {
            showToastDelayed(context.getString(resourceId));
        }
    }

    /** 存储状态信息改变，没有提示时，调用这个 空值 */
    private void notifyStorageChanged() {
        if (this.storagePathManager != null) {
            // Null arguments refresh the stored space information without any tip.
            this.storagePathManager.updateStorageSpace(null, null);
        }
    }

    /** Select storage for taking picture */
    public final void selectAvailableStorage(boolean preferSdCard) {
        // Example: preferSdCard true, card full and internal full gives the internal-prefer
        // strategy; every path where both stores lack space ends on internal. setStorageStrategy
        // only fills an empty strategy, so once one exists this call changes nothing.
        if (preferSdCard) {
            if (sdCardStorageChecker.hasEnoughStorageSpace()) {
                setStorageStrategy(STRATEGY_SDCARD_PREFER);
            } else if (internalStorageChecker.hasEnoughStorageSpace()) {
                setStorageStrategy(STRATEGY_INTERNAL_PREFER);
            } else {
                setStorageStrategy(STRATEGY_INTERNAL_PREFER);
            }
        } else {
            if (internalStorageChecker.hasEnoughStorageSpace()) {
                setStorageStrategy(STRATEGY_INTERNAL_PREFER);
            } else if (sdCardStorageChecker.hasEnoughStorageSpace()) {
                setStorageStrategy(STRATEGY_SDCARD_PREFER);
            } else {
                setStorageStrategy(STRATEGY_INTERNAL_PREFER);
            }
        }
    }

    /** Set storage strategy for saving picture */
    public final void setStorageStrategy(int index) {
        // Unlike switchStorageStrategy, this never replaces an existing strategy and sends no
        // storage-change notification.
        switch (index) {
            case STRATEGY_SDCARD_PREFER:
                if (this.strategy == null) {
                    this.strategy = new SdCardPreferStrategy();
                }
                break;
            case STRATEGY_INTERNAL_PREFER:
                if (this.strategy == null) {
                    this.strategy = new InternalPreferStrategy();
                }
                break;
            default:
                Log.debug(STRATEGY_TAG, "index is invalid");
        }
    }

    /** 切换存储点 */
    public final void switchPreferStorage(boolean preferSdCard) {
        // A card preference with a full card falls back to internal, and the toast follows the
        // card state: MEDIA_REMOVED, any other state that is not MEDIA_MOUNTED (format-request
        // message), or mounted but full. When internal is full too, the toast reports both stores
        // short and the strategy still ends internal.
        if (preferSdCard) {
            Log.debug(STRATEGY_TAG, "change prefer storage  to sdcard prefer");
            if (sdCardStorageChecker.hasEnoughStorageSpace()) {
                switchStorageStrategy(STRATEGY_SDCARD_PREFER);
            } else {
                String sdCardState = sdCardStorageChecker.getStorageState();
                LogHelper.debugLog("sdCardState=", sdCardState, STRATEGY_TAG);
                if (internalStorageChecker.hasEnoughStorageSpace()) {
                    switchStorageStrategy(STRATEGY_INTERNAL_PREFER);
                    if (sdCardState.equals(Environment.MEDIA_REMOVED)) {
                        showToastDelayed(context.getString(R.string.card_usable_use_phone));
                    } else if (!sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                        showToastDelayed(context.getString(R.string.sdcard_usable_use_phone_format_request));
                    } else if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                        showToastDelayed(context.getString(R.string.sdcard_usable_use_phone));
                    } else {
                        //dead code,Note can not go here
                        Log.pass();
                    }
                } else {
                    if (sdCardState.equals(Environment.MEDIA_REMOVED)) {
                        showToastDelayed(context.getString(R.string.storage_space_not_enough_sdcart_and_phone));
                    } else if (!sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                        showToastDelayed(context.getString(
                                R.string.storage_space_not_enough_phone_sdcard_format_request));
                    } else if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                        showToastDelayed(context.getString(R.string.storage_space_not_enough_sdcard));
                    } else {
                        //dead code,Note can not go here
                        Log.pass();
                    }
                    switchStorageStrategy(STRATEGY_INTERNAL_PREFER);
                }
            }
        } else {
            Log.debug(STRATEGY_TAG, "change prefer storage to internal prefer");
            // With internal preferred but full, the card takes over if it has space, with a toast
            // and an early return; otherwise the toast follows the card state and the strategy
            // ends internal.
            if (!internalStorageChecker.hasEnoughStorageSpace()) {
                String sdCardState = sdCardStorageChecker.getStorageState();
                LogHelper.debugLog("sdCardState=", sdCardState, STRATEGY_TAG);
                if (sdCardStorageChecker.hasEnoughStorageSpace()) {
                    switchStorageStrategy(STRATEGY_SDCARD_PREFER);
                    showToastDelayed(context.getString(R.string.sdcard_usable));
                    return;
                }
                if (sdCardState.equals(Environment.MEDIA_REMOVED)) {
                    showToastDelayed(context.getString(R.string.storage_space_not_enough_sdcart_and_phone));
                } else if (!sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                    showToastDelayed(context.getString(
                            R.string.storage_space_not_enough_phone_sdcard_format_request));
                } else if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                    showToastDelayed(context.getString(R.string.storage_space_not_enough_sdcard));
                } else {
                    //dead code,Note can not go here
                    Log.pass();
                }
            }
            switchStorageStrategy(STRATEGY_INTERNAL_PREFER);
        }
    }

    /** Handle the state of the sdcard via user switch sdcard or pullout sdcard */
    public final void onSdCardStateChanged(String state, boolean isPreferUIShowSdcard) {
        // Private users are ignored entirely here; no strategy change or toast happens.
        if (AppUtil.isPrivateUser()) {
            return;
        }
        // isPreferUIShowSdcard is the preference shown in the UI; the branches below compare it
        // with the strategy actually in use.
        if (isPreferUIShowSdcard) {
            Log.debug(STRATEGY_TAG, "sdcard status changed ,sdcard prefer in ui ");
            // The UI wants the card but internal is in use. A newly mounted card with space takes
            // over; a mounted card without space leaves saving on internal, and the toast only
            // appears when internal still has space.
            if (strategy instanceof InternalPreferStrategy) {
                Log.debug(STRATEGY_TAG, "internal prefer in fact");
                if (internalStorageChecker.hasEnoughStorageSpace()) {
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        if (sdCardStorageChecker.hasEnoughStorageSpace()) {
                            switchStorageStrategy(STRATEGY_SDCARD_PREFER);
                        } else {
                            showToastDelayed(context.getString(R.string.sdcard_usable_use_phone));
                        }
                    }
                } else {
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        if (sdCardStorageChecker.hasEnoughStorageSpace()) {
                            switchStorageStrategy(STRATEGY_SDCARD_PREFER);
                        } else {
                            switchStorageStrategy(STRATEGY_INTERNAL_PREFER);
                            showToastDelayed(context.getString(
                                    R.string.storage_space_not_enough_sdcard));
                        }
                    }
                }
            } else {
                Log.debug(STRATEGY_TAG, "sdcard prefer in fact");
                // With the card strategy active, only removal matters: the strategy returns to
                // internal, and the toast says whether internal still has space.
                if (state.equals(Environment.MEDIA_REMOVED)) {
                    if (internalStorageChecker.hasEnoughStorageSpace()) {
                        showToastDelayed(context.getString(R.string.card_usable_use_phone));
                    } else {
                        showToastDelayed(context.getString(
                                R.string.storage_space_not_enough_sdcart_and_phone));
                    }
                    switchStorageStrategy(STRATEGY_INTERNAL_PREFER);
                }
            }
        } else {
            // With internal preferred in the UI, the card is considered only when internal is full
            // and a card has just been mounted.
            if (strategy instanceof InternalPreferStrategy) {
                if (!internalStorageChecker.hasEnoughStorageSpace() && state.equals(
                        Environment.MEDIA_MOUNTED)) {
                    if (sdCardStorageChecker.hasEnoughStorageSpace()) {
                        showToastDelayed(context.getString(R.string.sdcard_usable));
                        switchStorageStrategy(STRATEGY_SDCARD_PREFER);
                    } else {
                        showToastDelayed(context.getString(
                                R.string.storage_space_not_enough_sdcard));
                        switchStorageStrategy(STRATEGY_INTERNAL_PREFER);
                    }
                }
            } else {
                // With the card strategy active while the UI prefers internal, a card removal
                // while internal is full forces the internal strategy without a toast.
                if (!internalStorageChecker.hasEnoughStorageSpace() && state.equals(
                        Environment.MEDIA_REMOVED)) {
                    switchStorageStrategy(STRATEGY_INTERNAL_PREFER);
                }
            }
        }
    }

    /** Cancel the toast which may be pending on mainHandler */
    public final void cancelPendingToasts() {
        if (mainHandler != null) {
            // A null token removes every callback and message this handler has queued.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /** Update the storage state */
    public final void updateStorageState(boolean storageIsSdcard) {
        // The preference and the card-strategy snapshot are recorded before any switch below, so
        // the checks compare against the state on entry.
        this.preferSdCard = storageIsSdcard;
        sdCardStrategyActive = (strategy instanceof SdCardPreferStrategy);
        // Example with storageIsSdcard true: if the card and internal are both full and the
        // internal path is initialised, the missing-card tip shows and the strategy is kept. If
        // the card has space while internal-prefer is active, saving switches to the card with a
        // toast.
        if (storageIsSdcard) {
            // With the card full but internal having space nothing changes here; the card strategy
            // falls back during traversal.
            if (!sdCardStorageChecker.hasEnoughStorageSpace()) {
                if (!internalStorageChecker.hasEnoughStorageSpace()) {
                    // 内部存储路径初始化失败
                    if (!internalStorageChecker.initInternalStorageSuccess()) {
                        showToastForResource(R.string.storage_space_not_enough_phone);
                        ReporterWrap.reportInitInternalStoragePathFail();
                    } else {
                        // Note: sdcard not available, but it's best to show error
                        // info no matter sdcard's state is removed, unmounted or sdcard isn't prepared
                        showSdCardMissingTip();
                    }
                } else {
                    Log.pass();
                }
            } else if (this.preferSdCard && !sdCardStrategyActive) {
                switchStorageStrategy(STRATEGY_SDCARD_PREFER);
                showToastForResource(R.string.transitted_use_sdcard);
            }
        } else {
            // With internal preferred, the switch back from the card happens only when internal
            // has space and the card strategy was active on entry.
            if (!internalStorageChecker.hasEnoughStorageSpace()) {
                if (!internalStorageChecker.initInternalStorageSuccess()) {
                    showToastForResource(R.string.storage_space_not_enough_phone);
                    ReporterWrap.reportInitInternalStoragePathFail();
                } else {
                    if (!sdCardStorageChecker.hasEnoughStorageSpace()) {
                        // Note: sdcard not available, but it's best to show error
                        // info no matter sdcard's state is removed, unmounted or sdcard isn't prepared
                        showSdCardMissingTip();
                    } else {
                        Log.pass();
                    }
                }
            } else {
                if (!this.preferSdCard && sdCardStrategyActive) {
                    switchStorageStrategy(STRATEGY_INTERNAL_PREFER);
                    showToastForResource(R.string.transitted_use_builtin);
                }
            }
        }
        // Runs on every call, even when no switch happened.
        notifyStorageChanged();
        // Private users with a private physical card see the ID-difference toast once, since
        // markDone prevents repeats. storagePathManager must be non-null here.
        if (AppUtil.isPrivateUser() && storagePathManager.hasPrivateUserPhysicalSdcard() && !privateSdCardNotifier.getDone()) {
            showToastDelayed(context.getString(R.string.toast_sdcard_id_diff));
            privateSdCardNotifier.markDone();
        }
    }

    /** Set custom storage path manager */
    public final void setStoragePathManager(LocationStoragePathManager pathManager) {
        // The space checkers are pointed at the new manager too, so their checks follow it.
        this.storagePathManager = pathManager;
        this.internalStorageChecker.updateStoragePathManager(pathManager);
        this.sdCardStorageChecker.updateStoragePathManager(this.storagePathManager);
    }

    /** Switch storage save strategy */
    public final void switchStorageStrategy(int index) {
        // The switch is skipped when the requested type is already active, so no notification is
        // sent; an invalid index returns before notifying.
        switch (index) {
            case STRATEGY_SDCARD_PREFER:
                if (this.strategy instanceof SdCardPreferStrategy) {
                    return;
                }
                this.strategy = new SdCardPreferStrategy();
                break;
            case STRATEGY_INTERNAL_PREFER:
                if (this.strategy instanceof InternalPreferStrategy) {
                    return;
                }
                this.strategy = new InternalPreferStrategy();
                break;
            default:
                Log.debug(STRATEGY_TAG, "index is invalid");
                return;
        }
        notifyStorageChanged();
    }

    /**
     * Strategy that saves to the card while it has space and otherwise falls back to internal
     * storage.
     */
    final class SdCardPreferStrategy implements StorageStrategy {
        @Override
        public final boolean traverseAvaliableStorage(boolean isRequestCamera2Capture) {
            // Returns true with no side effects while the card has space.
            if (hasEnoughSdCardStorage(StorageStrategyManager.this)) {
                return true;
            }
            // The argument becomes the manager's preferSdCard. When it is true, a successful
            // fallback to internal storage shows a toast whose wording depends on the card state.
            StorageStrategyManager.this.preferSdCard = isRequestCamera2Capture;
            String sdCardState = sdCardStorageChecker.getStorageState();
            if (hasEnoughInternalStorage(StorageStrategyManager.this)) {
                switchStorageStrategy(STRATEGY_INTERNAL_PREFER);
                if (StorageStrategyManager.this.preferSdCard) {
                    if (sdCardState.equals(Environment.MEDIA_REMOVED)) {
                        showToastDelayed(context.getString(R.string.card_usable_use_phone));
                    } else if (!sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                        showToastDelayed(context.getString(R.string.sdcard_usable_use_phone_format_request));
                    } else if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                        showToastDelayed(context.getString(R.string.sdcard_usable_use_phone));
                    } else {
                        //dead code,Note can not go here
                        Log.pass();
                    }
                }
                return true;
            } else {
                // Both stores are short: a failed internal initialisation is reported, otherwise
                // the toast follows the card state. The strategy ends internal and false reports
                // that no storage is usable.
                if (!isInternalStorageInitialized(StorageStrategyManager.this)) {
                    showToastDelayed(context.getString(R.string.storage_space_not_enough_phone));
                    ReporterWrap.reportInitInternalStoragePathFail();
                } else {
                    if (sdCardState.equals(Environment.MEDIA_REMOVED)) {
                        showToastDelayed(context.getString(R.string.toast_sdcard_unavailable));
                    } else if (!sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                        showToastDelayed(context.getString(
                                R.string.storage_space_not_enough_phone_sdcard_format_request));
                    } else if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                        showToastDelayed(context.getString(R.string.storage_space_not_enough_sdcard));
                    } else {
                        //dead code,Note can not go here
                        Log.pass();
                    }
                }
                switchStorageStrategy(STRATEGY_INTERNAL_PREFER);
                return false;
            }
        }
    }

    /**
     * Counterpart of SdCardPreferStrategy, with internal storage first and the card as fallback.
     */
    final class InternalPreferStrategy implements StorageStrategy {
        @Override
        public final boolean traverseAvaliableStorage(boolean isRequestCamera2Capture) {
            if (hasEnoughInternalStorage(StorageStrategyManager.this)) {
                return true;
            }
            StorageStrategyManager.this.preferSdCard = isRequestCamera2Capture;
            String sdCardState = sdCardStorageChecker.getStorageState();
            // Falling back to the card shows a toast only when the argument, stored as
            // preferSdCard, is false.
            if (hasEnoughSdCardStorage(StorageStrategyManager.this)) {
                switchStorageStrategy(STRATEGY_SDCARD_PREFER);
                if (!StorageStrategyManager.this.preferSdCard) {
                    showToastDelayed(context.getString(R.string.sdcard_usable));
                }
                return true;
            } else {
                if (!isInternalStorageInitialized(StorageStrategyManager.this)) {
                    showToastDelayed(context.getString(R.string.storage_space_not_enough_phone));
                    ReporterWrap.reportInitInternalStoragePathFail();
                } else {
                    if (sdCardState.equals(Environment.MEDIA_REMOVED)) {
                        showToastDelayed(context.getString(R.string.toast_sdcard_unavailable));
                    } else if (!sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                        showToastDelayed(context.getString(
                                R.string.storage_space_not_enough_phone_sdcard_format_request));
                    } else if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                        showToastDelayed(context.getString(R.string.storage_space_not_enough_sdcard));
                    } else {
                        //dead code,Note can not go here
                        Log.pass();
                    }
                }
                // The strategy is already internal here, so switchStorageStrategy returns early
                // without a notification.
                switchStorageStrategy(STRATEGY_INTERNAL_PREFER);
                return false;
            }
        }
    }


}
