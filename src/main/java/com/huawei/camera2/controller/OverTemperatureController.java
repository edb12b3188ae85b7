/*
 * Reacts to the device's thermal state for the camera: a broadcast receiver, registered in the
 * constructor, turns each thermal broadcast into a level of -1, 0 or 1 held in temperatureValue.
 * That level is copied to currentTemperatureValue only when the active mode is in the restricted
 * list and no capture is running; otherwise the copy waits for capture completion, a mode switch
 * or onResume. The applied level drives the conflict parameters for the portrait, aperture and
 * light-spot features, the tips shown to the user, and a low-temperature preview parameter. Exit
 * requests, from the broadcast or from preview results, start a countdown dialog that finishes the
 * activity. initController must run before these callbacks fire, because they use the services it
 * stores.
 */
package com.huawei.camera2.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.OverTemperatureService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.commonui.DialogUtil;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.OverTemperatureUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;
import com.huawei.secure.android.common.intent.SafeIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * the controller of over temperature
 *
 */
public class OverTemperatureController {
    private static final String TAG = "OverTemperatureController";
    private static final String OVER_HOT_EXIT_SENSOR = "sensor";
    private static final String OVER_HOT_EXIT_DEVICE = "device";
    private static final String OVERHOT_BROADCASR_ACTION = "huawei.intent.action.THERMAL_TO_CAMERA";

    /**
     * Latest level from the broadcast, as converted by convertTemperature: -1, 0 or 1. It is not
     * applied to the UI until it is copied into currentTemperatureValue.
     */
    private int temperatureValue = 0;
    private Context usedContext;
    private OverHotReceiver overHotReceiver = new OverHotReceiver();
    /**
     * Level currently applied to the UI and returned by the bound service. It lags
     * temperatureValue while a capture runs or while a mode outside the list is active.
     */
    private int currentTemperatureValue = 0;
    private AlertDialog shutdownDialog;
    private ModeSwitchService modeSwitchService = null;
    /**
     * Both lists are filled by initData during initController and are only read through
     * contains().
     */
    private List<String> overTemperatureModeNameList = new ArrayList<String>(10);
    private List<FeatureId> overTemperatureButtomList = new ArrayList<FeatureId>(10);
    /**
     * Set at the end of each mode switch, true when the new mode is one of the listed modes.
     */
    private boolean isCurrentModeIsOverTemperatureMode = false;
    private boolean isRecording = false;
    /**
     * Marks a broadcast that arrived during a capture; onCaptureProcessCompleted applies it later.
     */
    private boolean isNeedDoOverHotDelay = false;
    /**
     * Mirrors the last value written by doRequestOn or doRequestOff, so setRequestCommand only
     * writes 0 after a 1 was written.
     */
    private boolean isLowTempState = false;
    private TipsPlatformService tipService;
    private UiServiceInterface uiService;
    private PlatformService platformService;
    private PluginManagerInterface pluginManager;
    private String currentModeName;
    private CountDownTimer countDownTimer;
    /**
     * Guard that keeps showHotExitDialog to one dialog and one timer per exit episode.
     */
    private boolean hasReceiveExitNotify = false;

    // service exposing the current temperature state and toggle handling
    private OverTemperatureService overTemperatureService = new OverTemperatureService() {

        @Override
        public boolean processEffectBarToggleClicked(FeatureId restoreId) {
            // Returns true only when a tip toast was shown for a restricted feature; false means
            // the click was not handled here.
            return toggleClicked(restoreId);
        }

        @Override
        public int currentTemperatureValue() {
            return currentTemperatureValue;
        }
    };

    /**
     * <br> class description: only for mode switch.
     * <br> class name: ModeSwitchCallback
     *
     */
    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {

        @Override
        public void onSwitchModeBegin(@NonNull String oldMode, @Nullable String oldSubMode, @NonNull String newMode,
                @Nullable String newSubMode) {
            // Only the target mode name is kept; onSwitchModeEnd and setRequestCommand both act on
            // it.
            currentModeName = newMode;
        }

        @Override
        public void onSwitchModeEnd() {
            // Entering a listed mode applies any pending level and shows its tip. Leaving one only
            // clears the flag and leaves currentTemperatureValue as it was.
            if (modeInOverHotList(currentModeName)) {
                isCurrentModeIsOverTemperatureMode = true;
                Log.debug(TAG, "ModeSwitchService onSwitchModeBegin() update state");
                updateOverTemperatureState();
                if (currentTemperatureValue != 0) {
                    showModeTip(currentModeName);
                }

            } else {
                isCurrentModeIsOverTemperatureMode = false;
            }
            // Runs after every switch so the low-temperature parameter is set or cleared on the
            // new mode's preview flow.
            setRequestCommand();
        }
    };

