/*
 * Reacts to thermal broadcasts and per-frame sensor status by restricting camera features, showing
 * tips and, on an exit request, finishing the activity after a five-second countdown.
 * ThermalReceiver writes the static temperatureLevel and flash state, and updateTemperatureState
 * and onResume copy the level into currentTemperature. That value drives conflict parameters on
 * portrait, aperture and FAIR_LIGHT_LIGHTSPOT features and the toasts shown in the four supported
 * modes. Mode switches, capture progress, black-screen exit and menu closing re-trigger tips, and
 * a broadcast that arrives mid-capture is deferred until the capture completes. The handlers
 * assume initController has set the plugin manager, the UI service and the mode and feature lists.
 */
package mivovia.material;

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

import androidx.activity.JobById;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.CommandById;

import com.huawei.camera.controller.CameraActivity;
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
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.commonui.DialogUtil;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.OverTemperatureUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.ThrottleTask;
import com.huawei.secure.android.common.intent.SafeIntent;

import app.belmetra.CameraLogHelper;
import app.ui.VendorKeys;

import java.util.ArrayList;
import java.util.Optional;

public final class OverTemperatureController
{
    /**
     * Static, so the last broadcast flash state is shared by every instance and read through
     * getFlashOff: 1 means flash disabled, 0 enabled.
     */
    private static int flashOff;
    /**
     * Static level derived from the last broadcast, one of -1, 0 or 1, and copied into
     * currentTemperature by updateTemperatureState and onResume.
     */
    private static int temperatureLevel;
    private Context context = null;
    private AlertDialog alertDialog;
    /**
     * Class name of the mode being switched to, recorded when a switch begins.
     */
    private String currentMode = null;
    /**
     * Per-instance copy of temperatureLevel that gates tips and conflict parameters; 0 means no
     * restriction.
     */
    private int currentTemperature = 0;
    /**
     * Records that the low-temperature preview parameter was set to 1, so that leaving photo mode
     * sends 0 once.
     */
    private boolean lowTempStateSet = false;
    /**
     * Features whose toggle clicks get a temperature tip; filled by initController.
     */
    private ArrayList conflictFeatures = new ArrayList(10);
    private ModeSwitchService modeSwitchService = null;

    /**
     * Package-private so ModeChangeRegistrar can attach it to a mode's preview flow.
     */
    HwCaptureCallback captureCallback = new CaptureResultCallback(this);

    /**
     * Mode class names in which temperature tips apply; it stays empty until initController runs,
     * so isSupportedMode returns false before then.
     */
    private ArrayList supportedModes = new ArrayList(10);

    private CountDownTimer countDownTimer;
    /**
     * Lets only one timer and dialog sequence run at a time.
     */
    private boolean countdownActive = false;
    /**
     * True from capture start until completion or failure; tips are held back while it is set.
     */
    private boolean captureInProgress = false;
    /**
     * Set when a broadcast arrives mid-capture, so its temperature update runs once the capture
     * completes.
     */
    private boolean pendingUpdate = false;
    private TipsPlatformService tipsService;

    private BlackScreenService.BlackScreenStateCallback blackScreenCallback = new BlackScreenService.BlackScreenStateCallback() {
        @Override
        public void onEnter()
        {

        }

        @Override
        public void onExit()
        {
            // Shows the tip again when the black screen ends, but only if restrictions apply in a
            // supported mode.
            if (currentTemperature != 0 && supportedModeActive)
            {
                Log.debug("OverTemperatureController", "BlackScreen onExit() ");
                showModeTip(OverTemperatureController.this);
            }
        }
    };

    private PluginManagerInterface pluginManager;

    private boolean supportedModeActive = false;

    private PlatformService platformService;

    private UiServiceInterface uiService;

    /**
     * Bound in initController so other components can read the current level and request a
     * conflict tip when an effect-bar toggle is clicked.
     */
    private OverTemperatureService temperatureService = new OverTemperatureService()
    {
        @Override
        public int currentTemperatureValue()
        {
            return currentTemperature;
        }

        @Override
        public boolean processEffectBarToggleClicked(FeatureId paramAnonymousFeatureId)
        {
            return showFeatureConflictTip(OverTemperatureController.this, paramAnonymousFeatureId);
        }
    };

