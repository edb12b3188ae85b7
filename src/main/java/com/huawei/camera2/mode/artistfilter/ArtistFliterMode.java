/*
 * A single-capture photo mode for style transfer. init sets its attributes and looks up the
 * lifecycle and artist-filter services, and active attaches callbacks to both services. active
 * also builds a network-permission dialog unless the user has already accepted it once, in which
 * case a persisted "1" suppresses it. Denying normally dismisses the dialog and leaves the mode.
 * If ArtistFilterService has reported a style switch that has not stopped yet, leaving is deferred
 * until the stop callback posts it to the main looper. The switch flag and the pending-deny flag
 * are only touched while holding the lock on mSwitchStyleCondition.
 */
package com.huawei.camera2.mode.artistfilter;

import com.huawei.camera.R;
import android.app.Dialog;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.ArtistFilterService;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.ui.element.DialogRotate;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.DialogUtil;
import com.huawei.camera2.utils.FyuseSdkUtils;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

/**
 * ArtistFliterMode mode.
 */
public class ArtistFliterMode extends AbstractPhotoMode {

    /**
     * TAG.
     */
    protected static final String TAG = ArtistFliterMode.class.getSimpleName();

    private boolean isSecureCamera = false;

    private Dialog mNetworkDialog;

    private DialogRotate mNetworkDialogRotate;

    private ActivityLifeCycleService mActivityLifeCycleService;

    private ArtistFilterService mArtistFilterService;

    /**
     * True between onSwitchStyleStart and onSwitchStyleStop; the negative button reads it to
     * decide whether it may leave at once.
     */
    private boolean mSwitchStyleState = false;

    /**
     * Set by a deny that arrived during a style switch; cleared when the stop callback consumes it
     * or when the mode is deactivated.
     */
    private boolean mBlockState = false;

    /**
     * Serves as the lock for both flags above; it is closed while a deny waits and opened when the
     * switch stops.
     */
    private ConditionVariable mSwitchStyleCondition = new ConditionVariable();