    /**
     * the listener of user action.
     */
    private UserActionService.ActionCallback userActionCallback = new UserActionService.ActionCallback() {

        @Override
        public void onAction(UserActionService.UserAction action, Object actionData) {
            // Only the event of the more menu being hidden re-shows the tip; showing the menu is
            // ignored. The instanceof check already rejects null.
            if (action == UserActionService.UserAction.ACTION_MORE_MENU_SHOW) {
                if (actionData != null && actionData instanceof Boolean) {
                    boolean isMoreMenuShow = (Boolean) actionData;
                    Log.debug(TAG, "UserAction isMoreMenuShow = " + isMoreMenuShow);
                    if (!isMoreMenuShow) {
                        showOverTemperatureModeTip();
                    }
                }
            }
        }
    };

    /**
     * the listener of black screen
     */
    private BlackScreenService.BlackScreenStateCallback callback = new BlackScreenService.BlackScreenStateCallback() {
        @Override
        public void onEnter() {

        }

        @Override
        public void onExit() {
            // Re-shows the tip when the black screen ends. showOverTemperatureModeTip repeats this
            // check and also skips the tip during a capture.
            if (currentTemperatureValue != 0 && isCurrentModeIsOverTemperatureMode) {
                Log.debug(TAG, "BlackScreen onExit() ");
                showOverTemperatureModeTip();
            }
        }
    };

    /**
     * OverTemperatureController constructor
     * @param context context
     */
    public OverTemperatureController(Context context) {
        this.usedContext = context;
        // The receiver starts listening here, before initController has supplied uiService and
        // pluginManager.
        registerOverTemperatureReceiver();
    }

