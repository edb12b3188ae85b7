/*
 * Watches for an SD card that has gone bad and, when the camera's preferred storage is on that
 * card, asks the user to move storage back to the default. attach binds a PreferStorageService
 * that only keeps callbacks in a list. It then registers a notify callback with
 * AbnormalSdCardBroadcastController and a write callback with Storage, and checks whether the card
 * now inserted has the cid saved as abnormal. The broadcast notify, a failed external write and a
 * matching cid each lead into handleSdCardError, which checks a shown flag and the preferred path
 * before showing the dialog on the main thread. detach clears both callbacks and detaches the
 * controller, so it undoes what attach registered.
 */
package com.huawei.camera2.function.abnormalsdcarddetect;

import shared.util.log.helper.LogHelper;

import android.app.Dialog;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.PreferStorageService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.commonui.DialogUtil;
import com.huawei.camera2.storageservice.Storage;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Abnormal Sdcard Detect function.
 */
public class AbnormalSdCardDetectFunction extends FunctionBase {
    private static final String TAG = AbnormalSdCardDetectFunction.class.getSimpleName();
    /**
     * Preference key in the "persist_till_exit" scope. It is set to "true" once the dialog has
     * been posted, and from then on handleSdCardError returns without doing anything.
     */
    private static final String ABNORMAL_SD_DIALOG_HAS_SHOWN = "abnormal_sd_card_shown";
    private Dialog confirmDialog;
    /**
     * Filled and emptied only through the anonymous preferStorageService below.
     */
    private List<PreferStorageService.PreferStorageChangedCallback> preferStorageChangedCallbacks =
            new ArrayList<>(10);
    /**
     * Bound as the platform's PreferStorageService in attach so that other components can register
     * for prefer-storage changes through this function.
     */
    private PreferStorageService preferStorageService = new PreferStorageService() {
        @Override
        public void addCallback(PreferStorageChangedCallback preferStorageChangedCallback) {
            preferStorageChangedCallbacks.add(preferStorageChangedCallback);
        }

        @Override
        public void removeCallback(PreferStorageChangedCallback preferStorageChangedCallback) {
            preferStorageChangedCallbacks.remove(preferStorageChangedCallback);
        }
    };

    /**
     * Checks whether the abnormal sdcard cid saved in preferences matches the current sdcard,
     * then clears the saved cid.
     * @return true if the saved abnormal sdcard cid matches the current sdcard cid.
     */
    private boolean checkSdCardErrorInfo() {
        // Example: if the saved cid is X and the card node reads X, the result is true and the
        // saved value is reset to "". A mismatch also resets it, so a saved cid can match at most
        // once.
        boolean isMatch = false;
        String cidInPref = AbnormalSdCardUtil.readAbnormalSdCardCid();
        LogHelper.logValue("abnormal sdcard cid in pref=", cidInPref, TAG);
        // An empty or missing saved value means no card was recorded as abnormal, so the sysfs
        // node is not read.
        if (cidInPref != null && cidInPref.length() != 0) {
            String cid = AbnormalSdCardUtil.getCid();
            Log.debug(TAG, " cid in current sdcard=" + cid);
            // getCid returns null when the read fails, and equals(null) is false, so a failed read
            // counts as no match.
            if (cidInPref.equals(cid)) {
                isMatch = true;
            }
        }
        // Clearing runs on both the match and no-match paths, which keeps one recorded card from
        // prompting again on later attaches.
        AbnormalSdCardUtil.writeAbnormalSdCardCid("");
        return isMatch;
    }

    /**
     * Shared by the broadcast notify, the failed-write callback and the reinsert check in attach,
     * so all three get the same once-only and SD-only rules.
     */
    private void handleSdCardError(@NonNull UiServiceInterface uiService, StorageService storageService) {
        if ("true".equals(read("persist_till_exit", ABNORMAL_SD_DIALOG_HAS_SHOWN, "false"))) {
            return;
        }
        // Prompting only makes sense when the preferred storage path is one of the SD card paths.
        if (!isSdCardStoragePrefer(storageService)) {
            return;
        }
        showStorageChangeConfirmDialog(uiService);
    }