    /**
     * Create a new instance of mode.
     * <br>
     * <b>Note: Keep all work heavy in the {@code init()} method </b>
     *
     * @param bundleContext the bundle context
     */
    public ArtistFliterMode(Context bundleContext) {
        super(bundleContext);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment, PluginManagerController pluginManager) {
        super.init(cameraEnvironment, pluginManager);
        // Pairs this mode with the package's own preview flow and the shared capture flow.
        mode = new ArtistFliterModeImpl(context, cameraService, startPreviewInterface);
        // A fixed string rather than the class name, so renaming the class does not change the
        // registered mode name.
        attributes.modeName = "com.huawei.camera2.mode.artistfliter.ArtistFliterMode";
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 3;
        attributes.modeTitle = pluginContext.getString(R.string.camera_mode_style);
        attributes.shutterButtonPreviewDescription = pluginContext.getString(R.string.tb_shutter_btn_announcement);
        attributes.modeIcon = pluginContext.getDrawable(R.drawable.ic_artist_filter);
        attributes.modeDesc = pluginContext.getString(R.string.mode_artist_filter_desc);
        attributes.backToModeName = getBackToModeName();
        attributes.frontRank = AppUtil.getInteger(R.integer.mode_artistfilter_front_rank);
        attributes.backRank = AppUtil.getInteger(R.integer.mode_artistfilter_back_rank);
        attributes.modeTitleId = R.string.camera_mode_style;

        isSecureCamera = cameraEnvironment.get(Bundle.class).getBoolean("is-secure-camera", false);

        mActivityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
        // Either service may be absent, which is why active and deactive null-check both before
        // adding or removing callbacks.
        mArtistFilterService = platformService.getService(ArtistFilterService.class);
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface environment) {
        return Arrays.asList(
                FeatureId.SETTING_ENTRY,
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.FLASH,
                FeatureId.FLASH_FRONT_SOFT,
                FeatureId.FLASH_FRONT_SOFT_LEVEL,
                FeatureId.FRONT_LCD,
                FeatureId.OIS,
                FeatureId.VOLUME_KEY,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE,
                FeatureId.LOCATION,
                FeatureId.MUTE,
                FeatureId.TOUCH_CAPTURE,
                FeatureId.PHOTO_RESOLUTION,
                FeatureId.RAW,
                FeatureId.ZOOM,
                FeatureId.MIRROR,
                FeatureId.RAPID_CAPTURE);
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface environment) {
        // Customize conflict
        Map<FeatureId, ConflictParamInterface> conflicts = new HashMap<>();
        // RAW is always disabled in this mode.
        conflicts.put(FeatureId.RAW, new ConflictParam().disable(R.string.disabled_by_current_mode));
        if (!environment.isFrontCamera()) {
            conflicts.put(FeatureId.MIRROR, new ConflictParam().disable(R.string.disabled_by_back_camera));
        } else {
            // On the front camera, mirror is limited to the single value "on" and then disabled,
            // so it stays fixed on; on the back camera it is simply disabled.
            conflicts.put(FeatureId.MIRROR, new ConflictParam()
                    .setLimitedValueSet(new ValueSet().setValues(Collections.singletonList("on"))).disable());
        }
        return conflicts;
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        configuration.add(attributes);
        return configuration;
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics cameraCharacteristics) {
        // The characteristics argument is not consulted; availability depends only on two
        // device-wide checks.
        return FyuseSdkUtils.isStyleTransferSupported() && !CustomConfigurationUtil.isDMSupported();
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

        String persistNetworkState = PreferencesUtil.readString(
                "persist_forever", "artist_network_permission", "");
        // The empty default means a first run, or any value other than "1", builds the dialog
        // again on each activation.
        if (!"1".equals(persistNetworkState)) {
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
        // Cleared under the same lock so a stop callback already in flight finds no pending deny
        // and returns without leaving the mode.
        synchronized (mSwitchStyleCondition) {
            mBlockState = false;
        }

        super.deactive();
    }

    private void showNetworkDialog() {
        // Guards against building a second dialog while one is held; dismissNetworkDialog nulls
        // the holder so the next activation rebuilds it.
        if (mNetworkDialogRotate == null) {
            mNetworkDialogRotate = new DialogRotate();
            Runnable positiveRunnable = new Runnable() {
                @Override
                public void run() {
                    // Persisting "1" makes every later active skip the dialog.
                    PreferencesUtil.writeString("persist_forever", "artist_network_permission", "1");
                    dismissNetworkDialog();
                }
            };

            Runnable negativeRunnable = new Runnable() {
                @Override
                public void run() {
                    // Leave the mode only after a running style switch has stopped
                    synchronized (mSwitchStyleCondition) {
                        // Returning here keeps the dialog up; onSwitchStyleStop later dismisses it
                        // and leaves. Example: deny during a switch sets mBlockState, then the
                        // stop clears it and posts the exit.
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

            mNetworkDialog = DialogUtil.initDialog(context,
                    R.string.style_disconnect_dialog_title,
                    R.string.style_disconnect_dialog_content,
                    0, R.string.done,
                    positiveRunnable, negativeRunnable,
                    null, null, 0);
            // Not cancelable, so the dialog can only be closed through its buttons or
            // dismissNetworkDialog.
            mNetworkDialog.setCancelable(false);
            mNetworkDialogRotate.setDialog(mNetworkDialog);
            mNetworkDialogRotate.setOrientation(mNetworkDialogRotate.getScreenOrientation(), true);
        }
    }

    private void dismissNetworkDialog() {
        // The dialog reference is dropped only when the dialog was showing; the rotate holder is
        // released in either case.
        if (mNetworkDialog != null && mNetworkDialog.isShowing()) {
            mNetworkDialog.dismiss();
            mNetworkDialog = null;
        }
        if (mNetworkDialogRotate != null) {
            mNetworkDialogRotate.setDialog(null);
            mNetworkDialogRotate = null;
        }
    }

    private ActivityLifeCycleService.LifeCycleCallback mLifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {
            // Pausing dismisses the dialog and drops the holder, so unless the user has accepted,
            // the next activation builds a fresh one.
            dismissNetworkDialog();
        }

        @Override
        public void onDestroy() {

        }
    };

    private ArtistFilterService.SwitchStyleCallback mSwitchStyleCallback = new ArtistFilterService.SwitchStyleCallback() {
        @Override
        public void onSwitchStyleStart() {
            // Read by the negative button to decide whether it must defer leaving until the switch
            // ends.
            synchronized (mSwitchStyleCondition) {
                mSwitchStyleState = true;
            }
        }

        @Override
        public void onSwitchStyleStop() {
            synchronized (mSwitchStyleCondition) {
                mSwitchStyleState = false;
                // Leaves the mode only when a deny has flagged itself, so a plain stop changes
                // nothing.
                if (!mBlockState) {
                    // With no deny waiting, the stop only clears the switch flag.
                    return;
                }
                mBlockState = false;
                mSwitchStyleCondition.open();
            }
            // Dismissing and leaving are posted to the main looper, so they run on the UI thread
            // whatever thread delivered the stop.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismissNetworkDialog();
                    onBackPressed();
                }
            });
        }
    };
}
