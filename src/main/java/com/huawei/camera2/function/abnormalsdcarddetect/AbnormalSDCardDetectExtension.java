/*
 * A camera function plugin that reacts to an SD card flagged as abnormal. Attaching to a mode
 * registers it on the event bus, with AbnormalSdCardBroadcastController and with Storage for write
 * failures, and it checks whether the card id saved in preferences matches the current card. Each
 * of these triggers reaches handleSDCardError. When the preferred storage is on the SD card, that
 * shows a non-cancelable dialog once until the next pause, and confirming it calls every
 * registered PreferStorageChangedCallback. The plugin also publishes PreferStorageService so other
 * code can register those callbacks, and it shows a toast when a file is re-saved internally.
 */
package com.huawei.camera2.function.abnormalsdcarddetect;

import android.app.Activity;
import android.app.AlertDialog;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.internal.TipConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.PreferStorageService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.storageservice.Storage;
import com.huawei.camera2.ui.element.DialogRotate;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.DialogUtil;
import com.huawei.camera2.utils.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import android.content.Context;

/**
 * handle and care the unsupported sd card.
 */
public class AbnormalSDCardDetectExtension extends FunctionBase {
    private static final String TAG = "OSGI_NCAM_" + AbnormalSDCardDetectExtension.class.getSimpleName();
    private TipsPlatformService tipService;
    private StorageService storageService;
    private AlertDialog confirmDialog;
    private DialogRotate mDialogRotate;
    /**
     * Filled only through preferStorageService; adding the same callback twice stores it twice,
     * and removal drops one occurrence.
     */
    private List<PreferStorageService.PreferStorageChangedCallback> preferStorageChangedCallbacks = new ArrayList<PreferStorageService.PreferStorageChangedCallback>();
    private ActivityLifeCycleService activityLifeCycleService;
    /**
     * Only onPause does work; it lets the confirm dialog appear again later.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleListener = new ActivityLifeCycleService.LifeCycleCallback() {

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {
            AbnormalSdCardUtil.setStorageChangeConfirmDialogShownState(false);
        }

        @Override
        public void onDestroy() {

        }
    };
    private AbnormalSdCardBroadcastController.AbnormalSdCardNotifyCallback abnormalSDCardNotifyCallback;
    /**
     * Bound to the platform in init and unbound in destroy, and it only edits
     * preferStorageChangedCallbacks.
     */
    private PreferStorageService preferStorageService = new PreferStorageService() {
        @Override
        public void addCallback(PreferStorageService.PreferStorageChangedCallback callback) {
            preferStorageChangedCallbacks.add(callback);
        }

        @Override
        public void removeCallback(PreferStorageService.PreferStorageChangedCallback callback) {
            preferStorageChangedCallbacks.remove(callback);
        }
    };

    private Storage.StorageWriteFileCallback storageWriteFileCallback;