    /**
     * registerReceiver
     */
    private void registerOverTemperatureReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(OVERHOT_BROADCASR_ACTION);
        ActivityUtil.registerReceiver(usedContext, overHotReceiver, iFilter, "com.huawei.thermal.receiverPermission",
                null);
    }

    /**
     * unRegisterReceiver
     */
    private void unRegisterOverTemperatureReceiver() {
        ActivityUtil.unregisterReceiver(usedContext, overHotReceiver);
    }

    /**
     * <br> class description : OverHotReceiver.
     * <br> class name: OverHotReceiver
     */
    private class OverHotReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, so a broadcast without extras means no exit and no
            // disabled level.
            SafeIntent safeIntent = new SafeIntent(intent);
            int modeDisable = safeIntent.getIntExtra("camera_mode_disable", 0);
            int exitReason = safeIntent.getIntExtra("camera_exit", 0);

            Log.debug(TAG, "overhot exit : " + exitReason);
            Log.debug(TAG, "overhot modeDisable = " + modeDisable);

            // An exit value of 1 starts the exit dialog, and the level below is still processed
            // for the same broadcast.
            if (exitReason == 1) {
                showHotExitDialog();
                ReporterWrap.reportCameraOverHotExitType(OVER_HOT_EXIT_DEVICE);
            }
            // The UI is told the converted value on every broadcast, including 0. Only the nonzero
            // branch below moves it toward currentTemperatureValue.
            temperatureValue = convertTemperature(modeDisable);
            OverTemperatureUtil.updateState(modeDisable);
            uiService.onTemperatureChanged(temperatureValue);

            // A disable value of 0 stops here. temperatureValue becomes 0, but
            // currentTemperatureValue keeps its old level until onResume copies it.
            if (modeDisable != 0) {
                ReporterWrap.reportCameraOverHotDisableMode("receive over temperature broadcast, type :" + modeDisable);
                // There are three cases. An idle listed mode applies the level and shows its tip
                // now. During a capture the update is deferred to onCaptureProcessCompleted. Any
                // other mode waits for a mode switch or onResume.
                if (isCurrentModeIsOverTemperatureMode && !isRecording) {
                    updateOverTemperatureState();
                    showOverTemperatureModeTip();
                    isNeedDoOverHotDelay = false;
                } else if (isRecording) {
                    isNeedDoOverHotDelay = true;
                } else {
                    Log.pass();
                }
                setRequestCommand();
            }
        }
    }

    /**
     * convertTemperature: -1 stays -1, high level temperature matches to 1, otherwise 0.
     * @param modeDisable disable
     * @return -1, 0 or 1
     */
    private int convertTemperature(int modeDisable) {
        // Only -1 is kept as it is; for every other value the lowest bit decides. For example, 5
        // (binary 101) gives 1, 4 gives 0, 0 gives 0 and -3 gives 1.
        if (-1 == modeDisable) {
            return -1;
        } else {
            if ((modeDisable & 1) == 1) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * init data
     */
    private void initData() {
        // Mode names compared against currentModeName. Calling this twice would add duplicates,
        // which contains() does not mind.
        overTemperatureModeNameList.add("com.huawei.camera2.mode.beauty.BeautyMode");
        overTemperatureModeNameList.add("com.huawei.camera2.mode.beauty.SmartBeautyMode");
        overTemperatureModeNameList.add("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode");
        overTemperatureModeNameList.add("com.huawei.camera2.mode.aperturevideo.ApertureVideoMode");
        // Feature ids whose toggle clicks toggleClicked intercepts while a level is applied.
        overTemperatureButtomList.add(FeatureId.PORTRAIT_MODE);
        overTemperatureButtomList.add(FeatureId.APERTURE_LEVEL);
        overTemperatureButtomList.add(FeatureId.FAIR_LIGHT_LIGHTSPOT);
    }

    /**
     * modeInOverHotList
     * @param currentModeName currentModeName
     * @return true or false
     */
    private boolean modeInOverHotList(String currentModeName) {
        // A null name returns false, because ArrayList.contains accepts null.
        if (overTemperatureModeNameList.contains(currentModeName)) {
            return true;
        }
        return false;
    }

    /**
     * buttonInOverTemperatureList
     * @param id id
     * @return true or false
     */
    private boolean buttonInOverTemperatureList(FeatureId id) {
        if (overTemperatureButtomList.contains(id)) {
            return true;
        }
        return false;
    }

    /**
     * @param mPlatformService mService
     * @param uiService        uiService
     * @param pluginManager      pluginManager
     */
    public void initController(final @NonNull PluginManagerInterface pluginManager,
            @NonNull final PlatformService mPlatformService, @NonNull UiServiceInterface uiService) {
        this.pluginManager = pluginManager;
        this.uiService = uiService;

        // Each newly current mode gets this controller's capture and preview callbacks. These are
        // what set isRecording and detect the sensor's exit event.
        pluginManager.addCurrentModeChangedListener(new PluginManagerInterface.CurrentModeChangedListener() {
            @Override
            public void onCurrentModeChanged(@NonNull ModePluginWrap mode) {
                if (mode.getModePlugin() != null) {
                    Mode mModule = mode.getModePlugin().getMode();
                    mModule.getCaptureFlow().addCaptureProcessCallback(mCaptureStateCallback);
                    mModule.getPreviewFlow().addCaptureCallback(previewCallback);
                }
            }
        });

        this.platformService = mPlatformService;
        Log.debug(TAG, "OverTemperatureController initController bindService");
        // Binding publishes currentTemperatureValue and the toggle handling to other components
        // through the service lookup.
        mPlatformService.bindService(OverTemperatureService.class, overTemperatureService);

        tipService = mPlatformService.getService(TipsPlatformService.class);

        // add mode switch callback.
        modeSwitchService = mPlatformService.getService(ModeSwitchService.class);
        if (null != modeSwitchService) {
            modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        }
        UserActionService userActionService = mPlatformService.getService(UserActionService.class);
        if (userActionService != null) {
            userActionService.addActionCallback(userActionCallback);
        }
        BlackScreenService screenService = mPlatformService.getService(BlackScreenService.class);
        if (null != screenService) {
            screenService.addCallback(callback);
        }
        initData();
    }

    /**
     * In the photo mode the low-temperature flag is turned on when either the latest or the
     * applied level is -1; this branch never turns it off. In any other mode it is written as 0
     * only if it was on. For example, with temperatureValue -1 in the photo mode, doRequestOn
     * writes 1. A later switch to the beauty mode then writes 0 on that mode's preview flow.
     */
    private void setRequestCommand() {
        Log.debug(TAG, "setRequestCommand()");
        // photo data source request_off or request_on
        if ("com.huawei.camera2.mode.photo.PhotoMode".equals(currentModeName)) {
            if (-1 == temperatureValue) {
                doRequestOn();
            } else if (-1 == currentTemperatureValue) {
                doRequestOn();
            } else {
                Log.pass();
            }
            // other data source
        } else if ("com.huawei.camera2.mode.photo.PhotoMode".equals(currentModeName) == false) {
            if (isLowTempState) {
                doRequestOff();
            } else {
                Log.pass();
            }
        } else {
            Log.pass();
        }

    }

    /**
     * Nothing is intercepted when no level is applied or the current mode is not listed. A level
     * of 1 selects the hot strings; -1 selects the other string set.
     */
    private boolean toggleClicked(FeatureId id) {
        if (0 == currentTemperatureValue
                || isCurrentModeIsOverTemperatureMode == false) {
            return false;
        }
        if (!buttonInOverTemperatureList(id)) {
            return false;
        }
        if (id == FeatureId.PORTRAIT_MODE) {
            int rid =
                    (currentTemperatureValue == 1) ? R.string.over_hot_tips_portrait_artistic
                            : R.string.over_code_tips_portrait_artistic;
            tipService.showToast(usedContext.getString(rid), 3000);
            return true;
        } else if (id == FeatureId.APERTURE_LEVEL) {
            int rid = (currentTemperatureValue == 1) ? R.string.over_hot_tips_aperture
                    : R.string.over_code_tips_aperture;
            tipService.showToast(usedContext.getString(rid), 3000);
            return true;
        } else if (id == FeatureId.FAIR_LIGHT_LIGHTSPOT) {
            int rid = (currentTemperatureValue == 1) ? R.string.over_hot_tips_best_portrait
                    : R.string.over_code_tips_best_portrait;
            tipService.showToast(usedContext.getString(rid), 3000);
            return true;
        } else {
            Log.pass();
        }
        return false;
    }

    /**
     * The level is copied only when it is nonzero and has changed, so a drop to 0 is never applied
     * here. For example, with temperatureValue 1 and currentTemperatureValue 0, the current level
     * becomes 1 and notifyOverHotChanged runs; a second call then does nothing.
     */
    private void updateOverTemperatureState() {
        if (0 != temperatureValue && temperatureValue != currentTemperatureValue) {
            currentTemperatureValue = temperatureValue;
            Log.debug(TAG, "updateOverTemperatureState() mTemperatureValue = " + currentTemperatureValue);
            notifyOverHotChanged(currentTemperatureValue, true);
        }
    }

    /**
     * A nonzero level sets restore-default on all three features and also disables the aperture
     * level. A level of 0 passes null for all three. The conflicts are keyed to stay in place
     * during mode switches, and edgLightEnable is passed only for the light-spot feature.
     */
    private void notifyOverHotChanged(int temperatureValue, boolean edgLightEnable) {
        if (temperatureValue != 0) {
            ConflictParam mConflictParam = new ConflictParam().restoreDefault();
            uiService.setConflictParam(FeatureId.PORTRAIT_MODE, mConflictParam,
                    FeatureId.EXTERNAL_CONFLICT_KEEP_DURING_MODE_SWITCH, false);
            ConflictParam mConflictParam1 = new ConflictParam().disable().restoreDefault();
            uiService.setConflictParam(FeatureId.APERTURE_LEVEL, mConflictParam1,
                    FeatureId.EXTERNAL_CONFLICT_KEEP_DURING_MODE_SWITCH, false);
            ConflictParam conflictParam2 = new ConflictParam().restoreDefault();
            uiService.setConflictParam(FeatureId.FAIR_LIGHT_LIGHTSPOT, conflictParam2,
                    FeatureId.EXTERNAL_CONFLICT_KEEP_DURING_MODE_SWITCH, edgLightEnable);
        } else {
            uiService.setConflictParam(FeatureId.PORTRAIT_MODE, null,
                    FeatureId.EXTERNAL_CONFLICT_KEEP_DURING_MODE_SWITCH, false);
            uiService.setConflictParam(FeatureId.APERTURE_LEVEL, null,
                    FeatureId.EXTERNAL_CONFLICT_KEEP_DURING_MODE_SWITCH, false);
            uiService.setConflictParam(FeatureId.FAIR_LIGHT_LIGHTSPOT, null,
                    FeatureId.EXTERNAL_CONFLICT_KEEP_DURING_MODE_SWITCH, edgLightEnable);

        }
    }

    /**
     * Both beauty modes choose the best-portrait or plain portrait string by checking back-camera
     * bokeh-shape support. Both aperture modes share the aperture strings, and any other mode
     * shows nothing.
     */
    private void showModeTip(String currentModeName) {
        if ("com.huawei.camera2.mode.beauty.BeautyMode".equals(currentModeName)
                || "com.huawei.camera2.mode.beauty.SmartBeautyMode".equals(currentModeName)) {
            if (CameraUtil.isCameraPortraitVideoBokehShapeSupported(CameraUtil.getBackCameraCharacteristics())) {
                int rid = (currentTemperatureValue == 1)
                        ? R.string.over_hot_tips_best_portrait : R.string.over_code_tips_best_portrait;
                tipService.showToast(usedContext.getString(rid), 3000);
            } else {
                int rid = (currentTemperatureValue == 1)
                        ? R.string.over_hot_tips_portrait : R.string.over_code_tips_portrait;
                tipService.showToast(usedContext.getString(rid), 3000);
            }

        } else if ("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode".equals(currentModeName)) {
            int rid = (currentTemperatureValue == 1)
                    ? R.string.over_hot_tips_aperture : R.string.over_code_tips_aperture;
            tipService.showToast(usedContext.getString(rid), 3000);

        } else if ("com.huawei.camera2.mode.aperturevideo.ApertureVideoMode".equals(currentModeName)) {
            int rid = (currentTemperatureValue == 1)
                    ? R.string.over_hot_tips_aperture : R.string.over_code_tips_aperture;
            tipService.showToast(usedContext.getString(rid), 3000);
        } else {
            Log.pass();
        }
    }

    private void showOverTemperatureModeTip() {
        // No tip is shown during a capture; the deferred path in onCaptureProcessCompleted shows
        // it once the capture finishes.
        if (currentTemperatureValue != 0 && isCurrentModeIsOverTemperatureMode) {
            if (!isRecording) {
                Log.debug(TAG, "showOverTemperatureModeTip()  = " + currentModeName);
                showModeTip(currentModeName);
            }
        }
    }

    private void doRequestOn() {
        Log.debug(TAG, "setRequestCommand set Parameter HUAWEI_LOW_TEMP_STATE : 1");
        // The plugin for currentModeName must exist, because the chain is dereferenced without
        // checks. The parameter is set on the preview flow only.
        pluginManager.getModePlugin(currentModeName).getModePlugin().getMode().getPreviewFlow().setParameter(
                CaptureRequestEx.HUAWEI_LOW_TEMP_STATE, (byte) 1);
        isLowTempState = true;
    }

    private void doRequestOff() {
        Log.debug(TAG, "setRequestCommand set Parameter HUAWEI_LOW_TEMP_STATE : 0");
        pluginManager.getModePlugin(currentModeName).getModePlugin().getMode().getPreviewFlow().setParameter(
                CaptureRequestEx.HUAWEI_LOW_TEMP_STATE, (byte) 0);
        isLowTempState = false;
    }

    /**
     * send dialog
     */
    public void showHotExitDialog() {
        // Repeated exit notices are ignored until the timer finishes or onDestroy resets the
        // guard. This matters because the preview callback can report the same exit on every
        // frame.
        if (hasReceiveExitNotify) {
            return;
        }
        hasReceiveExitNotify = true;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The confirm button finishes the activity at once, which assumes usedContext is
                // an Activity.
                SecurityUtil.safeFinishActivity((Activity) usedContext);
            }
        };

        // The dialog is built once and reused; its first text uses 5 seconds, matching the timer
        // length.
        if (shutdownDialog == null) {
            shutdownDialog = DialogUtil.initDialogNotCancelable(usedContext,
                    new DialogUtil.ResWrap(0, 0, R.string.dialog_comform_exit, 0, 0),
                    getDialogText(R.plurals.device_hot_exit_tips, 5),
                    new DialogUtil.DialogRunnableWrap(runnable, null, null, null, null));
        }
        if (countDownTimer == null) {
            // The timer runs 5 seconds and ticks once per second. With 4990 ms left the text shows
            // 4990/1000 + 1 = 5 seconds; with 3990 ms left it shows 4.
            countDownTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (shutdownDialog != null) {
                        int seconds = (int) ((millisUntilFinished / 1000) + 1);
                        shutdownDialog.setMessage(getDialogText(R.plurals.device_hot_exit_tips, seconds));
                    }
                }

                @Override
                public void onFinish() {
                    // On finish the dialog is dismissed and the guard and timer are reset before
                    // the activity is finished, so a new exit notice can start a fresh countdown.
                    if (shutdownDialog != null && shutdownDialog.isShowing()) {
                        shutdownDialog.dismiss();
                    }
                    hasReceiveExitNotify = false;
                    countDownTimer = null;

                    if (usedContext instanceof Activity) {
                        SecurityUtil.safeFinishActivity((Activity) usedContext);
                    }
                }
            };
            countDownTimer.start();
        }
    }

    private String getDialogText(int id, int seconds) {
        // seconds both selects the plural form and fills the format argument.
        return usedContext.getResources().getQuantityString(id, seconds, seconds);
    }

    /**
     * onDestroy
     */
    public void onDestroy() {
        // Unbinds the service, stops the receiver and dismisses the dialog. It also resets the
        // exit guard so a later controller state starts clean.
        if (platformService != null) {
            platformService.unbindService(OverTemperatureService.class);
        }
        unRegisterOverTemperatureReceiver();
        if (shutdownDialog != null) {
            shutdownDialog.dismiss();
        }
        countDownTimer = null;
        hasReceiveExitNotify = false;
    }

    private final CameraCaptureProcessCallback mCaptureStateCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessStarted(Mode.UserEventType dataType) {
            // isRecording stays true from the start of a capture until it completes or fails. The
            // broadcast and tip paths read it to decide whether to defer.
            isRecording = true;
            Log.debug(TAG, "OverTemperatureController Capture onCaptureProcessStarted");
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter dataCaptureParameters, TotalCaptureResult result) {
            isRecording = false;
            Log.debug(TAG, "OverTemperatureController Capture onCaptureProcessCompleted");
            // A level that arrived during the capture is applied now, followed by its tip.
            if (isNeedDoOverHotDelay) {
                updateOverTemperatureState();
                showOverTemperatureModeTip();
                isNeedDoOverHotDelay = false;
            }
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure dataStorageFailureBundle) {
            // A failed capture clears isRecording without running the deferred update, so a
            // pending level stays pending until a later completion.
            isRecording = false;
            Log.debug(TAG, "OverTemperatureController Capture onCaptureProcessFailed");
        }
    };

    /**
     * onResume
     */
    public void onResume() {
        // Unlike updateOverTemperatureState, this copies the level even when it is 0 and whatever
        // the current mode is. It then reapplies the conflicts with the light-spot flag false.
        if (temperatureValue != currentTemperatureValue) {
            currentTemperatureValue = temperatureValue;
            Log.debug(TAG, "onResume() mTemperatureValue = " + currentTemperatureValue);
        }
        notifyOverHotChanged(currentTemperatureValue, false);
    }

    private HwCaptureCallback previewCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                @NonNull TotalCaptureResult result) {
            // Called for each preview frame; frames without the exit-event key return early.
            byte[] valueSafety = CameraUtil.getCaptureResultValueSafety(result,
                    CaptureResultEx.HUAWEI_EXIT_CAMERA_EVENT);
            if (valueSafety == null) {
                return;
            }
            // The first byte is the exit flag and the second is the event; both must be 1, and the
            // array is assumed to hold at least two bytes.
            byte exitCamera = valueSafety[0];
            byte event = valueSafety[1];
            if (exitCamera == 1 && event == 1) {
                showHotExitDialog();
                ReporterWrap.reportCameraOverHotExitType(OVER_HOT_EXIT_SENSOR);
                Log.debug(TAG, "Camera over hot, exit activity!");
            }
        }
    };
}