    private ThermalReceiver receiver = new ThermalReceiver();

    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback()
    {
        @Override
        public void onSwitchModeBegin(@NonNull String previousModeName, @Nullable String previousModeSecondaryName, @NonNull String modeName, @Nullable String modeSecondaryName) {
            // Only the target mode name is kept; the rest is applied when the switch ends.
            currentMode = modeName;
        }

        @Override
        public void onSwitchModeEnd() {
            // On entering a supported mode the latest broadcast level is applied and, if it is
            // nonzero, the mode's tip is shown directly, without the capture check that
            // showModeTip makes.
            if (isSupportedMode(OverTemperatureController.this, currentMode))
            {
                supportedModeActive = true;
                Log.debug("OverTemperatureController", "ModeSwitchService onSwitchModeBegin() update state");
                updateTemperatureState(OverTemperatureController.this);
                if (currentTemperature != 0) {
                    showModeMessage(currentMode);
                }
            }
            else
            {
                supportedModeActive = false;
            }
            // Runs for every mode, so the low-temperature preview parameter is set on entering
            // photo mode or cleared on leaving it.
            setRequestCommand2(OverTemperatureController.this);
        }
    };

    private UserActionService.ActionCallback userActionCallback = new UserActionService.ActionCallback()
    {
        @Override
        public void onAction(UserActionService.UserAction action, Object value)
        {
            // Only the more-menu action carrying a Boolean value is handled.
            if (action == UserActionService.UserAction.ACTION_MORE_MENU_SHOW)
            {
                if ((null != value) && (value instanceof Boolean))
                {
                    boolean isMoreMenuShow = (Boolean) value;
                    CameraLogHelper.logDebugWithFlag("UserAction isMoreMenuShow = ", isMoreMenuShow, "OverTemperatureController");

                    // Closing the more menu shows the tip again; showModeTip checks temperature,
                    // mode and capture state itself.
                    if (!isMoreMenuShow)
                    {
                        showModeTip(OverTemperatureController.this);
                    }
                }
            }
        }
    };

