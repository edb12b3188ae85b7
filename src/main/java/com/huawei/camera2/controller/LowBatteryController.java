/*
 * Tracks the battery level from ACTION_BATTERY_CHANGED broadcasts and publishes a low-battery flag
 * (at or below 15 percent) to callbacks registered through a LowBatteryService bound on the
 * platform. While video is recording, it also warns the user and then stops the recording as the
 * charge nears a configured level. The mode listener records the current mode and whether it is a
 * video capture mode, and attaches a capture callback that keeps isRecording current; the receiver
 * checks both flags before acting on the recording. The constructor binds the service and
 * onDestroy unbinds it, while onResume registers the receiver and onPause unregisters it. Until
 * the first broadcast arrives, getLowBatteryStatus queries BatteryManager directly.
 */
package com.huawei.camera2.controller;

import outlined.helper.log.util.LogHelper;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.TotalCaptureResult;
import android.os.BatteryManager;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface.CurrentModeChangedListener;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.LowBatteryService;
import com.huawei.camera2.api.platform.service.LowBatteryService.LowBatteryCallback;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Mode.CaptureFlow;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.modebase.Recorder;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.layeredtest.LayeredTestManager;
import com.huawei.layeredtest.commands.IntentCommand;
import com.huawei.secure.android.common.intent.SafeBundle;
import com.huawei.secure.android.common.intent.SafeIntent;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * controller for low battery related mechanisms.
 */
public class LowBatteryController {
    private static final String SHUT_DOWN_ACTION = "android.intent.action.ACTION_SHUTDOWN";
    private static final String TAG = "LowBatteryController";
    /**
     * Scale factor used by the receiver to turn the raw level/scale pair into a whole percentage.
     */
    private static final int ONEHUNDRED = 100;

    /**
     * 当电池电量低于等于15%时，该标记为true，当作为第一次获取电池信息时，该标记为true，否则为false
     */
    private boolean isBatteryLow = false;
    /**
     * Stays true until the receiver handles its first broadcast; while true, getLowBatteryStatus
     * asks BatteryManager instead of reading isBatteryLow.
     */
    private boolean isUnReceiveInfo = true;

    /**
     * A copy-on-write list lets plugins add or remove callbacks through the service while
     * notifyLowBatteryChanged is iterating.
     */
    private List<LowBatteryCallback> callbacks = new CopyOnWriteArrayList<>();
    private PlatformService platformService = null;
    /**
     * Countdown started by showExitDialog; it is cancelled when the dialog is answered, when
     * recording ends, or when recording is stopped.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set on each mode change when the mode type is VIDEO_CAPTURE; the receiver only handles
     * recording when this and isRecording are both true.
     */
    private boolean isRecordingMode = false;
    private boolean isRecording;
    private Mode currentMode;
    private UiServiceInterface uiService;
    private TipsPlatformService tipService;
    /**
     * Percentage taken from custom configuration at which recording is stopped; the warning dialog
     * appears two points above it.
     */
    private int lowBatteryLevel;
    /**
     * Countdown length in seconds; showExitDialog multiplies it by 1000 for CountDownTimer.
     */
    private static final int DIALOG_SHOWN_TIME = 10;
    private Context context;

    /**
     * Last dialog built by createDialog; isExitDialogShowing checks it so that a second warning is
     * not opened over a visible one.
     */
    private AlertDialog exitDialog;

