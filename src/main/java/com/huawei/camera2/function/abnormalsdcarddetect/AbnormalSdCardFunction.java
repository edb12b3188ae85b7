/*
 * Warns about an abnormal sd card while the function is attached. attach binds a prefer-storage
 * service, marks the broadcast controller as attached with a callback built from this function,
 * and installs a storage write-file callback. It then compares the sd card id the controller saved
 * while no function was attached with the card now inserted, so a report made between sessions is
 * still acted on. A failed external write, onAbnormalSdCardNotify and a matching saved id all lead
 * to checkPreferStorage, which posts the dialog work to the main thread only when the preferred
 * storage is an sd card and the shown flag is not set. detach undoes the controller and storage
 * hooks.
 */
package com.huawei.camera2.function.abnormalsdcarddetect;

import android.app.AlertDialog;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.RunnableDispatcher;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera.controller.hm.UiActionRunnable;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.PreferStorageService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.Set;

import app.sdcard.SdCardCidReader;
import app.sdcard.SdCardRotateCallbacks;
import belmetra.ImmersionLogger;

/**
 * Function that warns the user when the preferred sd card storage becomes abnormal.
 */
public final class AbnormalSdCardFunction extends FunctionBase { // lint !e3978
    /**
     * The default int value
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Registered prefer storage callbacks
     */
    private ArrayList callbacks = new ArrayList(10);

    /**
     * Bound as the PreferStorageService in attach; it only records callbacks in the callbacks
     * list, and a callback added twice is stored twice, with remove taking out only the first
     * copy.
     */
    private PreferStorageService preferStorageService = new PreferStorageService() {
        @Override // lint !e1553
        public final void addCallback(PreferStorageService.PreferStorageChangedCallback callback) {
            callbacks.add(callback);
        }

        @Override // lint !e1553
        public final void removeCallback(PreferStorageService.PreferStorageChangedCallback cb) {
            callbacks.remove(cb);
        }
    };
    /**
     * Kept so a second call does not build another dialog while the last one is still showing.
     */
    private AlertDialog storageDialog;

    @Override
    public final FeatureId getFeatureId() {
        return FeatureId.ABNORMAL_SDCARD;
    }

    @Override // lint !e843
    public final void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        // The storage service fetched next is captured by the notify callback, the write-file
        // callback and the cid check, so all three test the same prefer path and sd card path set.
        environment.getPlatformService()
                .bindService(PreferStorageService.class, preferStorageService);
        final StorageService storageService = environment.getPlatformService()
                .getService(StorageService.class);

        // Once attached, the controller's handler calls the notify callback instead of saving the
        // sd card id to preferences.
        AbnormalSdCardBroadcastController.attachPlugin();
        AbnormalSdCardBroadcastController
                .setNotifyCallback(new SdCardRotateCallbacks(this, environment,
                        storageService));

        // A resave to internal storage shows a toast only if a tips service is available; a failed
        // external write runs the same prefer-storage check as an abnormal-card notice.
        com.huawei.camera2.storageservice.Storage.setFileWriteCallback(
                new com.huawei.camera2.storageservice.Storage.StorageWriteFileCallback() {
                    @Override // lint !e843
                    public final void onResaveToInternalSuccess() {
                        Log.debug("a", "file resave to internal");
                        FunctionEnvironmentInterface env = environment;
                        TipsPlatformService tipsService = env.getPlatformService().getService(TipsPlatformService.class);
                        if (tipsService != null) {
                            tipsService.showToast(env.getContext().getString(2131887685), 3000);
                        }
                    }

                    @Override // lint !e843
                    public final void onWriteFileToExternalFail() {
                        Log.debug("a", "file write to external fail");
                        checkPreferStorage(environment.getUiService(), storageService);
                    }
                }
        );

        // A missing or empty saved id leaves matchCid false, and so does a different or absent
        // card, so neither case shows a warning.
        boolean matchCid = false;
        String cidInPref = PreferencesUtil.readString(
                "persist_forever",
                "abnormal_sdcard_cid", "");
        ValueUtil.debugLog("abnormal sdcard cid in pref=", cidInPref, "a");
        if (cidInPref != null && cidInPref.length() != 0) {
            String cidInSdcard = SdCardCidReader.readSdCardCid();
            Log.debug("a", " cid in current sdcard=" + cidInSdcard);
            matchCid = cidInPref.equals(cidInSdcard);
        }
        // The saved id is cleared whether or not it matched, so one saved report can cause at most
        // one check on a later attach.
        PreferencesUtil.writeString("persist_forever",
                "abnormal_sdcard_cid", "");