    /**
     * Handles thermal broadcasts, which carry exit requests, the mode restriction flag and flash
     * enable or disable.
     */
    private final class ThermalReceiver
            extends BroadcastReceiver
    {
        ThermalReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent)
        {
            SafeIntent inte = new SafeIntent(intent);
            // Missing extras default to 0 for the mode and exit flags and to -1 for flash, so a
            // broadcast without the flash extra leaves flash untouched.
            int modeDisable = inte.getIntExtra("camera_mode_disable", 0);
            int exit = inte.getIntExtra("camera_exit", 0);
            // This local shadows the static field, which is assigned explicitly further down.
            int flashOff = inte.getIntExtra("flash_disable", -1);
            StringBuilder str = new StringBuilder();
            str.append("overhot exit : ");
            str.append(exit);
            str.append("  overhot modeDisable =  ");
            str.append(modeDisable);
            str.append("   overhot flashFlag status:   ");
            str.append(flashOff);
            Log.debug("OverTemperatureController", str.toString());

            // An exit value of 1 starts the shared countdown and reports the device as the reason.
            if (exit == 1)
            {
                startExitCountdown();
                ReporterWrap.reportCameraOverHotExitType("device");
            }
            // Maps the mode flag to the shared level: -1 stays -1, and any other value keeps only
            // its lowest bit, so 3 gives 1, 2 gives 0 and 0 gives 0.
            temperatureLevel = modeDisable != -1 ? (modeDisable & 0x1) == 1 ? 1 : 0 : -1;
            OverTemperatureUtil.updateState(modeDisable);

            if (uiService != null)
            {
                uiService.onTemperatureChanged(temperatureLevel);
            }

            // Only a nonzero flag refreshes tips; a flag of 0 still sets temperatureLevel to 0,
            // but currentTemperature keeps its value until onResume.
            if (modeDisable != 0)
            {
                ReporterWrap.reportCameraOverHotDisableMode("receive over temperature broadcast, type :" + modeDisable);
                // During a capture the update is deferred through pendingUpdate; outside a
                // supported mode it is skipped, and the next switch into a supported mode applies
                // it.
                if (supportedModeActive && !captureInProgress)
                {
                    updateTemperatureState(OverTemperatureController.this);
                    showModeTip(OverTemperatureController.this);
                    pendingUpdate = false;
                }
                else if (captureInProgress)
                {
                    pendingUpdate = true;
                }
                else
                {
                    Log.pass();
                }
                // Runs in every branch, so a level of -1 reaches the photo-mode preview parameter
                // even when no tip is shown.
                setRequestCommand2(OverTemperatureController.this);
            }
            if (flashOff == 1)
            {
                ReporterWrap.reportOverHotFlashStatus("disable");
                OverTemperatureController.flashOff = 1;
                // The message resource is looked up by name at run time and becomes the dialog
                // text.
                int stringId = OverTemperatureController.this.context.getResources().getIdentifier("Dialog_FlashOff_OverheatTips", "string", OverTemperatureController.this.context.getPackageName());
                // The dialog is posted to the UI thread and shown only if flash is still disabled
                // when the posted task runs.
                updateUiOnMainThread(OverTemperatureController.this, stringId);
                // Disables the four flash features through conflict parameters; a flash value of 0
                // re-enables them below.
                updateFlashStatus(false);
            }
            else if (flashOff == 0)
            {
                ReporterWrap.reportOverHotFlashStatus("enable");
                OverTemperatureController.flashOff = 0;
                updateFlashStatus(true);
            }
            else
            {
                Log.pass();
            }
        }
    }

    /**
     * ModeChangeRegistrar attaches this to each mode's capture flow to track whether a capture is
     * running.
     */
    final CameraCaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback()
    {
        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEvent)
        {
            captureInProgress = true;
            Log.debug("OverTemperatureController", "OverTemperatureController Capture onCaptureProcessStarted");
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult)
        {
            captureInProgress = false;
            Log.debug("OverTemperatureController", "OverTemperatureController Capture onCaptureProcessCompleted");
            // Applies an update that arrived during this capture; captureInProgress is already
            // false here, so showModeTip is not held back.
            if (pendingUpdate)
            {
                updateTemperatureState(OverTemperatureController.this);
                showModeTip(OverTemperatureController.this);
                pendingUpdate = false;
            }
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure captureFailure)
        {
            // A failure clears the capture flag but keeps any pending update for a later completed
            // capture or broadcast.
            captureInProgress = false;
            Log.debug("OverTemperatureController", "OverTemperatureController Capture onCaptureProcessFailed");
        }
    };

    public OverTemperatureController(Context activity)
    {
        context = activity;
        // Submits a job to the shared single-thread executor at construction.
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new JobById(this, 3));
    }

    /**
     * The context passed to the constructor must be an Activity for this cast to succeed.
     */
    public static void finishActivity(OverTemperatureController c)
    {
        SecurityUtil.safeFinishActivity((Activity)c.context);
    }

    static boolean isSupportedMode(OverTemperatureController c, String paramString)
    {
        return c.supportedModes.contains(paramString);
    }

    public static void registerReceiver(OverTemperatureController controller)
    {
        Log localLog = Log.begin("OverTemperatureController", "registerOverTemperatureReceiver");
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("huawei.intent.action.THERMAL_TO_CAMERA");
        // Only senders that hold the named permission can deliver this broadcast; release
        // unregisters the receiver.
        ActivityUtil.registerReceiver(controller.context, controller.receiver, localIntentFilter, "com.huawei.thermal.receiverPermission", null);
        localLog.end();
    }

    /**
     * Clears only the shared flash flag and leaves the flash conflict parameters as they are.
     */
    public static void resetFlashState()
    {
        flashOff = 0;
    }

    /**
     * Sets the low-temperature preview parameter in photo mode when either level is -1, and clears
     * it when another mode becomes current after it was set. Requires initController to have set
     * pluginManager.
     */
    static void setRequestCommand2(OverTemperatureController c)
    {
        Log.debug("OverTemperatureController", "setRequestCommand()");
        if ("com.huawei.camera2.mode.photo.PhotoMode".equals(c.currentMode))
        {
            // A broadcast mode flag of -1 sets temperatureLevel to -1, so photo mode receives
            // value 1; levels 0 and 1 leave the parameter alone.
            if ((temperatureLevel == -1) || (c.currentTemperature == -1))
            {
                Log.debug("OverTemperatureController", "setRequestCommand set Parameter HUAWEI_LOW_TEMP_STATE : 1");
                c.pluginManager.getModePlugin(c.currentMode).getModePlugin().getMode().getPreviewFlow().setParameter(VendorKeys.CaptureMetadataKeys.hwLowTempState, (byte) 1);
                c.lowTempStateSet = true;
            }
            else
            {
                Log.pass();
            }
        }
        else if ((!"com.huawei.camera2.mode.photo.PhotoMode".equals(c.currentMode)) && (c.lowTempStateSet))
        {
            Log.debug("OverTemperatureController", "setRequestCommand set Parameter HUAWEI_LOW_TEMP_STATE : 0");
            // The clearing value goes to the new mode's preview flow, because currentMode already
            // names the mode being switched to.
            c.pluginManager.getModePlugin(c.currentMode).getModePlugin().getMode().getPreviewFlow().setParameter(VendorKeys.CaptureMetadataKeys.hwLowTempState, (byte)0);
            c.lowTempStateSet = false;
        }
        else
        {
            Log.pass();
        }
    }

    /**
     * Shows the current mode's tip only when restrictions apply, the mode is supported and no
     * capture is running.
     */
    static void showModeTip(OverTemperatureController c)
    {
        if ((c.currentTemperature != 0) && (c.supportedModeActive) && (!c.captureInProgress))
        {
            Log.debug("OverTemperatureController", "showOverTemperatureModeTip()  = " + c.currentMode);
            c.showModeMessage(c.currentMode);
        }
    }

    /**
     * Returns true only when a tip is shown for the clicked feature; with no restriction, an
     * unsupported mode or an unlisted feature it returns false.
     */
    static boolean showFeatureConflictTip(OverTemperatureController c, FeatureId paramFeatureId)
    {
        boolean showTips = false;
        int msg = -1;
        if ((c.currentTemperature != 0) && (c.supportedModeActive) && (c.conflictFeatures.contains(paramFeatureId)))
        {
            if (paramFeatureId == FeatureId.PORTRAIT_MODE)
            {
                showTips = true;
                // Level 1 picks one message and any other nonzero level, such as -1, picks the
                // other; each feature splits its messages the same way.
                boolean bool = c.currentTemperature == 1;
                if (bool) {
                    msg = 2131887353;
                } else {
                    msg = 2131887346;
                }
            }
            else if (paramFeatureId == FeatureId.APERTURE_LEVEL)
            {
                showTips = true;
                boolean bool = c.currentTemperature == 1;
                if (bool) {
                    msg = 2131887348;
                } else {
                    msg = 2131887341;
                }
            }
            else if (paramFeatureId == FeatureId.FAIR_LIGHT_LIGHTSPOT)
            {
                showTips = true;
                boolean bool = c.currentTemperature == 1;
                if (bool) {
                    msg = 2131887349;
                } else {
                    msg = 2131887342;
                }
            }
            else
            {
                showTips = false;
                Log.pass();
            }
            if (showTips) {
                c.showToast(msg);
            }
        }
        return showTips;
    }

    /**
     * The count both selects the plural form and fills the format argument, so 3 yields the
     * three-second text.
     */
    static String getCountdownText(OverTemperatureController c, int i)
    {
        return c.context.getResources().getQuantityString(2131755027, i, new Object[] { Integer.valueOf(i) });
    }

    private void showToast(int msg)
    {
        // Shown for 3000 ms, and the same text is announced for accessibility when the toast view
        // is available.
        this.tipsService.showToast(this.context.getString(msg), 3000);
        if (this.tipsService.getToastMessageView() != null) {
            this.tipsService.getToastMessageView().announceForAccessibility(this.context.getString(msg));
        }
    }

    /**
     * Copies the shared level only when it is nonzero and differs, then applies conflict
     * parameters with a UI refresh. For example, currentTemperature 1 with level -1 becomes -1,
     * while level 0 leaves 1 in place.
     */
    static void updateTemperatureState(OverTemperatureController c)
    {
        if (0 != temperatureLevel)
        {
            if (temperatureLevel != c.currentTemperature)
            {
                StringBuilder str = new StringBuilder();
                str.append("updateOverTemperatureState() mTemperatureValue = ");
                str.append(temperatureLevel);
                Log.debug("OverTemperatureController", str.toString());
                c.currentTemperature = temperatureLevel;
                c.applyConflictParams(c.currentTemperature, true);
            }
        }
    }

    static void updateUiOnMainThread(OverTemperatureController c, int paramInt)
    {
        Log.debug("OverTemperatureController", "Switch to the main thread update UI.");
        // Nothing is posted unless the context is an Activity.
        if (!(c.context instanceof Activity)) {
            return;
        }
        ((Activity)c.context).runOnUiThread(() -> {
            // The flag is checked again on the UI thread, so a flash-enable broadcast that arrives
            // before this runs suppresses the dialog.
            if (OverTemperatureController.getFlashOff() == 1)
            {
                OverTemperatureController.showDisableFlashDialog(c, paramInt);
            }
        });
    }

    public static int getFlashOff()
    {
        return flashOff;
    }

    public static int getTemperatureLevel()
    {
        return temperatureLevel;
    }

    /**
     * Picks a toast for the four supported modes by mode and level; for any other mode msg stays
     * -1 and nothing is shown.
     */
    private void showModeMessage(String mode)
    {
        int msg = -1;
        if ("com.huawei.camera2.mode.beauty.BeautyMode".equals(mode)
                || "com.huawei.camera2.mode.beauty.SmartBeautyMode".equals(mode))
        {
            // Beauty modes choose between two message pairs, depending on whether the back camera
            // supports portrait video bokeh shapes.
            if (CameraUtil.isCameraPortraitVideoBokehShapeSupported(CameraUtil.getBackCameraCharacteristics()))
            {
                boolean bool = this.currentTemperature == 1;
                if (bool) {
                    msg = 2131887349;
                } else {
                    msg = 2131887342;
                }
            }
            else
            {
                boolean bool = this.currentTemperature == 1;
                if (bool) {
                    msg = 2131887352;
                } else {
                    msg = 2131887345;
                }
            }
        }
        else if ("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode".equals(mode))
        {
            boolean bool = this.currentTemperature == 1;
            if (bool) {
                msg = 2131887348;
            } else {
                msg = 2131887341;
            }
        }
        else if ("com.huawei.camera2.mode.aperturevideo.ApertureVideoMode".equals(mode))
        {
            boolean bool = this.currentTemperature == 1;
            if (bool) {
                msg = 2131887348;
            } else {
                msg = 2131887341;
            }
        }
        else
        {
            Log.pass();
        }
        if (msg != -1) {
            showToast(msg);
        }
    }

    /**
     * The built dialog is bound through the UI service's dialog wrapper only when the UI service
     * has been set.
     */
    public static void showDisableFlashDialog(OverTemperatureController c, int paramInt)
    {
        Log.debug("OverTemperatureController", "showDisableFlashDialog");
        Optional localOptional = DialogUtil.initDialogWithUnifiedView(c.context, new DialogUtil.ResWrap(2131886773, 0, 0, 0, paramInt), new DialogUtil.DialogRunnableWrap(null, null, null, null, null));
        AlertDialog dialog = ((AlertDialog)localOptional.orElse(null));
        UiServiceInterface localUiServiceInterface = c.uiService;
        if (localUiServiceInterface != null) {
            localUiServiceInterface.getDialogWrapper().bind(dialog, null);
        }
    }

    /**
     * Nonzero levels restrict portrait, aperture and FAIR_LIGHT_LIGHTSPOT under a conflict id kept
     * across mode switches; a level of zero passes null to lift the restrictions.
     */
    private void applyConflictParams(int temperatureCode, boolean updateUI)
    {
        FeatureId conflictId = FeatureId.EXTERNAL_CONFLICT_KEEP_DURING_MODE_SWITCH;
        if (temperatureCode != 0)
        {
            ConflictParam portraitConflictParam = new ConflictParam().restoreDefault();
            this.uiService.setConflictParam(FeatureId.PORTRAIT_MODE, portraitConflictParam, conflictId, false);
            // Aperture level is also disabled, not only restored to its default.
            ConflictParam apertureLevelConflictParam = new ConflictParam().disable().restoreDefault();
            this.uiService.setConflictParam(FeatureId.APERTURE_LEVEL, apertureLevelConflictParam, conflictId, false);
            ConflictParam fairLightLightspotRestoredParam = new ConflictParam().restoreDefault();
            // Only the last call passes updateUI, so the UI refreshes once after all three
            // parameters are set.
            this.uiService.setConflictParam(FeatureId.FAIR_LIGHT_LIGHTSPOT, fairLightLightspotRestoredParam, conflictId, updateUI);
        }
        else
        {
            this.uiService.setConflictParam(FeatureId.PORTRAIT_MODE, null, conflictId, false);
            this.uiService.setConflictParam(FeatureId.APERTURE_LEVEL, null, conflictId, false);
            this.uiService.setConflictParam(FeatureId.FAIR_LIGHT_LIGHTSPOT, null, conflictId, updateUI);
        }
    }

    /**
     * Receives preview capture results and hands each one to a ThrottleTask that wraps
     * OverHotSensorTask with a 1000 ms interval.
     */
    static class CaptureResultCallback extends HwCaptureCallback {

        final OverTemperatureController controller;
        /**
         * OverHotSensorTask reaches the controller through this callback's controller field.
         */
        final ThrottleTask<TotalCaptureResult> throttle = new ThrottleTask<>(new OverHotSensorTask(this), 1000L);

        CaptureResultCallback(OverTemperatureController controller) {
            this.controller = controller;
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            throttle.run(result);
        }
    }

    /**
     * Wires the controller into the plugin, platform and UI services; an optional service that is
     * absent simply gets no callback registered.
     */
    public final void initController(@NonNull PluginManagerInterface pluginManager, @NonNull PlatformService platformService, @NonNull UiServiceImpl uiService)
    {
        this.pluginManager = pluginManager;
        this.uiService = uiService;

        // Each later mode change attaches capture hooks to the new mode.
        pluginManager.addCurrentModeChangedListener(new ModeChangeRegistrar(this));

        this.platformService = platformService;
        Log.debug("OverTemperatureController", "OverTemperatureController initController bindService");
        // Publishes temperatureService so its level and conflict-tip handler can be reached
        // through the platform service.
        platformService.bindService(OverTemperatureService.class, this.temperatureService);
        this.tipsService = platformService.getService(TipsPlatformService.class);
        this.modeSwitchService = platformService.getService(ModeSwitchService.class);
        if (this.modeSwitchService != null) {
            this.modeSwitchService.addModeSwitchCallback(this.modeSwitchCallback);
        }
        UserActionService userAction = platformService.getService(UserActionService.class);
        if (userAction != null) {
            userAction.addActionCallback(this.userActionCallback);
        }
        BlackScreenService blackScreenService = platformService.getService(BlackScreenService.class);
        if (blackScreenService != null) {
            blackScreenService.addCallback(this.blackScreenCallback);
        }
        // The mode and feature lists are filled last, and the tip and conflict checks depend on
        // them.
        this.supportedModes.add("com.huawei.camera2.mode.beauty.BeautyMode");
        this.supportedModes.add("com.huawei.camera2.mode.beauty.SmartBeautyMode");
        this.supportedModes.add("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode");
        this.supportedModes.add("com.huawei.camera2.mode.aperturevideo.ApertureVideoMode");
        this.conflictFeatures.add(FeatureId.PORTRAIT_MODE);
        this.conflictFeatures.add(FeatureId.APERTURE_LEVEL);
        this.conflictFeatures.add(FeatureId.FAIR_LIGHT_LIGHTSPOT);
    }

    /**
     * Undoes the registrations made by initController and registerReceiver and clears countdown
     * state; the dialog object is kept for reuse.
     */
    public final void release()
    {
        if (this.platformService != null) {
            this.platformService.unbindService(OverTemperatureService.class);
        }
        ActivityUtil.unregisterReceiver(this.context, this.receiver);
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
        }
        // Clearing these lets a later startExitCountdown create a fresh timer.
        this.countDownTimer = null;
        this.countdownActive = false;
    }

    /**
     * Syncs currentTemperature with the shared level, including a drop to 0 that
     * updateTemperatureState skips, and reapplies conflict parameters without a UI refresh.
     */
    public final void onResume()
    {
        if (temperatureLevel != currentTemperature)
        {
            StringBuilder str = new StringBuilder();
            str.append("onResume() mTemperatureValue = ");
            str.append(temperatureLevel);
            Log.debug("OverTemperatureController", str.toString());
            this.currentTemperature = temperatureLevel;
        }
        applyConflictParams(this.currentTemperature, false);
    }

    /**
     * Called from device broadcasts and sensor results; it returns early while a countdown is
     * active, so both sources share one dialog and one timer.
     */
    public final void startExitCountdown()
    {
        if (countdownActive) {
            return;
        }
        countdownActive = true;
        Runnable paramRunnable = new CommandById(this, 7);
        if (this.alertDialog == null) {
            // Created once and then reused; its first message is the five-count text, matching the
            // timer's 5000 ms length.
            this.alertDialog = DialogUtil.initDialogNotCancelable(this.context, new DialogUtil.ResWrap(0, 0, 2131886768, 0, 0), this.context.getResources().getQuantityString(2131755027, 5, new Object[] { Integer.valueOf(5) }), new DialogUtil.DialogRunnableWrap(paramRunnable, null, null, null, null));
        }
        if (this.countDownTimer == null)
        {
            // Ticks every 1000 ms for 5000 ms, then dismisses the dialog, resets countdown state
            // and finishes the activity.
            this.countDownTimer = new CountDownTimer(5000L, 1000L)
            {
                @Override
                public void onFinish()
                {
                    if ((alertDialog != null) && (alertDialog.isShowing())) {
                        alertDialog.dismiss();
                    }
                    countdownActive = false;
                    countDownTimer = null;
                    if ((OverTemperatureController.this.context instanceof Activity)) {
                        SecurityUtil.safeFinishActivity((Activity)OverTemperatureController.this.context);
                    }
                }

                @Override
                public void onTick(long paramAnonymousLong)
                {
                    if (OverTemperatureController.this.alertDialog != null)
                    {
                        // Rounds up to whole seconds: 4999 ms remaining gives 4 + 1 = 5, and 998
                        // ms gives 0 + 1 = 1.
                        int i = Long.valueOf(paramAnonymousLong / 1000L + 1L).intValue();
                        OverTemperatureController.this.alertDialog.setMessage(OverTemperatureController.getCountdownText(OverTemperatureController.this, i));
                    }
                }
            }.start();
        }
    }

    /**
     * Needs a CameraActivity context with a function environment; with any other context nothing
     * changes.
     */
    public final void updateFlashStatus(boolean enable)
    {
        if ((this.context instanceof CameraActivity))
        {
            FunctionEnvironmentInterface env = ((CameraActivity) this.context).getFunctionEnvironment();
            if (env == null)
            {
                Log.debug("OverTemperatureController", "FunctionEnvironmentInterface is null");
            }
            else
            {
                Log.debug("OverTemperatureController", "updateFlashStatus to " + enable);
                // True clears the over-temperature conflict by passing null, and false disables
                // the feature; the last of the four calls uses the overload without the refresh
                // flag.
                env.getUiService().setConflictParam(FeatureId.FLASH, enable ? null : new ConflictParam().disable(), FeatureId.EXTERNAL_CONFLICT_OVER_TEMPERRATURE, false);
                env.getUiService().setConflictParam(FeatureId.FLASH_FRONT_SOFT, enable ? null : new ConflictParam().disable(), FeatureId.EXTERNAL_CONFLICT_OVER_TEMPERRATURE, false);
                env.getUiService().setConflictParam(FeatureId.FLASH_ASSIST_FOCUS, enable ? null : new ConflictParam().disable(), FeatureId.EXTERNAL_CONFLICT_OVER_TEMPERRATURE, false);
                env.getUiService().setConflictParam(FeatureId.LP_FLASH, enable ? null : new ConflictParam().disable(), FeatureId.EXTERNAL_CONFLICT_OVER_TEMPERRATURE);
            }
        }
    }
}