    /** constructor.
     * @param context the bundle context
     * @param functionConfiguration the configuration
     */
    public AbnormalSDCardDetectExtension(Context context, FunctionConfiguration functionConfiguration) {
        super(context, functionConfiguration);
    }

    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        tipConfiguration = initTipConfiguration();
        // Without a platform service, storageService stays null, yet isSDCardStoragePrefer relies
        // on it whenever an SD card error is handled.
        if (platformService != null) {
            tipService = platformService.getService(TipsPlatformService.class);
            storageService = platformService.getService(StorageService.class);
            platformService.bindService(PreferStorageService.class, preferStorageService);

            activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
            if (activityLifeCycleService != null) {
                activityLifeCycleService.addCallback(lifeCycleListener);
            } else {
                Log.e(TAG, "get activityLifeCycleService fail");
            }
        } else {
            Log.e(TAG, "get platformService fail");
        }
        // Created here and registered statically in attach, so init must run before attach or null
        // callbacks are registered.
        storageWriteFileCallback = new WriteFileCallback();
        abnormalSDCardNotifyCallback = new AbnormalSDCardNotifyCallback();
    }

    @Override
    public void destroy() {
        super.destroy();
        if (platformService != null) {
            platformService.unbindService(PreferStorageService.class);
        }
        if (activityLifeCycleService != null) {
            activityLifeCycleService.removeCallback(lifeCycleListener);
        }
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        mDialogRotate = new DialogRotate();
        // Registration lets onOrientationChanged receive orientation events while attached.
        bus.register(this);
        AbnormalSdCardBroadcastController.attachPlugin();
        AbnormalSdCardBroadcastController.setNotifyCallback(abnormalSDCardNotifyCallback);
        // Storage holds a single write callback, which detach sets back to null.
        Storage.setFileWriteCallback(storageWriteFileCallback);
        // Handles a flag that was stored before this attach, so the check happens once per attach.
        if (checkSDCardErrorInfo()) {
            handleSDCardError();
        }
    }

    @Override
    public void detach() {
        super.detach();
        if (mDialogRotate != null) {
            mDialogRotate.setDialog(null);
            mDialogRotate = null;
        }
        bus.unregister(this);
        // Callbacks are cleared before the controller is detached, so no notification reaches this
        // detached instance.
        AbnormalSdCardBroadcastController.setNotifyCallback(null);
        Storage.setFileWriteCallback(null);
        AbnormalSdCardBroadcastController.detachPlugin();
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        TipConfigurationBuilder builder = getBaseTipConfigurationBuilder().name("AbnormalSDCardDetectExtesion")
                .tipShowType("tip_show_always");
        TipConfiguration tipToast = builder.tipToast();
        return tipToast;
    }

    private void handleSDCardError() {
        // Once the dialog has been shown, further errors are ignored until onPause clears the
        // flag.
        if (AbnormalSdCardUtil.getStorageChangeConfirmDialogShownState()) {
            return;
        }

        if (!isSDCardStoragePrefer()) {
            return;
        }
        // show confirm dialog
        showStorageChangeConfirmDialog();
    }

    /**
     * The stored id is cleared in every case, so a flag is used once: stored "A" and current "A"
     * give true on the first call and false afterwards.
     */
    private boolean checkSDCardErrorInfo() {
        boolean isSDCardAbnormal = false;
        String abnormalCidInPref = AbnormalSdCardUtil.readAbnormalSdCardCid();
        Log.d(TAG, "abnormal sdcard cid in pref=" + abnormalCidInPref);
        // A null or empty stored id means no flagged card.
        if (abnormalCidInPref != null && abnormalCidInPref.length() != 0) {
            String currentCid = AbnormalSdCardUtil.getCid();
            Log.d(TAG, " cid in current sdcard=" + currentCid);
            if (abnormalCidInPref.equals(currentCid)) {
                isSDCardAbnormal = true;
            }
        }
        AbnormalSdCardUtil.writeAbnormalSdCardCid("");
        return isSDCardAbnormal;
    }

    private boolean isSDCardStoragePrefer() {
        String preferStoragePath = storageService.getCameraPreferStoragePath();
        Set<String> sdcardStoragePathSet = storageService.getCameraSdcardStoragePathSet();
        Log.d(TAG, "preferStoragePath = " + preferStoragePath + " sdcardStoragePathSet = " + sdcardStoragePathSet);
        // A null path, or a null or empty set of SD card paths, counts as not preferring the SD
        // card.
        if (preferStoragePath == null || sdcardStoragePathSet == null || sdcardStoragePathSet.size() == 0) {
            return false;
        }

        boolean bSDCardPrefer = sdcardStoragePathSet.contains(preferStoragePath);
        Log.d(TAG, "prefer storage is sd card :" + bSDCardPrefer);
        return bSDCardPrefer;
    }

    private void changePreferStorageToInternal() {
        // Each registered callback receives false; with none registered, confirming the dialog
        // changes nothing.
        for (PreferStorageService.PreferStorageChangedCallback callback : preferStorageChangedCallbacks) {
            callback.onPreferStorageChanged(false);
        }
    }

    /**
     * show abnormal info toast.
     *
     * @param stringId hint string id
     */
    public void showAbnormalInfoToast(final int stringId) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread, so context must be an Activity; the tip is shown only
                // when both its configuration and the tip service exist, with 2000 as the duration
                // argument.
                if (tipConfiguration != null && tipService != null) {
                    tipService.show(tipConfiguration, context.getResources().getString(stringId), 2000);
                }
            }
        });
    }

    /**
     * Only the positive button has an action, which switches listeners away from the SD card; the
     * negative action is null.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private void showStorageChangeConfirmDialog() {
        final Runnable positiveRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "positiveRunnable");
                changePreferStorageToInternal();
            }
        };
        Log.d(TAG, "showStorageChangeConfirmDialog");
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog is created only when none exists or the previous one is gone, so
                // repeated errors do not stack dialogs.
                if (confirmDialog == null || !confirmDialog.isShowing()) {
                    confirmDialog = DialogUtil.initDialogNotCancelable(context, 0, 0,
                            R.string.sd_notice_change_storage_position, positiveRunnable, null, null, null);
                    if (mDialogRotate != null) {
                        mDialogRotate.setDialog(confirmDialog);
                        // Gives the new dialog the current screen orientation straight away, so it
                        // matches before the next orientation event.
                        mDialogRotate.setOrientation(mDialogRotate.getScreenOrientation(), true);
                    }
                }
                // The shown flag is set even when an already visible dialog is reused.
                AbnormalSdCardUtil.setStorageChangeConfirmDialogShownState(true);
            }
        });
    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        // Ignored when rotation is not supported or the event carries -1.
        if (!CustomConfigurationUtil.isSupportRotation()) {
            return;
        }
        if (event == null || event.getOrientationChanged() == -1) {
            return;
        }

        if (mDialogRotate != null) {
            mDialogRotate.setOrientation(event.getOrientationChanged(), true);
        }
    }

    public class AbnormalSDCardNotifyCallback implements AbnormalSdCardBroadcastController.AbnormalSdCardNotifyCallback {
        @Override
        public void onAbnormalSdCardNotify() {
            // Broadcast notifications go through the same check as write failures.
            handleSDCardError();
        }
    }

    private class WriteFileCallback implements Storage.StorageWriteFileCallback {

        @Override
        public void onWriteFileToExternalFail() {
            Log.d(TAG, "file write to external fail");
            // A failed external write may show the confirm dialog under the same conditions as a
            // broadcast.
            handleSDCardError();
        }

        @Override
        public void onResaveToInternalSuccess() {
            Log.d(TAG, "file resave  to internal");
            // After a file is re-saved to internal storage, only a toast is shown, not the dialog.
            showAbnormalInfoToast(R.string.sd_notice_save_internal_storage);
        }
    }
}
