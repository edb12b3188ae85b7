/*
 * Runs a single-capture photo mode that, each time it becomes active, shows an allow/deny network
 * dialog unless consent was stored earlier, and leaves the mode when the user denies. init fetches
 * the life-cycle and artist filter services, so it must run before active, which registers
 * callbacks with them; deactive removes both callbacks. The style-switch callbacks and the
 * dialog's deny handler share two flags guarded by the ConditionVariable's monitor. A deny that
 * comes while a style switch is running is deferred, and the switch-stop callback then dismisses
 * the dialog and leaves the mode on the main thread. Pausing the activity dismisses the dialog.
 */
package com.huawei.camera2.mode.artistfliter;

import android.app.Dialog;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.ArtistFilterService;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.ui.element.DialogRotate;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.DialogUtil;
import com.huawei.camera2.utils.FyuseSdkUtils;
import com.huawei.camera2.utils.PreferencesUtil;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 *  ArtistFliterMode
 */
public class ArtistFliterMode extends AbstractPhotoMode {
    protected static final String TAG = ArtistFliterMode.class.getSimpleName();

    private ActivityLifeCycleService mActivityLifeCycleService;
    private ArtistFilterService mArtistFilterService;

    private boolean isSecureCamera = false;
    /**
     * True between the service's switch-start and switch-stop callbacks; the deny handler reads it
     * to decide whether to defer leaving.
     */
    private boolean mSwitchStyleState = false;
    /**
     * Set only by the deny handler when it defers leaving, so switch-stop leaves the mode only
     * after a deny.
     */
    private boolean mBlockState = false;
    /**
     * mNetworkDialogRotate also serves as the showing guard: showNetworkDialog returns early while
     * it is non-null, and dismissNetworkDialog clears it.
     */
    private Dialog mNetworkDialog;
    private DialogRotate mNetworkDialogRotate;
    /**
     * Its monitor guards mSwitchStyleState and mBlockState; a deferred deny closes it and the
     * following switch-stop opens it again.
     */
    private ConditionVariable mSwitchStyleCondition = new ConditionVariable();