        if (matchCid) {
            checkPreferStorage(environment.getUiService(), storageService);
        }
    }

    /**
     * Handles an abnormal sd card notification.
     */
    public static void onAbnormalSdCardNotify(AbnormalSdCardFunction function,
            FunctionEnvironmentInterface environment, StorageService storageService) {
        Log.debug("a", "onAbnormalSdCardNotify");
        function.checkPreferStorage(environment.getUiService(), storageService);
    }

    /**
     * Shows the abnormal sd card dialog if it is not already showing.
     */
    public static void showAbnormalSdCardDialog(AbnormalSdCardFunction function, Runnable runnable,
            UiServiceInterface uiService) {
        // A dialog is built and bound only when none exists or the last one is no longer showing;
        // either way the flag below is written and the card error is reported.
        if (function.storageDialog == null || !function.storageDialog.isShowing()) {
            com.huawei.camera2.commonui.DialogUtil.ResWrap resWrap =
                    new com.huawei.camera2.commonui.DialogUtil.ResWrap(0, 0, 0, 0,
                            2131887684);

            com.huawei.camera2.commonui.DialogUtil.DialogRunnableWrap runnableWrap =
                    new com.huawei.camera2.commonui.DialogUtil.DialogRunnableWrap(runnable, null,
                            null, null, null);

            function.storageDialog = com.huawei.camera2.commonui.DialogUtil.initDialogNotCancelable(
                    function.env.getContext(), resWrap, runnableWrap);
            Log.debug("a", "show dialog in storage");
            uiService.getDialogWrapper().bind(function.storageDialog, null);
        }
        // While this stored value reads "true", checkPreferStorage returns at once, so later
        // notices raise no further dialog.
        function.persist("persist_till_exit", "abnormal_sd_card_shown", "true");
        SdCardCidReader.notifySdCardError();
    }

    private void checkPreferStorage(UiServiceInterface uiService, StorageService storageService) {
        // A missing flag reads as "false", so the first check goes on to test the storage paths.
        if ("true".equals(read("persist_till_exit",
                "abnormal_sd_card_shown", "false"))) {
            return;
        }

        String preferStoragePath = storageService.getCameraPreferStoragePath();
        Set<String> sdcardStoragePathSet = storageService.getCameraSdcardStoragePathSet();
        boolean isPreferStorageSdcard = false;

        Log.debug("a", "preferStoragePath = " + preferStoragePath
                + " sdcardStoragePathSet = " + sdcardStoragePathSet);

        // If preferred storage is sdcard, show storage change confirm dialog
        if (preferStoragePath != null && sdcardStoragePathSet != null
                && sdcardStoragePathSet.size() != 0) {
            // The preferred path must exactly match one entry of the sd card path set; a null path
            // or a null or empty set leaves the flag false and ends the check with no dialog.
            isPreferStorageSdcard = sdcardStoragePathSet.contains(preferStoragePath);
            ImmersionLogger.logDebugWithFlag("prefer storage is sd card :", isPreferStorageSdcard, "a");
        }

        if (!isPreferStorageSdcard) {
            return;
        }

        showStorageChangeConfirmDialog(uiService);
    }

    /**
     * The dialog work is wrapped in dispatcher and UI-action runnables and posted to the main
     * thread, so this may be called from any thread.
     */
    private void showStorageChangeConfirmDialog(final UiServiceInterface uiService) {
        Log.debug("a", "showStorageChangeConfirmDialog");
        // Show the dialog on the main thread
        HandlerThreadUtil.runOnMainThread(new RunnableDispatcher(1, this, new UiActionRunnable(2, this, uiService), uiService));
    }

    @Override
    public final void detach(boolean layoutDetached) {
        super.detach(layoutDetached);
        // After the callbacks are cleared and the controller detached, abnormal broadcasts make
        // the controller save the card id for the next attach instead of notifying.
        AbnormalSdCardBroadcastController.setNotifyCallback(null);
        com.huawei.camera2.storageservice.Storage.setFileWriteCallback(null);
        AbnormalSdCardBroadcastController.detachPlugin();
    }
}