    private boolean isSdCardStoragePrefer(StorageService storageService) {
        String preferStoragePath = storageService.getCameraPreferStoragePath();
        Set<String> sdcardStoragePathSet = storageService.getCameraSdcardStoragePathSet();
        Log.debug(TAG, "preferStoragePath = " + preferStoragePath
                + " sdcardStoragePathSet = " + sdcardStoragePathSet);
        // A null path, or a null or empty set of SD card paths, is treated as "not on an SD card".
        if (preferStoragePath == null || sdcardStoragePathSet == null || sdcardStoragePathSet.size() == 0) {
            return false;
        }
        // This is an exact string match. A preferred path P is accepted only if the set contains
        // the same string P.
        boolean preferStorageIsSdCard = sdcardStoragePathSet.contains(preferStoragePath);
        LogHelper.logBoolean("prefer storage is sd card :", preferStorageIsSdCard, TAG);
        return preferStorageIsSdCard;
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private void showStorageChangeConfirmDialog(@NonNull UiServiceInterface uiService) {
        // The dialog's positive action restores PREFER_STORAGE to its default as a persisted
        // conflict param, credited to ABNORMAL_SDCARD.
        Runnable positiveRunnable = () -> {
            Log.debug(TAG, "positiveRunnable");
            uiService.setConflictParam(FeatureId.PREFER_STORAGE, new ConflictParam().restoreDefault().persist(), getFeatureId());
        };
        Log.debug(TAG, "showStorageChangeConfirmDialog");
        HandlerThreadUtil.runOnMainThread(() -> {
            // While a dialog is still showing, no second one is built, and repeated triggers only
            // set the flags again.
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                // The message resource is the only resource supplied. The dialog is not cancelable
                // and gets only a positive runnable.
                DialogUtil.ResWrap resWrap = new DialogUtil.ResWrap(0, 0, 0, 0, R.string.sd_notice_change_storage_position);
                DialogUtil.DialogRunnableWrap runnableWrap = new DialogUtil.DialogRunnableWrap(positiveRunnable, null, null, null, null);
                confirmDialog = DialogUtil.initDialogNotCancelable(env.getContext(), resWrap, runnableWrap);
                Log.debug(TAG, "show dialog in storage");
                uiService.getDialogWrapper().bind(confirmDialog, null);
            }
            // Both flags are written even when an existing dialog was reused, so any later
            // handleSdCardError call returns early.
            persist("persist_till_exit", ABNORMAL_SD_DIALOG_HAS_SHOWN, "true");
            // Process-wide static flag, read through
            // AbnormalSdCardUtil.getStorageChangeConfirmDialogShownState.
            AbnormalSdCardUtil.setStorageChangeConfirmDialogShownState(true);
        });
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.ABNORMAL_SDCARD;
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        environment.getPlatformService().bindService(PreferStorageService.class, preferStorageService);
        /// AbnormalSdCardBroadcastController for abnormal sd card notify and file resave to internal storage.
        StorageService storageService = environment.getPlatformService().getService(StorageService.class);
        AbnormalSdCardBroadcastController.attachPlugin();
        // The notify callback and the write callback both capture environment and the
        // storageService fetched above.
        AbnormalSdCardBroadcastController.setNotifyCallback(() -> {
            Log.debug(TAG, "onAbnormalSdCardNotify");
            handleSdCardError(environment.getUiService(), storageService);
        });
        Storage.setFileWriteCallback(new Storage.StorageWriteFileCallback() {
            @Override
            public void onResaveToInternalSuccess() {
                Log.debug(TAG, "file resave to internal");
                TipsPlatformService tipsService = environment.getPlatformService()
                        .getService(TipsPlatformService.class);
                if (tipsService != null) {
                    // The toast is shown for 3000 ms, and it is skipped when no tips service is
                    // bound.
                    tipsService.showToast(environment.getContext()
                            .getString(R.string.sd_notice_save_internal_storage), 3000);
                }
            }

            @Override
            public void onWriteFileToExternalFail() {
                Log.debug(TAG, "file write to external fail");
                handleSdCardError(environment.getUiService(), storageService);
            }
        });
        /// If the abnormal sdcard is inserted again, pop up the storage location query dialog box.
        if (checkSdCardErrorInfo()) {
            handleSdCardError(environment.getUiService(), storageService);
        }
    }

    @Override
    public void detach(boolean clean) {
        super.detach(clean);
        /// AbnormalSdCardBroadcastController for abnormal sd card notify
        AbnormalSdCardBroadcastController.setNotifyCallback(null);
        Storage.setFileWriteCallback(null);
        AbnormalSdCardBroadcastController.detachPlugin();
    }
}
