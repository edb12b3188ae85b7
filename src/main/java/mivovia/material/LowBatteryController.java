/*
 * Watches battery broadcasts in order to serve the low battery platform service and to guard video
 * recording. The receiver turns each broadcast into a percentage and tells registered callbacks
 * whether the level is low (15 or below), on the first broadcast and on every change. While a
 * video mode capture is running, the receiver also compares the level with a configured threshold.
 * Two points above it, the receiver posts a UI runnable; at the threshold, it shows a toast and
 * posts the power-off runnable. No broadcast arrives until registerBatteryReceiver is called.
 */
package mivovia.material;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.TotalCaptureResult;
import android.os.BatteryManager;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import app.callback.ViewCleanupRunnable;
import app.mode3.ModePluginWrap;

import intents.BundleReader;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.internal.BaseFlow;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.LowBatteryService;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.layeredtest.LayeredTestManager;
import com.huawei.layeredtest.commands.IntentCommand;
import com.huawei.secure.android.common.intent.SafeIntent;

import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LowBatteryController {
    private PlatformService platformService = null;
    /**
     * A copy-on-write list lets notifyLowBatteryChanged iterate while callbacks are being added or
     * removed.
     */
    private CopyOnWriteArrayList lowBatteryCallbacks = new CopyOnWriteArrayList();
    private boolean lowBattery = false;
    /**
     * True only between a capture-process start and its completion, cancel or failure in a video
     * mode. Threshold actions run only while it is true.
     */
    private boolean captureInProgress;
    /**
     * True until the first valid broadcast; until then getLowBatteryStatus reads the battery
     * directly instead of using the cached flag.
     */
    private boolean initialCheck = true;
    private boolean recordingMode = false;
    /**
     * Configured threshold; onBatteryLevelChanged acts at exactly this value and at exactly two
     * above it.
     */
    private int lowBatteryLevel;
    private TipsPlatformService tipsService;
    /**
     * Package-private so the countdown timer and dialog listeners can reach it; it holds the last
     * dialog shown.
     */
    AlertDialog dialog;
    private CountDownTimer countDownTimer;

    private Mode currentMode;
    Context activity;
    private UiServiceInterface uiService;

    private LowBatteryService lowBatteryService = new LowBatteryService() {
        @Override
        public final void addCallback(LowBatteryService.LowBatteryCallback lowBatteryCallback) {
            if(lowBatteryCallback != null && !lowBatteryCallbacks.contains(lowBatteryCallback)) {
                lowBatteryCallbacks.add(lowBatteryCallback);
            }
        }

        @Override
        public final void removeCallback(LowBatteryService.LowBatteryCallback lowBatteryCallback) {
            lowBatteryCallbacks.remove(lowBatteryCallback);
        }

        @Override
        public final int getLowBatteryStatus() {
            // Before any broadcast the cached flag has no value yet, so the status is read now: -1
            // for invalid, 1 for low, 0 for normal.
            if(initialCheck) {
                return readBatteryStatus(LowBatteryController.this);
            }
            if(lowBattery) {
                return 1;
            }
            return 0;
        }
    };

    private CameraCaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public final void onCaptureProcessStarted(Mode.UserEventType type) {
            Log.debug("LowBatteryController", "onCaptureProcessStarted.");
            captureInProgress = true;
        }

        @Override
        public final void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult) {
            Log.debug("LowBatteryController", "onCaptureProcessCompleted");
            captureInProgress = false;
            // The open dialog is closed with dismiss, not cancel, so the cancel listener's
            // power-off path does not run when a capture completes.
            if(isDialogShowing(LowBatteryController.this)) {
                Log.debug("LowBatteryController", "Dismiss dialog on recording end.");
                if(countDownTimer != null) {
                    countDownTimer.cancel();
                }
                dialog.dismiss();
            }
        }

        @Override
        public final void onCaptureProcessCanceled() {
            Log.debug("LowBatteryController", "onCaptureProcessCanceled.");
            captureInProgress = false;
        }

        @Override
        public final void onCaptureProcessFailed(CaptureFailure captureFailure) {
            Log.debug("LowBatteryController", "onCaptureProcessFailed");
            captureInProgress = false;
        }
    };

    /**
     * The same instance is posted to the capture callback handler on positive click, on cancel and
     * when the level reaches the threshold.
     */
    private app.camera.halffold.ActionRunnable powerOffRunnable = new app.camera.halffold.ActionRunnable(this, 2);

    private BatteryReceiver batteryReceiver = new BatteryReceiver();

    private PluginManagerInterface.CurrentModeChangedListener modeChangedListener = new PluginManagerInterface.CurrentModeChangedListener() {
        @Override
        public final void onCurrentModeChanged(@NonNull ModePluginWrap parameter) {
            // A mode change without a plugin is ignored, leaving the previous mode and flags in
            // place.
            if(parameter.getModePlugin() != null) {
                Mode mode = parameter.getModePlugin().getMode();
                currentMode = mode;
                boolean isVideoMode = false;
                if(parameter.getModeConfiguration2() != null && ModeType.VIDEO_CAPTURE.equals(parameter.getModeConfiguration2().getModeType())) {
                    isVideoMode = true;
                }
                // Only the video capture mode type counts as recording. captureInProgress is reset
                // because the new mode starts idle.
                recordingMode = isVideoMode;
                captureInProgress = false;
                RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("On mode active, mode name: ").append(currentMode.getModeName()).append(" isRecordingMode: "), recordingMode, "LowBatteryController");
                if(recordingMode) {
                    // The capture callback is registered only on video mode flows, so photo mode
                    // flows get no callback from here.
                    currentMode.getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
                }
            }
        }
    };

    public static void registerBatteryReceiver(LowBatteryController controller)
    {
        ActivityUtil.registerReceiver(controller.activity, controller.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
    }

    public static void unregisterBatteryReceiver(LowBatteryController controller)
    {
        // An IllegalArgumentException from unregistering is logged and ignored, so calling this
        // while the receiver is not registered does not fail.
        try {
            ActivityUtil.unregisterReceiver(controller.activity, controller.batteryReceiver);
        } catch(IllegalArgumentException e) {
            Log.debug("LowBatteryController", "batteryInfoReceiver not registered, ignore");
        }
    }

    public LowBatteryController(@NonNull Activity activity, @NonNull PlatformService service, @NonNull PluginManagerInterface pluginManager, @NonNull UiServiceImpl uiService) {
        super();
        this.activity = activity;
        platformService = service;
        this.uiService = uiService;
        tipsService = service.getService(TipsPlatformService.class);

        // Binding here means the service answers status queries as soon as the controller exists,
        // even before the receiver is registered.
        pluginManager.addCurrentModeChangedListener(modeChangedListener);
        service.bindService(LowBatteryService.class, lowBatteryService);

        lowBatteryLevel = CustomConfigurationUtilHelper.getLowBatteryLevel();

        StringBuilder builder = new StringBuilder("Low battery level: ");
        builder.append(lowBatteryLevel);
        Log.debug("LowBatteryController", builder.toString());
    }

    public final void unbindLowBatteryService()
    {
        if(platformService != null) {
            platformService.unbindService(LowBatteryService.class);
        }
    }

    /**
     * Stops the current mode's capture flow only when that flow is a Recorder. A null mode is
     * logged, and any other flow is left alone.
     */
    public static void stopRecording(LowBatteryController controller) {
        Mode mode = controller.currentMode;
        if(mode == null) {
            Log.error("LowBatteryController", "Current mode is null.");
        } else {
            Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
            if((captureFlow instanceof Recorder)) {
                Log.debug("LowBatteryController", "Exit recording.");
                ((Recorder)captureFlow).stop();
            }
        }
    }

    public static void onPositiveClick(LowBatteryController controller) {
        Log.debug("LowBatteryController", "Click positive button, exit recording.");
        // Posting, rather than running, moves the work onto the capture callback handler.
        // Cancelling the countdown stops its ticks.
        BaseFlow.getCaptureCallbackHandler().post(controller.powerOffRunnable);
        if(controller.countDownTimer != null) {
            controller.countDownTimer.cancel();
        }
    }

    public static void onNegativeClick(LowBatteryController controller) {
        Log.debug("LowBatteryController", "Click negative button, continue recording.");
        if(controller.countDownTimer != null) {
            controller.countDownTimer.cancel();
        }
    }

    public static void onCancelDialog(LowBatteryController controller) {
        Log.debug("LowBatteryController", "Cancel dialog, default exit recording.");
        BaseFlow.getCaptureCallbackHandler().post(controller.powerOffRunnable);
        if(controller.countDownTimer != null) {
            controller.countDownTimer.cancel();
        }
    }

    public static void showLowBatteryDialog(LowBatteryController controller) {
        AlertDialog.Builder builder = new AlertDialog.Builder(controller.activity);
        // The first message uses a count of 10 to match the ten-second countdown, which then
        // rewrites the text on each tick.
        builder.setMessage(String.format(Locale.ENGLISH, controller.activity.getResources().getQuantityString(2131755028, 10), new Object[]{Integer.valueOf(10)}));
        builder.setTitle(2131887061);
        builder.setPositiveButton(2131886834, new LowBatteryPositiveListener(controller));
        builder.setNegativeButton(2131886833, new LowBatteryNegativeListener(controller));
        builder.setOnCancelListener(new LowBatteryCancelListener(controller));
        builder.setOnDismissListener(new DialogDismissLogger(0));
        // The dialog returned by show() must be stored before the timer starts, because each tick
        // reads controller.dialog.
        controller.dialog = builder.show();
        // Touching outside no longer cancels the dialog, but the back key still can, which takes
        // the cancel path.
        controller.dialog.setCanceledOnTouchOutside(false);
        controller.countDownTimer = new DialogCountdownTimer(controller);
        controller.countDownTimer.start();
        controller.uiService.getDialogWrapper().bind(controller.dialog, new LowBatteryDialogDismissListener(controller));
    }

    public static void dismissDialog(LowBatteryController controller) {
        if(controller.dialog != null) {
            controller.dialog.dismiss();
        }
    }

    static boolean isDialogShowing(LowBatteryController controller) {
        return (controller.dialog != null) && (controller.dialog.isShowing());
    }

    static void onBatteryLevelChanged(LowBatteryController controller, int batteryLevel) {
        // Both checks compare the integer percentage for equality. With a threshold of 5, a level
        // of 7 posts the UI runnable if no dialog is showing, and a level of 5 shows the toast and
        // posts the power-off runnable. A broadcast that jumps from 8 to 6 matches neither.
        if ((batteryLevel == controller.lowBatteryLevel + 2) && !isDialogShowing(controller)) {
            Log.debug("LowBatteryController", "Battery level is low, show exit dialog.");
            AppUtil.runOnUiThread(new ViewCleanupRunnable(controller, 1));
        }

        if(batteryLevel == controller.lowBatteryLevel) {
            Log.debug("LowBatteryController", "Battery reach to power off level, exit recording.");

            if (controller.tipsService != null) {
                controller.tipsService.showToast(AppUtil.getString(2131887062), 3000);
            }

            BaseFlow.getCaptureCallbackHandler().post(controller.powerOffRunnable);
        }
    }

    static int readBatteryStatus(LowBatteryController controller) {
        int batteryLeft = 1;
        BatteryManager batteryManager = (BatteryManager)controller.activity.getApplicationContext().getSystemService("batterymanager");
        // A value of 0 or below returns -1 and leaves lowBattery untouched. A value up to 15
        // returns 1 and anything above returns 0, and both of these also set the flag.
        int capacity = batteryManager.getIntProperty(4);
        if(capacity <= 0) {
            Log.error("LowBatteryController", "battery is an invalid parameter!");
            batteryLeft = -1;
        } else {
            StringBuilder append = new StringBuilder().append("get the remaining battery = ");
            Log.debug("LowBatteryController", append.append(capacity).toString());
            if (!(capacity <= 15)) {
                batteryLeft = 0;
            }
            controller.lowBattery = (batteryLeft != 0) ? true : false;
        }
        return batteryLeft;
    }

    static void notifyLowBatteryChanged(LowBatteryController controller, boolean lowBattery) {

        // A return to normal also clears, in preferences, the flag recording that the low battery
        // dialog has been shown.
        if(!lowBattery) {
            Log.debug("LowBatteryController", "It is recovered to normal battery!");
            Log.debug("LowBatteryController", "clearDisableFlashDialogHasShownFlag");
            PreferencesUtil.setLowBatteryDialogHasShownFlag(controller.activity, false);
        } else {
            Log.debug("LowBatteryController", "It is changed to low battery!");
        }

        CopyOnWriteArrayList callbacks = controller.lowBatteryCallbacks;
        if(callbacks != null) {
            Iterator listener = callbacks.iterator();
            while(listener.hasNext()) {
                LowBatteryService.LowBatteryCallback callback = (LowBatteryService.LowBatteryCallback)listener.next();
                if(callback != null) {
                    callback.onLowBatteryChanged(lowBattery);
                }
            }
        }
    }

    private final class BatteryReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context c, Intent intent) {
            boolean isValid = (c != null) && (intent != null);
            if(isValid) {
                SafeIntent safeIntent = new SafeIntent(intent);
                // The intent goes to the layered test manager before its extras are read.
                LayeredTestManager.dispatch(safeIntent, IntentCommand.IntentFlag.LowBatteryController);
                BundleReader reader = new BundleReader(safeIntent.getExtras());
                int batteryLevel = reader.getInt("level", 0);
                int batteryScale = reader.getInt("scale", 0);
                // A missing or zero scale falls through to the error log below. The level becomes
                // a percentage by integer division, e.g. level 31 of scale 200 gives 3100 / 200 =
                // 15, which counts as low.
                if (batteryScale > 0) {
                    batteryLevel = (batteryLevel * 100) / batteryScale;

                    // Threshold actions run only in a video mode with a capture in progress, and
                    // they run before the low flag is updated.
                    if (recordingMode && captureInProgress) {
                        LowBatteryController.onBatteryLevelChanged(LowBatteryController.this, batteryLevel);
                    }

                    boolean isLow = true;
                    if (batteryLevel > 15) {
                        isLow = false;
                    }

                    boolean shouldNotify = false;
                    // The first valid broadcast always notifies callbacks and ends the direct
                    // reading in getLowBatteryStatus. Later broadcasts notify only when the low
                    // state flips, e.g. from 16 to 15.
                    if (initialCheck) {
                        shouldNotify = true;
                        initialCheck = false;
                    } else if (lowBattery != isLow) {
                        shouldNotify = true;
                    }

                    lowBattery = isLow;
                    if (shouldNotify) {
                        notifyLowBatteryChanged(LowBatteryController.this, isLow);
                    }

                    return;
                }
            }

            // Reached when the context or intent is null, or when the scale is not positive.
            String msg;
            if (isValid) {
                msg = "scale is an invalid parameter!";
            } else {
                msg = "onReceive: context=" + c + ", intent=" + intent;
            }
            Log.error("LowBatteryController", msg);
        }
    }

}
