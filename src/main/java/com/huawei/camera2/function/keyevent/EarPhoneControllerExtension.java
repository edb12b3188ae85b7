/*
 * Shows a hint toast when a wired headset is plugged in or a Bluetooth A2DP device connects. It
 * also turns Bluetooth media button clicks into volume key events on the bus. Receivers are
 * registered on attach and unregistered on destroy, and isRegistered prevents registering them
 * twice. Whether the hint was shown is stored in a persistent preference and mirrored in
 * isHeadSetPlugOrBlueToothHintShown. The activity's onDestroy callback resets that preference to
 * "false", so the hint can appear again after the activity is recreated. The toast appears only
 * once init has set tipConfiguration and tipService.
 */
package com.huawei.camera2.function.keyevent;

import shared.util.log.helper.LogHelper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.util.BalProductUtil;

public class EarPhoneControllerExtension extends FunctionBase {
    private static final String ACTION_BLUETOOTH_MEDIA_BUTTON = "android.intent.action.BLUETOOTH_BUTTON_COMMAND";
    private static final int PLUG_IN = 1;
    private static final int PULL_OUT = 0;
    private static final String TAG = LogHelper.appendClassName(EarPhoneControllerExtension.class, LogHelper.newBuilder("OSGI_NCAM_"));
    private ActivityLifeCycleService activityLifeCycleService = null;
    private IntentFilter blueToothConnectionStateFilter = new IntentFilter("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
    private IntentFilter blueToothMediaButtonFilter = new IntentFilter("android.intent.action.BLUETOOTH_BUTTON_COMMAND");
    private PlatformService currentPlatformService;
    /**
     * Reacts only to plug-in, which is state 1. An unplug, or a missing state extra that defaults
     * to 0, is ignored.
     */
    private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            Log.debug(EarPhoneControllerExtension.TAG, "onReceive intent=" + intent);
            int state = 0;
            SafeIntent safeIntent = new SafeIntent(intent);
            if (safeIntent.hasExtra("state")) {
                state = safeIntent.getIntExtra("state", 0);
            }
            if (state == 1) {
                EarPhoneControllerExtension.this.onHeadSetPlugIn();
            }
        }
    };
    private IntentFilter headsetPlugFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
    /**
     * onDestroy clears the persisted hint flag. onWindowFocusChanged records focus so that
     * Bluetooth button clicks are ignored while the window is unfocused.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleListener = new ActivityLifeCycleService.LifeCycleCallback() {
        public void onDestroy() {
            EarPhoneControllerExtension.this.writeHeadsetPluginHintKey("false");
        }

        public void onPause() {
        }

        public void onResume() {
        }

        public void onWindowFocusChanged(boolean hasFocus) {
            LogHelper.logDebugBool("EarPhoneControllerExtension window hasFocus=", hasFocus, EarPhoneControllerExtension.TAG);
            EarPhoneControllerExtension.this.isWindowFocused = hasFocus;
        }
    };
    private boolean isHeadSetPlugOrBlueToothHintShown = false;
    private boolean isRegistered = false;
    private boolean isWindowFocused = true;
    /**
     * One button click posts a pair of events, code 0 and then code 1. This happens only when no
     * ALL barrier is set and the window has focus.
     */
    private BroadcastReceiver blueToothMediaButtonReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.debug(EarPhoneControllerExtension.TAG, "blueToothMediaButtonReceiver receive bluetooth button click");
            if (!EarPhoneControllerExtension.this.platformService.getService(UserActionService.class).hasBarrier(UserActionBarrier.Type.ALL)) {
                if (EarPhoneControllerExtension.this.isWindowFocused) {
                    LogHelper.postVolumeKeyEvent(0, "bluetooth", EarPhoneControllerExtension.this.bus);
                    LogHelper.postVolumeKeyEvent(1, "bluetooth", EarPhoneControllerExtension.this.bus);
                }
            }
        }
    };
    private BroadcastReceiver mBlueToothConnectionStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Integer.MIN_VALUE is the default, so a missing extra never matches. State 2 is the
            // connected profile state; connecting, disconnecting and disconnected are all ignored.
            int state = new SafeIntent(intent).getIntExtra("android.bluetooth.profile.extra.STATE", Integer.MIN_VALUE);
            LogHelper.logDebugInt("mBlueToothConnectionStateReceiver state changed :", state, EarPhoneControllerExtension.TAG);
            if (state == 2) {
                EarPhoneControllerExtension.this.onHeadSetPlugIn();
            }
        }
    };
    private TipsPlatformService tipService;

    public EarPhoneControllerExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    private void initialize() {
        Log.debug(TAG, "Initialize");
        // Reloads the flag from preferences on each attach. It then shows the hint immediately if
        // a bonded device already has A2DP on, because that device is already connected.
        this.isHeadSetPlugOrBlueToothHintShown = readHeadsetPluginHintKey();
        if (AppUtil.isBlueToothBonded() && AppUtil.isBluetoothA2dpOn()) {
            onHeadSetPlugIn();
        }
    }

    private void onHeadSetPlugIn() {
        String tag = TAG;
        LogHelper.logDebugBuilderBool(LogHelper.newBuilder("onHeadSetPlugIn isHeadSetPlugOrBlueToothHintShown="), this.isHeadSetPlugOrBlueToothHintShown, tag);
        // Sets the in-memory flag and the preference together. Later plug-ins in the same session,
        // and later attaches, then both skip the toast.
        if (!this.isHeadSetPlugOrBlueToothHintShown) {
            showOnScreenToast(R.string.headset_snap_shot_hint_Toast);
            this.isHeadSetPlugOrBlueToothHintShown = true;
            writeHeadsetPluginHintKey("true");
        }
    }

    private boolean readHeadsetPluginHintKey() {
        // A missing preference reads as "false". Per Boolean.valueOf, any stored text other than
        // "true" (ignoring case) also reads as false.
        return Boolean.valueOf(PreferencesUtil.readString("persist_forever", "headset_plugin_hint", "false")).booleanValue();
    }

    private void registerReceivers() {
        Log.debug(TAG, "Register receivers");
        ActivityUtil.registerReceiver(this.context, this.headsetPlugReceiver, this.headsetPlugFilter);
        // Both Bluetooth receivers accept broadcasts only from senders holding the private
        // permission. The headset plug receiver is registered without a permission.
        ActivityUtil.registerReceiver(this.context, this.blueToothMediaButtonReceiver, this.blueToothMediaButtonFilter, "com.huawei.camera.permission.PRIVATE", null);
        ActivityUtil.registerReceiver(this.context, this.mBlueToothConnectionStateReceiver, this.blueToothConnectionStateFilter, "com.huawei.camera.permission.PRIVATE", null);
    }

    private void unRegisterReceivers() {
        Log.debug(TAG, "Unregister receivers");
        // All three calls share one try block. If an earlier call throws IllegalArgumentException,
        // the receivers after it stay registered, although isRegistered is still cleared.
        try {
            ActivityUtil.unregisterReceiver(this.context, this.headsetPlugReceiver);
            ActivityUtil.unregisterReceiver(this.context, this.blueToothMediaButtonReceiver);
            ActivityUtil.unregisterReceiver(this.context, this.mBlueToothConnectionStateReceiver);
        } catch (IllegalArgumentException e) {
            LogHelper.logExceptionAsError(e, LogHelper.newBuilder("unregisterReceiver fail,exception is :"), TAG);
        }
    }

    private void writeHeadsetPluginHintKey(String value) {
        PreferencesUtil.writeString("persist_forever", "headset_plugin_hint", value);
    }

    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        // Guards against registering the receivers again on repeated attaches. destroy resets the
        // flag.
        if (!this.isRegistered) {
            registerReceivers();
            this.isRegistered = true;
        }
        initialize();
    }

    public void destroy() {
        unRegisterReceivers();
        this.isRegistered = false;
        // The lifecycle callback is removed only if init obtained the service.
        if (this.activityLifeCycleService != null) {
            this.activityLifeCycleService.removeCallback(this.lifeCycleListener);
        }
        super.destroy();
    }

    public void detach() {
        super.detach();
    }

    public void init(@NonNull CameraEnvironment env) {
        super.init(env);
        this.tipConfiguration = initTipConfiguration();
        this.currentPlatformService = env.get(PlatformService.class);
        this.activityLifeCycleService = this.currentPlatformService.getService(ActivityLifeCycleService.class);
        if (this.activityLifeCycleService != null) {
            this.activityLifeCycleService.addCallback(this.lifeCycleListener);
        }
        this.tipService = this.currentPlatformService.getService(TipsPlatformService.class);
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        return getBaseTipConfigurationBuilder().name("EarPhoneControllerExtesion").tipShowType("tip_show_always").tipToast();
    }

    public void showOnScreenToast(final int resourceId) {
        // An Activity is needed to reach the UI thread. With any other context the toast is
        // skipped silently, yet onHeadSetPlugIn still records the hint as shown.
        if (!(this.context instanceof Activity)) {
            return;
        }
        // When isBalSecondDisplay returns true, no toast is posted at all.
        if (!BalProductUtil.isBalSecondDisplay()) {
            ((Activity) this.context).runOnUiThread(new Runnable() {
                public void run() {
                    // tipConfiguration and tipService stay null until init runs; while either is
                    // null, the runnable does nothing.
                    if (EarPhoneControllerExtension.this.tipConfiguration != null && EarPhoneControllerExtension.this.tipService != null) {
                        EarPhoneControllerExtension.this.tipService.show(EarPhoneControllerExtension.this.tipConfiguration, EarPhoneControllerExtension.this.context.getResources().getString(resourceId), 3000);
                    }
                }
            });
        }
    }
}