    /**
     * Attached only to video capture modes, so isRecording only becomes true while such a mode is
     * actually capturing.
     */
    private CameraCaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType type) {
            Log.debug(TAG, "onCaptureProcessStarted.");
            isRecording = true;
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter result, TotalCaptureResult totalCaptureResult) {
            Log.debug(TAG, "onCaptureProcessCompleted");
            isRecording = false;
            // If recording ends by itself while the warning is up, the countdown is stopped first,
            // so its onFinish cannot later cancel the dialog.
            if (isExitDialogShowing()) {
                Log.debug(TAG, "Dismiss dialog on recording end.");
                if (null != countDownTimer) {
                    countDownTimer.cancel();
                }
                exitDialog.dismiss();
            }
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure captureFailure) {
            Log.debug(TAG, "onCaptureProcessFailed");
            isRecording = false;
        }

        @Override
        public void onCaptureProcessCanceled() {
            Log.debug(TAG, "onCaptureProcessCanceled.");
            isRecording = false;
        }

    };

    /**
     * Stops recording only when the current mode's capture flow is a Recorder, and does nothing
     * otherwise; callers post it to the UI thread.
     */
    private Runnable exitRunnable = () -> {
        if (currentMode == null) {
            Log.error(TAG, "Current mode is null.");
            return;
        }
        CaptureFlow captureFlow = currentMode.getCaptureFlow();
        if (captureFlow instanceof Recorder) {
            Log.debug(TAG, "Exit recording.");
            ((Recorder) captureFlow).stop();
        }
    };

    private BatteryInfoReceiver batteryInfoReceiver = new BatteryInfoReceiver();

    /**
     * On every mode change, this stores the new mode, recomputes isRecordingMode and resets
     * isRecording, because a freshly activated mode is not capturing yet.
     */
    private CurrentModeChangedListener currentModeChangedListener = new CurrentModeChangedListener() {

        @Override
        public void onCurrentModeChanged(@NonNull ModePluginWrap modePluginWrap) {
            if (modePluginWrap.getModePlugin() != null) {
                currentMode = modePluginWrap.getModePlugin().getMode();
                // A mode with no configuration counts as not a video mode.
                isRecordingMode = modePluginWrap.getModeConfiguration() != null
                        && ModeType.VIDEO_CAPTURE.equals(modePluginWrap.getModeConfiguration().getModeType());
                isRecording = false;
                LogHelper.logMessageBoolean(LogHelper.startMessage("On mode active, mode name: ").append(currentMode.getModeName()).append(" isRecordingMode: "), isRecordingMode, TAG);
                if (isRecordingMode) {
                    currentMode.getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
                }
            }
        }
    };

    /**
     * Service seen by plugins; getLowBatteryStatus returns 1 for low, 0 for not low, or -1 when
     * BatteryManager reports a capacity of zero or less before the first broadcast.
     */
    private LowBatteryService lowBatteryService = new LowBatteryService() {

        @Override
        public void addCallback(LowBatteryCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(LowBatteryCallback callback) {
            callbacks.remove(callback);
        }

        @Override
        public int getLowBatteryStatus() {
            int lowBatteryFlag;
            if (isUnReceiveInfo) {
                lowBatteryFlag = getBatteryInfoFromBatteryService();
            } else {
                lowBatteryFlag = isBatteryLow ? 1 : 0;
            }
            return lowBatteryFlag;
        }
    };

    /**
     * initial.
     * @param context                 context
     * @param platformService         plugin platformService
     * @param pluginManagerInterface  plugin manager.
     * @param uiServiceInterface         UiServiceInterface.
     */
    public LowBatteryController(@NonNull Context context, @NonNull PlatformService platformService, @NonNull PluginManagerInterface pluginManagerInterface,
            @NonNull UiServiceInterface uiServiceInterface) {
        this.context = context;
        this.platformService = platformService;
        this.uiService = uiServiceInterface;
        // May be null; handleLowBatteryOnRecording checks it before showing the toast.
        tipService = this.platformService.getService(TipsPlatformService.class);
        pluginManagerInterface.addCurrentModeChangedListener(currentModeChangedListener);
        platformService.bindService(LowBatteryService.class, lowBatteryService);
        // For example, a configured level of 5 shows the warning at 7 percent and stops recording
        // at 5 percent.
        lowBatteryLevel = CustomConfigurationUtilHelper.getLowBatteryLevel();
        LogHelper.logMessageInt(LogHelper.startMessage("Low battery level: "), lowBatteryLevel, TAG);
    }

    private void clearDisableFlashDialogHasShownFlag() {
        Log.debug(TAG, "clearDisableFlashDialogHasShownFlag");
        // Called on recovery to normal battery; it writes false to the stored
        // low-battery-dialog-shown preference.
        PreferencesUtil.setLowBatteryDialogHasShownFlag(this.context, false);
    }

    private void createDialog() {
        Builder builder = new Builder(context);
        // The first message states 10 seconds, matching DIALOG_SHOWN_TIME; onTick replaces it
        // every second.
        builder.setMessage(String.format(Locale.ENGLISH, context.getResources().getQuantityString(R.plurals.low_battery_exit_recording_tips, 10), 10));
        builder.setTitle(R.string.low_battery_exit_recording_title);

        builder.setPositiveButton(R.string.exit_recording_confirm, (d, w) -> {
            Log.debug(TAG, "Click positive button, exit recording.");
            exitRecording();
        });
        // Continuing only stops the countdown; the button closes the dialog without reaching the
        // cancel listener, so recording goes on.
        builder.setNegativeButton(R.string.exit_recording_cancel, (d, w) -> {
            Log.debug(TAG, "Click negative button, continue recording.");
            if (null != countDownTimer) {
                countDownTimer.cancel();
            }
        });
        // Cancelling, either by the user or by the countdown's onFinish calling cancel, is treated
        // as a choice to stop recording.
        builder.setOnCancelListener(d -> {
            Log.debug(TAG, "Cancel dialog, default exit recording.");
            exitRecording();
        });
        builder.setOnDismissListener(d -> Log.debug(TAG, "Dialog on dismissed."));
        // show() builds and displays the dialog, so this has to run on the UI thread;
        // showExitDialog is reached through runOnUiThread.
        exitDialog = builder.show();
    }

    private void exitRecording() {
        // Posts the stop to the UI thread and cancels the countdown so that onFinish cannot fire
        // afterwards.
        AppUtil.runOnUiThread(exitRunnable);
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
    }

    private int getBatteryInfoFromBatteryService() {
        BatteryManager bm = (BatteryManager) context.getApplicationContext().getSystemService(Context.BATTERY_SERVICE);
        // The capacity is a whole percentage; a value of zero or less makes this return -1 without
        // touching isBatteryLow.
        int battery = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        if (battery <= 0) {
            Log.error(TAG, "battery is an invalid parameter!");
            return -1;
        }
        LogHelper.logInt("get the remaining battery = ", battery, TAG);
        int lowBatteryFlag;
        // This uses the same 15 percent threshold as the receiver, so both paths agree: 15 gives 1
        // and 16 gives 0.
        int lowBatteryThreshold = 15;
        // 若电池电量小于等于15%，说明现在是低电量的状态，否则不低
        if (battery <= lowBatteryThreshold) {
            lowBatteryFlag = 1;
        } else {
            lowBatteryFlag = 0;
        }
        isBatteryLow = (lowBatteryFlag != 0);
        return lowBatteryFlag;
    }

    private void handleLowBatteryOnRecording(int batteryPercent) {
        // Exact equality means the warning only appears on a broadcast reporting exactly
        // lowBatteryLevel + 2; the showing check stops repeated broadcasts at that level from
        // stacking dialogs.
        if (batteryPercent == lowBatteryLevel + 2 && !isExitDialogShowing()) {
            // When battery is equal to lowBatteryLevel + 2, show dialog and count down 10 seconds.
            Log.debug(TAG, "Battery level is low, show exit dialog.");
            AppUtil.runOnUiThread(() -> showExitDialog());
        }
        // At exactly lowBatteryLevel, a 3000 ms toast is shown and recording is stopped, whether
        // or not the warning was answered.
        if (batteryPercent == lowBatteryLevel) {
            // When battery is equal to lowBatteryLevel, exit recording.
            Log.debug(TAG, "Battery reach to power off level, exit recording.");
            if (tipService != null) {
                tipService.showToast(AppUtil.getString(R.string.low_battery_exit_recording_toast),
                        3000);
            }
            AppUtil.runOnUiThread(exitRunnable);
        }
    }

    private void handleLowBatteryStatusChanged(boolean lowBatteryFlag) {
        // Both directions notify callbacks; only a return to normal resets the stored dialog flag.
        if (!lowBatteryFlag) {
            Log.debug(TAG, "It is recovered to normal battery!");
            clearDisableFlashDialogHasShownFlag();
        } else {
            Log.debug(TAG, "It is changed to low battery!");
        }
        notifyLowBatteryChanged(lowBatteryFlag);
    }

    private boolean isExitDialogShowing() {
        return exitDialog != null && exitDialog.isShowing();
    }

    private void notifyLowBatteryChanged(boolean lowBatteryFlag) {
        if (callbacks != null) {
            for (LowBatteryCallback callback : callbacks) {
                if (callback != null) {
                    callback.onLowBatteryChanged(lowBatteryFlag);
                }
            }
        }
    }

    private void registerBatteryInfoReceiver() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering here delivers the current
        // battery state right away and ends the isUnReceiveInfo phase.
        ActivityUtil.registerReceiver(context, batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * 显示自动退出视频录制的倒计时对话框
     */
    private void showExitDialog() {
        // createDialog assigns exitDialog before the timer starts, so onTick and onFinish act on
        // this dialog.
        createDialog();
        // The countdown runs for 10 seconds with a tick every second; when it finishes, the dialog
        // is cancelled and recording stops through the cancel listener.
        countDownTimer = new CountDownTimer(DIALOG_SHOWN_TIME * 1000, 1000) {

            /**
             *  When count down finish, auto exit.
             */
            @Override
            public void onFinish() {
                Log.debug(TAG, "Count down timer on finish.");
                if (exitDialog != null) {
                    exitDialog.cancel();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                Log.debug(TAG, "On tick, update dialog message.");
                if (exitDialog != null) {
                    // Adding 1 rounds the remaining time up: 9400 ms left shows 10, and 400 ms
                    // left shows 1, so the display counts from 10 down to 1 rather than ending at
                    // 0.
                    int time = (int) (millisUntilFinished / 1000 + 1);
                    exitDialog.setMessage(String.format(Locale.ENGLISH, context.getResources()
                            .getQuantityString(R.plurals.low_battery_exit_recording_tips, time), time));
                }
            }
        }.start();
        // Registers the dialog with the UI service's dialog wrapper, giving it a callback that
        // dismisses exitDialog.
        uiService.getDialogWrapper().bind(exitDialog, dialog -> {
            if (null != exitDialog) {
                exitDialog.dismiss();
            }
        });
    }

    private void unRegisterBatteryInfoReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, for
        // example when onPause comes without a preceding onResume.
        try {
            ActivityUtil.unregisterReceiver(context, batteryInfoReceiver);
        } catch (IllegalArgumentException e) {
            Log.debug(TAG, "batteryInfoReceiver not registered, ignore");
        }
    }

    public void onDestroy() {
        if (null != platformService) {
            platformService.unbindService(LowBatteryService.class);
        }
    }

    public void onPause() {
        unRegisterBatteryInfoReceiver();
    }

    public void onResume() {
        registerBatteryInfoReceiver();
    }

    private class BatteryInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                Log.error(TAG, "onReceive: context=" + context + ", intent=" + intent);
                return;
            }
            SafeIntent safeIntent = new SafeIntent(intent);
            LayeredTestManager.dispatch(safeIntent, IntentCommand.IntentFlag.LowBatteryController);
            SafeBundle safeBundle = new SafeBundle(safeIntent.getExtras());
            int level = safeBundle.getInt("level");
            int scale = safeBundle.getInt("scale");
            // A scale of zero or less would make the percentage meaningless or divide by zero, so
            // such broadcasts are dropped.
            if (scale <= 0) {
                Log.error(TAG, "scale is an invalid parameter!");
                return;
            }
            // Integer division truncates: level 150 with scale 200 gives 75, and level 37 with
            // scale 100 gives 37.
            int batteryPercent = level * ONEHUNDRED / scale;
            if (isRecordingMode && isRecording) {
                // Battery level is reach lowBatteryLevel + 2, show exit dialog and count down 10 seconds.
                // When battery is equal to lowBatteryLevel, exit recording.
                handleLowBatteryOnRecording(batteryPercent);
            }
            // This fixed threshold is separate from lowBatteryLevel, which governs only the
            // recording warning and stop.
            int lowBatteryThreshold = 15;
            // 若电池电量小于等于15%，说明现在是低电量的状态，否则不低
            boolean lowBatteryFlag = batteryPercent <= lowBatteryThreshold;
            boolean canSend = true;
            // The first broadcast always notifies; after that, only a crossing does. Going from 16
            // to 15 notifies true, while going from 15 to 14 sends nothing.
            if (isUnReceiveInfo) {
                /**
                 * Update the battery information after the first receipt .
                 * Even if the low battery state has not changed, also notify the service to trigger the refresh.
                 */
                isUnReceiveInfo = false;
            } else if (isBatteryLow == lowBatteryFlag) {
                /**
                 * Only low battery state changed. can send it.
                 */
                canSend = false;
            }
            // Updated on every broadcast so the next comparison and getLowBatteryStatus see the
            // latest state.
            isBatteryLow = lowBatteryFlag;
            if (canSend) {
                handleLowBatteryStatusChanged(lowBatteryFlag);
            }
        }
    }
}