    /**
     * Only onPause acts: it hides the permission dialog, and a later active call shows it again if
     * consent is still not stored.
     */
    private ActivityLifeCycleService.LifeCycleCallback mLifeCycleCallback
            = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
            dismissNetworkDialog();
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
        }
    };

    /**
     * Brackets a style switch in the artist filter service: start marks the switch as running, and
     * stop clears that mark and leaves the mode only when a deny was deferred in between.
     */
    private ArtistFilterService.SwitchStyleCallback mSwitchStyleCallback = new ArtistFilterService
            .SwitchStyleCallback() {
        @Override
        public void onSwitchStyleStart() {
            synchronized (mSwitchStyleCondition) {
                mSwitchStyleState = true;
            }
        }

        @Override
        public void onSwitchStyleStop() {
            synchronized (mSwitchStyleCondition) {
                mSwitchStyleState = false;
                // Clearing the flag keeps a later stop callback from leaving the mode again.
                if (!mBlockState) {
                    return;
                }
                mBlockState = false;
                mSwitchStyleCondition.open();
            }
            // Dismissal and the back action run on the main thread and outside the lock, whichever
            // thread delivered the stop callback.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismissNetworkDialog();
                    onBackPressed();
                }
            });
        }
    };

    /**
     * Mode constructor
     * @param bundleContext bundleContext
     */
    public ArtistFliterMode(Context bundleContext) {
        super(bundleContext);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment, PluginManagerController pluginManagerController) {
        // The base init runs first, and the lines below then read inherited fields such as
        // context, pluginContext and platformService.
        super.init(cameraEnvironment, pluginManagerController);

        // The camera work is handed to ArtistFliterModeImpl, which pairs
        // ArtistFliterPreviewFlowImpl with the stock CaptureFlowImpl.
        mode = new ArtistFliterModeImpl(context, cameraService, startPreviewInterface);
        attributes.modeName = "com.huawei.camera2.mode.artistfliter.ArtistFliterMode";
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 3;
        attributes.modeTitle = pluginContext.getString(R.string.capture_mode_artistfilter);
        attributes.shutterButtonPreviewDescription = pluginContext.getString(R.string.click_to_capture);
        attributes.modeIcon = pluginContext.getDrawable(R.drawable.ic_camera_modes_artistfliter);
        attributes.modeDesc = pluginContext.getString(R.string.mode_desc_artfliter_photo);
        attributes.backToModeName = getBackToModeName();
        attributes.frontRank = AppUtil.getInteger(R.integer.front_artist_filter_rank);
        attributes.backRank = AppUtil.getInteger(R.integer.back_artist_filter_rank);
        attributes.modeTitleId = R.string.capture_mode_artistfilter;
        // The secure-camera flag defaults to false when the environment's Bundle lacks the key.
        Bundle bundle = cameraEnvironment.get(Bundle.class);
        isSecureCamera = bundle.getBoolean("is-secure-camera", false);
        // Either service may be missing; active and deactive check each one for null before adding
        // or removing callbacks.
        mActivityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
        mArtistFilterService = platformService.getService(ArtistFilterService.class);
    }

    /**
     * The features of the artist filter photo mode.
     */
    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface environment) {
        // The list is fixed and ignores the environment argument. Arrays.asList returns a
        // fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(FeatureId.SETTING_ENTRY, FeatureId.EXTERNAL_CONFLICT, FeatureId.FLASH,
                FeatureId.FLASH_FRONT_SOFT, FeatureId.FLASH_FRONT_SOFT_LEVEL, FeatureId.FRONT_LCD, FeatureId.OIS,
                FeatureId.VOLUME_KEY, FeatureId.ABNORMAL_SDCARD, FeatureId.PREFER_STORAGE, FeatureId.LOCATION,
                FeatureId.MUTE, FeatureId.TOUCH_CAPTURE, FeatureId.PHOTO_RESOLUTION, FeatureId.RAW, FeatureId.ZOOM,
                FeatureId.MIRROR, FeatureId.RAPID_CAPTURE);
    }

    @Override
    public void active() {
        super.active();
        if (mActivityLifeCycleService != null) {
            mActivityLifeCycleService.addCallback(mLifeCycleCallback);
        }
        if (mArtistFilterService != null) {
            mArtistFilterService.addCallback(mSwitchStyleCallback);
        }
        // The allow handler stores the string "1" under this key. A missing key or any other value
        // brings the dialog up on every activation.
        String agree = PreferencesUtil.readString("persist_forever", "artist_network_permission", "");
        if (!"1".equals(agree)) {
            showNetworkDialog();
        }
    }

    @Override
    public void deactive() {
        if (mActivityLifeCycleService != null) {
            mActivityLifeCycleService.removeCallback(mLifeCycleCallback);
        }
        if (mArtistFilterService != null) {
            mArtistFilterService.removeCallback(mSwitchStyleCallback);
        }
        // Drops a deny that was deferred during a style switch. The same callback object is added
        // again on the next active, so without this a later stop would leave the mode.
        synchronized (mSwitchStyleCondition) {
            mBlockState = false;
        }
        super.deactive();
    }

    private void showNetworkDialog() {
        if (mNetworkDialogRotate != null) {
            return;
        }
        mNetworkDialogRotate = new DialogRotate();
        Runnable positiveRunnable = new Runnable() {
            @Override
            public void run() {
                // Storing consent makes later activations skip the dialog; the dialog is then
                // dismissed.
                PreferencesUtil.writeString("persist_forever", "artist_network_permission", "1");
                dismissNetworkDialog();
            }
        };
        Runnable negativeRunnable = new Runnable() {
            @Override
            public void run() {
                // leave the mode only after a running style switch has stopped
                synchronized (mSwitchStyleCondition) {
                    // While a switch is running, the deny is only recorded. onSwitchStyleStop sees
                    // mBlockState and performs the same dismiss-and-back on the main thread.
                    if (mSwitchStyleState) {
                        mSwitchStyleCondition.close();
                        mBlockState = true;
                        return;
                    }
                }
                dismissNetworkDialog();
                onBackPressed();
            }
        };
        mNetworkDialog = DialogUtil.initDialog(context, R.string.network_dialog_btn_allow,
                R.string.network_dialog_btn_deny, 0, R.string.artist_mode_need_network_permission,
                positiveRunnable, negativeRunnable, null, null, 0);
        // With cancel disabled, the dialog closes only through allow, deny, or
        // dismissNetworkDialog.
        mNetworkDialog.setCancelable(false);
        mNetworkDialogRotate.setDialog(mNetworkDialog);
        mNetworkDialogRotate.setOrientation(mNetworkDialogRotate.getScreenOrientation(), true);
    }

    /**
     * Can be called when nothing is shown. The dialog is dismissed only while it is showing, and
     * the rotate wrapper is always released, so the next showNetworkDialog builds a fresh dialog.
     */
    private void dismissNetworkDialog() {
        if (mNetworkDialog != null && mNetworkDialog.isShowing()) {
            mNetworkDialog.dismiss();
            mNetworkDialog = null;
        }
        if (mNetworkDialogRotate != null) {
            mNetworkDialogRotate.setDialog(null);
            mNetworkDialogRotate = null;
        }
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        // Adds the attributes filled in init, such as the name, title, icon and ranks, to the base
        // configuration.
        configuration.add(attributes);
        return configuration;
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics cameraCharacteristics) {
        // The mode is offered only when style transfer is supported and DM is not; the camera
        // characteristics are not consulted.
        return FyuseSdkUtils.isStyleTransferSupported() && !CustomConfigurationUtil.isDMSupported();
    }
}
