/*
 * Runs the camera screen's keep-on countdown, the black power-saving screen and the LCD
 * compensation light. keepScreenOnAwhile sets FLAG_KEEP_SCREEN_ON and posts a delayed message to a
 * main-looper handler. When that message fires, enterPowerSavingMode closes the camera and shows a
 * full-screen dialog. A touch on its text, one of the listed keys, back or cancel then calls
 * exitPowerSavingMode, which reopens the camera and re-arms the countdown. Faces, eye gaze,
 * captures and user interaction restart or suspend the countdown through shared flags (hasFace,
 * isCapturing, isBlackScreenEnable, isDestroyed); onAttach starts the countdown and onDetach stops
 * it. Brightness and LCD current are set through window attributes, reflective PowerManager calls
 * and delayed extend commands.
 */
package com.huawei.camera2.function.screen;

import outlined.shared.helper.log.LogHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.camera2.params.Face;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Range;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.api.platform.BlackScreenEmptyCoverView;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.SimpleFullScreenView;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.AwarenessExpService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.FaceDetectionService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.commonui.RotateTextView;
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.ui.model.NotchType;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.util.BalProductUtil;
import com.huawei.util.IntegratedModeUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScreenController {

    /**
     * Fallback window brightness fraction (0 to 1), kept when transformBrightness returns -1 in
     * the constructor.
     */
    private static final float ORIGIN_DESIGN_CAMERA_BRIGHTNESS = 0.7f;
    /**
     * Handler message codes. Codes 5 to 8 come from getCurrentSetMessage for an LCD light mode,
     * and handleMessage maps each one to a single extend command.
     */
    private static final int MSG_CLEAR_SCREEN_DELAY = 1;
    private static final int MSG_RESET_LCD_COMPENSATION = 2;
    private static final int MSG_DISMISS_POWER_SAVING_DIALOG = 3;
    private static final int MSG_LCD_SCREEN_BRIGHTNESS = 4;
    private static final int MSG_LCD_SCREEN_CURRENT_SET_NORMAL = 5;
    private static final int MSG_LCD_SCREEN_CURRENT_SET_NORMAL_CAPTURE = 6;
    private static final int MSG_LCD_SCREEN_CURRENT_SET_ENHANCE_CIRCLE = 7;
    private static final int MSG_LCD_SCREEN_CURRENT_SET_ENHANCE_FULL = 8;
    private static final int MSG_REGISTER_EYE_GAZE = 9;

    /**
     * Milliseconds onDetach waits before dismissing the dialog when the camera is paused.
     */
    private static final int DISMISS_POWER_SAVING_DIALOG_DELAY = 500;
    /**
     * Milliseconds between reopening the camera and removing the dialog in exitPowerSavingMode.
     */
    private static final int DELAY_TIME_FOR_EXIT_POWER_SAVING = 200;

    /**
     * Delay in ms used when the configured delay is 60 s and the system screen-off timeout is at
     * most this value.
     */
    private static final long ENTER_POWER_WAIT_TIME = 30000L;
    /**
     * Multiplier that turns seconds into the millisecond delays the handler takes, e.g. 45 s
     * becomes 45000 ms.
     */
    private static final long MICRO_SECOND_TO_SECOND = 1000L;
    /**
     * Absolute level for MSG_LCD_SCREEN_BRIGHTNESS; setLcdScreenBrightness divides it by 255,
     * giving about 0.627.
     */
    private static final int LCD_SCREEN_BRIGHTNESS_LEVEL = 160;
    /**
     * Compared with the configured seconds delay; only a value of exactly 60 consults the system
     * timeout.
     */
    private static final int SECOND_TO_MINUTE = 60;
    /**
     * Animation time in ms used when the compensation light is reset by message and when onAttach
     * restores brightness.
     */
    private static final int SCREEN_START_TIME = 30;
    /**
     * Seconds before the black screen at which gaze detection registers; with a 60000 ms delay the
     * registration message fires at 52000 ms.
     */
    private static final int REGISTER_EYE_GAZE_ADVANCE = 8;
    /**
     * Level passed to transformBrightness together with a max and a min; the result divided by 255
     * becomes cameraBrightness.
     */
    private static final int TRANSFORM_BRIGHTNESS_LEVEL = 240;
    /**
     * Max and min passed to transformBrightness when no customised brightness range is configured.
     */
    private static final int MAX_TRANSFORM_BRIGHTNESS_LEVEL = 255;
    private static final int MIN_TRANSFORM_BRIGHTNESS_LEVEL = 4;
    /**
     * Added to a 24-bit RGB value to force full alpha: 0x00FFFFFF plus this gives 0xFFFFFFFF,
     * opaque white.
     */
    private static final int DEFAULT_COLOR = 0xff000000;
    /**
     * Modes matched against curModeName. In these modes keepScreenOnAwhile arms no countdown,
     * resetScreenOn leaves FLAG_KEEP_SCREEN_ON set, and exitBlackScreen keeps the screen on.
     */
    private static final List<String> DISABLE_SCREEN_BLACK_MODES = Arrays.asList(
            "com.huawei.camera2.mode.smartfollow.SmartFollowMode",
            "com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode",
            "com.huawei.camera2.mode.distributedcamera.DistributedVideoMode");
    private static final String TAG = ScreenController.class.getSimpleName();

    /**
     * Set only when the given context is an Activity; most methods return early when it is null or
     * reported inactive.
     */
    private Activity activity;
    private Context context;
    private CameraService cameraService;
    private UiServiceInterface uiService;
    private PlatformService platformService;
    private UserActionService userActionService;
    private ActivityLifeCycleService activityLifeCycleService;
    private FaceDetectionService faceDetectionService;
    private AwarenessExpService swingService;

    /**
     * Value is in milliseconds. It is recomputed in the constructor and on each onAttach.
     */
    private long enterPowerSavingDelay; // Delay time before entering the power saving mode
    /**
     * Set by onDetach and cleared by onAttach. While it is true, keepScreenOnAwhile and
     * showPowerSavingModeView do nothing.
     */
    private boolean isDestroyed;
    /**
     * Last orientation given to setOrientation; reapplied to the text of a newly created dialog.
     */
    private int orientation;
    private PowerManager powerManager;
    /**
     * Decides whether processPowerSavingMode adds FLAG_SHOW_WHEN_LOCKED to the dialog window.
     */
    private boolean isSecureCamera = false;
    /**
     * True between onCaptureStart and onCaptureFinished. It blocks exitBlackScreen,
     * enableBlackScreen and the face- or gaze-driven re-arming of the countdown.
     */
    private boolean isCapturing = false;
    /**
     * Maintained by lifeCycleListener. While it is true, a click on the dialog text does not exit,
     * and onDetach schedules the dialog's dismissal.
     */
    private boolean isCameraPaused = false;
    /**
     * Window brightness fraction that resetScreenBrightness applies in automatic brightness mode.
     */
    private float cameraBrightness = ORIGIN_DESIGN_CAMERA_BRIGHTNESS;

    /**
     * Non-null only while the black screen dialog exists. enterPowerSavingMode refuses to run
     * while it is set, and onBackPressed uses it to decide whether to exit.
     */
    private Dialog powerSavingModeView = null;
    /**
     * Blank view; the dialog's onShow wraps it in a cover view shown full screen.
     */
    private View emptyView = null;
    /**
     * Full-screen LCD compensation light view. It is inflated in onAttach when null and dropped in
     * onDetach.
     */
    private View view = null;
    /**
     * When false, the screen is kept on with no countdown instead of counting down to the black
     * screen.
     */
    private boolean isBlackScreenEnable = true;
    /**
     * Computed in onAttach; gates every eye-gaze message and callback registration.
     */
    private boolean isSwingEyeGazeEnable = false;
    /**
     * Listeners get onEnter before the camera closes and onExit when the delayed removal runs
     * after an exit; addCallback skips duplicates.
     */
    private List<BlackScreenService.BlackScreenStateCallback> stateCallbacks = new ArrayList<>(10);
    /**
     * A single instance, so the barrier inserted before the dialog is shown is the same object
     * removed on show or on failure.
     */
    private final UserActionBarrier barrierAllEvent = new UserActionBarrier(UserActionBarrier.Type.ALL);

    /**
     * True while the face detector reports a face. keepScreenOnAwhile returns while it is set, so
     * a visible face holds the screen on.
     */
    private boolean hasFace = false;
    /**
     * Mode name from the last onAttach; checked against DISABLE_SCREEN_BLACK_MODES.
     */
    private String curModeName = "";

    /**
     * Bound to the main looper, so each message runs on the UI thread. Its delayed messages act as
     * timers for the black screen, gaze registration and LCD current.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_CLEAR_SCREEN_DELAY:
                    // With a watch-connect status or on a car product, the black screen is skipped
                    // and the countdown restarts, so the check repeats after another full delay.
                    if (!WatchConnectServiceManager.getInstance().isInWatchConnectStatus()
                            && !ProductTypeUtil.isCarProduct()) {
                        Log.debug(TAG, "handleMessage: " + handler);
                        // should stop check eye gaze when black screen coming
                        stopEyeGazeMsg();
                        // false marks the call as not delayed, so enterPowerSavingMode returns
                        // early for an external capture intent.
                        enterPowerSavingMode(false);
                    } else {
                        Log.debug(TAG, "handleMessage: ignore clear screen message.");
                        keepScreenOnAwhile();
                    }
                    break;
                case MSG_RESET_LCD_COMPENSATION:
                    // Mode 0 sends no extend command, so this only cancels pending current
                    // messages and restores brightness over SCREEN_START_TIME ms.
                    resetLcdCompensateLight(0, SCREEN_START_TIME);
                    break;
                case MSG_DISMISS_POWER_SAVING_DIALOG:
                    removePowerSavingModeView();
                    break;
                case MSG_LCD_SCREEN_BRIGHTNESS:
                    setLcdScreenBrightness(LCD_SCREEN_BRIGHTNESS_LEVEL);
                    break;
                case MSG_LCD_SCREEN_CURRENT_SET_NORMAL:
                    // Messages 5 to 8 each send one fixed extend command after the animation time
                    // queued in setLcdCompensateLightOn has passed.
                    HwCameraAdapterWrap.getHwExtendCommand().sendCommand(14);
                    break;
                case MSG_LCD_SCREEN_CURRENT_SET_NORMAL_CAPTURE:
                    HwCameraAdapterWrap.getHwExtendCommand().sendCommand(15);
                    break;
                case MSG_LCD_SCREEN_CURRENT_SET_ENHANCE_CIRCLE:
                    HwCameraAdapterWrap.getHwExtendCommand().sendCommand(16);
                    break;
                case MSG_LCD_SCREEN_CURRENT_SET_ENHANCE_FULL:
                    HwCameraAdapterWrap.getHwExtendCommand().sendCommand(17);
                    break;
                case MSG_REGISTER_EYE_GAZE:
                    // Runs REGISTER_EYE_GAZE_ADVANCE seconds before the black screen, so gaze is
                    // only watched near the end of the countdown.
                    if (swingService != null) {
                        swingService.addEyeGazeCallback(eyeGazeAwarenessCallback);
                    }
                    break;
                default:
                    Log.verbose(TAG, "Unhandled message: " + message.what);
                    break;
            }
        }
    };

    /**
     * Looks up optional services, gets the PowerManager, then derives cameraBrightness and the
     * power-saving delay. The PowerManager must be fetched before transformBrightness, which calls
     * a method on it reflectively. Example: a transform result of 178 gives cameraBrightness 178 /
     * 255, about 0.698; a result of -1 keeps the 0.7 default.
     */
    public ScreenController(Context context, CameraService cameraService, UiServiceInterface uiService,
                            PlatformService platformService) {
        this.context = context;
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        this.cameraService = cameraService;
        this.uiService = uiService;
        this.platformService = platformService;
        // A null platformService leaves these service fields null.
        if (platformService != null) {
            userActionService = platformService.getService(UserActionService.class);
            activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
            if (activityLifeCycleService != null) {
                activityLifeCycleService.addCallback(lifeCycleListener);
            }
            faceDetectionService = platformService.getService(FaceDetectionService.class);
        }
        Object powerService = activity.getSystemService(Context.POWER_SERVICE);
        if (powerService instanceof PowerManager) {
            powerManager = (PowerManager) powerService;
        }
        // A configured range supplies the max and min; otherwise 255 and 4 are used. Either way
        // level 240 is transformed.
        Range<Integer> brightnessRange = CustomConfigurationUtilHelper.getScreenBrightnessRange();
        int brightness;
        if (brightnessRange != null) {
            brightness = transformBrightness(brightnessRange.getUpper(), brightnessRange.getLower(),
                    TRANSFORM_BRIGHTNESS_LEVEL);
        } else {
            brightness = transformBrightness(MAX_TRANSFORM_BRIGHTNESS_LEVEL, MIN_TRANSFORM_BRIGHTNESS_LEVEL,
                    TRANSFORM_BRIGHTNESS_LEVEL);
        }
        this.cameraBrightness = brightness != -1 ? brightness / 255.0f : cameraBrightness;
        initEnterPowerSavingDelay();
    }

    /**
     * Cancels pending LCD current messages before a new light state is set. A pending NORMAL
     * message is not just dropped: its command is sent at once so that state still takes effect.
     * The other three messages are only removed.
     */
    private void clearSetCurrentModeDelayMessage() {
        if (handler.hasMessages(MSG_LCD_SCREEN_CURRENT_SET_NORMAL)) {
            handler.removeMessages(MSG_LCD_SCREEN_CURRENT_SET_NORMAL);
            HwCameraAdapterWrap.getHwExtendCommand().sendCommand(14);
        }
        handler.removeMessages(MSG_LCD_SCREEN_CURRENT_SET_NORMAL_CAPTURE);
        handler.removeMessages(MSG_LCD_SCREEN_CURRENT_SET_ENHANCE_CIRCLE);
        handler.removeMessages(MSG_LCD_SCREEN_CURRENT_SET_ENHANCE_FULL);
    }

    /**
     * Show power saving mode view.
     */
    private void doPowerSavingModeViewShow() {
        // An IllegalArgumentException and any other exception from show() take the same recovery
        // path.
        try {
            Log.debug(TAG, "doPowerSavingModeViewShow begin.");
            powerSavingModeView.show();
            Log.debug(TAG, "doPowerSavingModeViewShow end.");
        } catch (IllegalArgumentException ill) {
            Log.error(TAG, "IllegalArgumentException");
            onPowerSavingModeViewShowFailed();
        } catch (Exception e) {
            Log.debug(TAG, "powerSavingModeView show exception!");
            onPowerSavingModeViewShowFailed();
        }
    }

    /**
     * Lift the barrier and leave the power saving mode when the dialog could not be shown.
     */
    private void onPowerSavingModeViewShowFailed() {
        // Without this, the barrier inserted in showPowerSavingModeView would stay, because onShow
        // never runs. The exit is posted to the handler rather than run inline, so it happens
        // after the failed show attempt returns.
        userActionService.removeBarrier(barrierAllEvent);
        handler.post(() -> exitPowerSavingMode());
    }

    /**
     * Exit the power saving mode and reopen the camera.
     */
    private void exitPowerSavingMode() {
        // Nothing is reopened unless ActivityUtil reports the activity active.
        if (!ActivityUtil.isActivityActive(activity)) {
            return;
        }

        Log.info(TAG, "exitPowerSavingMode");
        // The persisted mode decides which camera device is reopened; two mode cases are rewritten
        // before that.
        final ModeSwitchService switchService = platformService.getService(ModeSwitchService.class);
        String currentMode = switchService.getActualPersistedMode();

        // In integrated mode with back-front twins video, reopen the front-back twins video mode.
        if (IntegratedModeUtil.isIntegratedMode(currentMode) && AppUtil.isBackFrontIxdeZoMode()) {
            currentMode = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode";
        }
        // This rewrite is also persisted for the current entry type, so later reads of the
        // persisted mode return the replacement name.
        if (ModeUtil.isIxdeZoModeWithFrontBackCameraInTetonExpand(currentMode)) {
            currentMode = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode";
            PreferencesUtil.writePersistMode(ActivityUtil.getCameraEntryType(activity), currentMode, true);
        }

        // The device is switched for the mode before openCamera is called.
        cameraService.switchCameraDevice(currentMode);

        if (cameraService instanceof CameraController) {
            ((CameraController) cameraService).openCamera(activity);
        }

        // The dialog is removed 200 ms later by the runnable, which also calls each listener's
        // onExit. exitBlackScreen then restarts the countdown or keeps the screen on.
        handler.postDelayed(removePowerSavingModeViewRunnable, DELAY_TIME_FOR_EXIT_POWER_SAVING);
        exitBlackScreen();
        WatchConnectServiceManager.getInstance().setIsBlackScreenShowing(false);
    }

    /**
     * Maps an LCD light mode to the delayed message that sets LCD current. Modes 2, 3 and 4 get
     * their own messages, 1 and 6 map to NORMAL, and anything else maps to 0, which callers treat
     * as no message. Example: mode 5 returns 0, so nothing is queued.
     */
    private int getCurrentSetMessage(int lcdLightMode) {
        int message;
        switch (lcdLightMode) {
            case 2:
                message = MSG_LCD_SCREEN_CURRENT_SET_NORMAL_CAPTURE;
                break;
            case 3:
                message = MSG_LCD_SCREEN_CURRENT_SET_ENHANCE_CIRCLE;
                break;
            case 4:
                message = MSG_LCD_SCREEN_CURRENT_SET_ENHANCE_FULL;
                break;
            case 1:
            case 6:
                message = MSG_LCD_SCREEN_CURRENT_SET_NORMAL;
                break;
            default:
                message = 0;
                break;
        }
        Log.info(TAG, "getCurrentSetMessage transform lcdLightMode:" + lcdLightMode + " to message:" + message);
        return message;
    }

    /**
     * Derives enterPowerSavingDelay in ms. A custom delay of 0 seconds falls back to a resource
     * value. Only a value of 60 looks at the system timeout: 15000 ms gives 30000 ms, while a
     * missing setting or 120000 ms gives 60000 ms. Any other value is scaled directly, e.g. 45
     * gives 45000 ms.
     */
    private void initEnterPowerSavingDelay() {
        // Stays -1 when the setting is missing, which falls outside the 1 to 30000 range checked
        // below.
        int timeout = -1;
        try {
            timeout = Settings.System
                    .getInt(this.context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException snfe) {
            Log.debug(TAG, "Can not find setting: " + Settings.System.SCREEN_OFF_TIMEOUT + System.lineSeparator()
                    + snfe.getCause());
        }
        int secondsDelay = CustUtil.getPowerSavingDelayTime();
        if (secondsDelay == 0) {
            secondsDelay = this.context.getResources().getInteger(R.integer.power_saving_mode_delay);
        }
        if (secondsDelay == SECOND_TO_MINUTE) {
            if (timeout > 0 && timeout <= ENTER_POWER_WAIT_TIME) {
                enterPowerSavingDelay = ENTER_POWER_WAIT_TIME;
            } else {
                enterPowerSavingDelay = MICRO_SECOND_TO_SECOND * SECOND_TO_MINUTE;
            }
        } else {
            enterPowerSavingDelay = secondsDelay * MICRO_SECOND_TO_SECOND;
        }
    }

    /**
     * Configure the power saving mode window and its listeners.
     */
    private void processPowerSavingMode() {
        // Must run after the Dialog is created and before show(), because the window flags,
        // animation, content and listeners are all set here.
        powerSavingModeView.getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        // A secure camera shows over the lock screen, a normal launch dismisses the keyguard, and
        // an external capture intent gets neither flag.
        if (isSecureCamera) {
            powerSavingModeView.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else if (!ActivityUtil.isExternalCaptureIntent(activity)) {
            powerSavingModeView.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        } else {
            Log.debug(TAG, "Ignore this case.");
        }
        powerSavingModeView.getWindow().setWindowAnimations(R.style.powerDismissAnimation);
        // This layout supplies the power_saving_text view that showPowerSavingModeView and
        // setOrientation look up.
        powerSavingModeView.setContentView(R.layout.power_saving_mode_view_fixed_text);

        powerSavingModeView.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Once the dialog is shown, a blank cover view goes full screen unless the UI
                // service asks to retain its current full-screen view. User actions are then
                // unblocked.
                if (!uiService.isFullScreenViewNeedRetain()) {
                    uiService.showFullScreenView(new BlackScreenEmptyCoverView(emptyView));
                }
                userActionService.removeBarrier(barrierAllEvent);
            }
        });
        powerSavingModeView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Mirrors onShow: the full-screen view is hidden only in the case where onShow
                // would have shown the cover.
                if (!uiService.isFullScreenViewNeedRetain()) {
                    uiService.hideFullScreenView();
                }
            }
        });

        powerSavingModeView.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.debug(TAG, "oncancel exit powersaving mode.");
                // Cancel leaves power saving mode the same way a tap does.
                exitPowerSavingMode();
            }
        });

        // Some hardware keys exit the power saving mode.
        powerSavingModeView.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                LogHelper.logIntWithTag("keycode is ", keyCode, TAG);
                // Two raw key codes and both volume keys leave power saving mode and are consumed.
                // Other keys return false and get the dialog's default handling, where back
                // triggers cancel.
                if (717 == keyCode
                        || 724 == keyCode
                        || KeyEvent.KEYCODE_VOLUME_UP == keyCode
                        || KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {

                    exitPowerSavingMode();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Remove power saving mode view from window.
     */
    private void removePowerSavingModeView() {
        // Nulling the field lets enterPowerSavingMode run again, and removing the runnable
        // prevents a later duplicate removal. Called directly, by message or from onDestroy, it
        // fires no onExit callbacks.
        Log.debug(TAG, Log.Domain.GUI, "removePowerSavingModeView " + powerSavingModeView);
        if (powerSavingModeView != null) {
            powerSavingModeView.dismiss();
            powerSavingModeView = null;
        }
        handler.removeCallbacks(removePowerSavingModeViewRunnable);
    }

    /**
     * Reports time in the persisted mode for the entry type. The camera id defaults to the
     * ability's default id. The mode defaults to the photo mode for a back-facing camera and to
     * the beauty mode otherwise. The black screen entry is then reported.
     */
    private void reportMsg(int entryType) {
        String defaultCameraId = PreferencesUtil
                .readPersistCameraId(entryType, HwCameraAdapterWrap.getCameraAbility().getDefaultCameraId());
        String defaultCameraMode = HwCameraAdapterWrap.getCameraAbility().isBackFacingCamera(defaultCameraId)
                ? "com.huawei.camera2.mode.photo.PhotoMode" : "com.huawei.camera2.mode.beauty.BeautyMode";
        String modeName = PreferencesUtil.readPersistMode(entryType, defaultCameraMode);
        ReporterWrap.reportTimeInModes(modeName, System.currentTimeMillis(), "enter_power_saving",
                SecurityUtil.parseInt(defaultCameraId));

        ReporterWrap.atEnterBlackScreen();
    }

    /**
     * Turns the compensation light off. It hides an attached light view and cancels pending
     * current messages. It sends command 13 for mode 5 or 14 for any other non-zero mode, then
     * restores normal brightness over animationTime.
     */
    private void resetLcdCompensateLight(int lcdLightMode, int animationTime) {
        LogHelper.logTwoInts("resetLcdCompensateLight lcdLightMode:", lcdLightMode, " animationTime:",
                animationTime, TAG);
        if (view != null && view.isAttachedToWindow()) {
            uiService.hideFullScreenView();
        }
        clearSetCurrentModeDelayMessage();

        if (lcdLightMode == 5) {
            HwCameraAdapterWrap.getHwExtendCommand().sendCommand(13);
        } else if (lcdLightMode != 0) {
            HwCameraAdapterWrap.getHwExtendCommand().sendCommand(14);
        } else {
            Log.debug(TAG, "resetLcdCompensateLight: Ignore this case.");
        }
        // The color argument is not read when isMaxBrightness is false.
        setScreenMaxBrightness(false, -1, animationTime);
    }

    /**
     * In automatic brightness mode the window uses cameraBrightness. In manual mode, or when the
     * setting is missing, the override is cleared so the window follows the system level.
     */
    private void resetScreenBrightness() {
        Log.debug(TAG, "resetScreenBrightness");
        int mode = Settings.System.getInt(this.activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        float brightness = mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC ? cameraBrightness
                : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        setScreenBrightness(brightness);
    }

    /**
     * Clear FLAG_KEEP_SCREEN_ON so that the black screen mode can start.
     */
    private void resetScreenOn() {
        // The countdown and gaze detection are cancelled before the mode check, so they stop even
        // when the flag is left set.
        Log.info(TAG, "resetScreenOn");
        handler.removeMessages(MSG_CLEAR_SCREEN_DELAY);
        stopEyeGazeMsg();
        if (activity == null || DISABLE_SCREEN_BLACK_MODES.contains(curModeName)) {
            return;
        }

        // The flag is cleared on the UI thread, where window flags are changed.
        activity.runOnUiThread(() -> activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    }

    /**
     * Calls a PowerManager method by reflection. If the method is missing or throws, the failure
     * is logged and the call is skipped.
     */
    private void setBrightnessAnimationTime(boolean animationEnabled, int millisecond) {
        try {
            Log.info(TAG, "animationEnabled" + animationEnabled + ",millisecond=" + millisecond);
            Method method = powerManager.getClass()
                    .getMethod("setBrightnessAnimationTime", Boolean.TYPE, Integer.TYPE);
            method.invoke(powerManager, animationEnabled, millisecond);
        } catch (NoSuchMethodException ex) {
            Log.warn(TAG, "Cannot found setBrightnessAnimationTime Method");
        } catch (InvocationTargetException e) {
            Log.warn(TAG, "InvocationTargetException");
        } catch (IllegalAccessException e) {
            Log.warn(TAG, "IllegalAccessException");
        }
    }

    private void setScreenBrightness(float brightness) {
        setScreenBrightness(brightness, false);
    }

    /**
     * isMove subtracts brightness from the current override instead of replacing it; e.g. 0.8
     * minus 0.1 gives 0.7. The change runs on the UI thread because window attributes are changed
     * there.
     */
    private void setScreenBrightness(float brightness, boolean isMove) {
        ActivityUtil.runOnUiThread(activity, () -> {
            Window window = activity.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            if (isMove) {
                params.screenBrightness -= brightness;
            } else {
                params.screenBrightness = brightness;
            }
            window.setAttributes(params);
        });
    }

    /**
     * When true, enables the brightness animation for animationTime ms and sets brightness to the
     * configured compensate value over 255 (255 gives 1.0). When false, disables the animation and
     * restores normal brightness.
     */
    private void setScreenMaxBrightness(boolean isMaxBrightness, int color, int animationTime) {
        if (isMaxBrightness) {
            setBrightnessAnimationTime(true, animationTime);
            // Set Max of Screen Brightness
            int max = CustomConfigurationUtilHelper.getLcdCompensateBrightValue();
            LogHelper.logIntWithTag("MaxBrightness is true, value = ", max, TAG);
            setScreenBrightness(max / 255.0f);
        } else {
            setBrightnessAnimationTime(false, 0);
            resetScreenBrightness();
        }
    }

    /**
     * Builds and shows the black screen dialog. It is skipped after detach or when the activity is
     * inactive, which leaves powerSavingModeView null.
     */
    private void showPowerSavingModeView() {
        Log.debug(TAG, "showPowerSavingModeView");
        if (!ActivityUtil.isActivityActive(this.activity) || isDestroyed) {
            return;
        }
        // Inflated anew for each dialog; onShow wraps it in the full-screen cover.
        emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
        powerSavingModeView = new Dialog(this.activity, R.style.fullscreenDialog);
        if (powerSavingModeView.getWindow() != null) {
            Log.debug(TAG, "PowerSavingModeView with is " + powerSavingModeView.getWindow()
                    .getAttributes().width + "PowerSavingModeView height is " + powerSavingModeView.getWindow()
                    .getAttributes().height);
        }

        // Sets the content view, so this must come before findViewById below can return the text
        // view.
        processPowerSavingMode();

        // Add listener for the "Power saving mode ..." text view.
        TextView powerSavingModeTextView = (TextView) powerSavingModeView.findViewById(R.id.power_saving_text);
        if (powerSavingModeTextView != null) {
            Log.debug(TAG, "TextView width is " + powerSavingModeTextView
                    .getWidth() + "TextView height is " + powerSavingModeTextView.getHeight());

            powerSavingModeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click while the camera is paused is ignored.
                    if (!isCameraPaused) {
                        Log.debug(TAG, "onclick exit power saving mode.");
                        exitPowerSavingMode();
                    }
                }
            });

            powerSavingModeTextView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Exits on ACTION_DOWN unless detached, and consumes every touch event.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !isDestroyed) {
                        Log.debug(TAG, "ontouch exit power saving mode.");
                        exitPowerSavingMode();
                    }
                    return true;
                }
            });
        }

        Window window = powerSavingModeView.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog window fills the screen and draws behind the system bars.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        Log.debug(TAG, "View width is " + lp.width + "View height is " + lp.height);
        lp.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        lp.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

        // For a notch-in-activity layout or the product type checked here, the dialog also extends
        // into the short-edge display cutout.
        if (((UiInfo) LogHelper.getUiInfo(context)).notchType == NotchType.NOTCH_IN_ACTIVITY
                || ProductTypeUtil.isTetonProduct()) {
            Log.info(TAG, "set LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES");
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setAttributes(lp);

        Log.debug(TAG, "powerSavingModeView.show() " + powerSavingModeView);
        // All user actions are blocked from here until the dialog's onShow listener removes the
        // barrier. If show() throws, onShow never runs, so the failure path removes the barrier.
        userActionService.insertBarrier(barrierAllEvent);
        doPowerSavingModeViewShow();
    }

    /**
     * Schedules gaze registration only when gaze detection is enabled; the delay is in ms.
     */
    private void startEyeGazeMsg(long delay) {
        if (this.isSwingEyeGazeEnable) {
            this.handler.sendEmptyMessageDelayed(MSG_REGISTER_EYE_GAZE, delay);
        }
    }

    /**
     * Removes both a pending registration message and a live callback, so gaze detection stops
     * whether or not registration has happened yet.
     */
    private void stopEyeGazeMsg() {
        if (this.isSwingEyeGazeEnable) {
            this.handler.removeMessages(MSG_REGISTER_EYE_GAZE);
            if (this.swingService != null) {
                this.swingService.removeEyeGazeCallback(this.eyeGazeAwarenessCallback);
            }
        }
    }

    /**
     * Calls PowerManager.transformBrightness reflectively and returns its int result, or -1 when
     * the method is missing or fails. Callers treat -1 as no value.
     */
    private int transformBrightness(int max, int min, int level) {
        int brightness = -1;
        boolean isTransformed = false;
        LogHelper.logStringWithTag(LogHelper.buildTwoInts("app: transformBrightness: max = ", max,
                ";min = ", min, "; level = "), level, TAG);
        try {
            Method method = powerManager.getClass().getMethod("transformBrightness",
                    Integer.TYPE, Integer.TYPE, Integer.TYPE);
            brightness = (Integer) method.invoke(powerManager, max, min, level);
            isTransformed = true;
        } catch (NoSuchMethodException ex) {
            Log.warn(TAG, "transformBrightness,NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.warn(TAG, "transformBrightness,IllegalAccessException");
        } catch (IllegalArgumentException ex) {
            Log.warn(TAG, "transformBrightness,IllegalArgumentException");
        } catch (InvocationTargetException ex) {
            Log.warn(TAG, "transformBrightness,InvocationTargetException");
        } finally {
            if (!isTransformed) {
                Log.info(TAG, "app: transformBrightness: brightness = -1");
            }
        }
        if (isTransformed) {
            LogHelper.logIntInfoWithTag("app: transformBrightness: brightness = ", brightness, TAG);
        }
        return brightness;
    }

    /**
     * Add callback when black screen lifecycle state change.
     * @param callback callback instance
     */
    public void addCallback(BlackScreenService.BlackScreenStateCallback callback) {
        // Duplicates are ignored, so a listener registered twice is called once per notification.
        if (this.stateCallbacks.contains(callback)) {
            return;
        }
        this.stateCallbacks.add(callback);
    }

    /**
     * Disable black screen and keep the screen on.
     */
    public void disableBlackScreen() {
        // With the flag false, exitBlackScreen, onCaptureFinished and the face or gaze callbacks
        // keep the screen on instead of restarting the countdown.
        isBlackScreenEnable = false;
        this.keepScreenOn();
        Log.debug(TAG, Log.Domain.MISC, "disableBlackScreen: ");
    }

    /**
     * Enable black screen when the paused bar is not visible.
     */
    public void enableBlackScreen() {
        // The flag is set before the guards, so it holds even when no countdown starts now.
        isBlackScreenEnable = true;
        if (!ActivityUtil.isActivityActive(this.activity)) {
            return;
        }
        if (isCapturing) {
            return;
        }
        // The paused bar's visibility is read on the UI thread; while the bar is visible no
        // countdown starts.
        ActivityUtil.runOnUiThread(activity, () -> {
            if (UiUtil.getPausedBarVisibility(this.context) != View.VISIBLE) {
                keepScreenOnAwhile();
            }
        });
    }

    /**
     * Enter power saving mode.
     */
    public void enterPowerSavingMode(boolean delayed) {

        // Returns when a dialog is already showing, after detach, or when the activity is
        // inactive. A non-delayed call with an external capture intent also returns, so the
        // countdown never blacks out such a capture.
        if (powerSavingModeView != null || isDestroyed) {
            return;
        }
        if (!ActivityUtil.isActivityActive(this.activity)) {
            return;
        }

        if ((!delayed) && ActivityUtil.isExternalCaptureIntent(this.activity)) {
            return;
        }
        Log.info(TAG, Log.Domain.WKF, "enterPowerSavingMode");
        // Order matters here. Listeners are told first, the camera close is started
        // asynchronously, and the dialog is shown. Only after that does this thread wait for the
        // close to finish.
        WatchConnectServiceManager.getInstance().setIsBlackScreenShowing(true);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        for (BlackScreenService.BlackScreenStateCallback callback : stateCallbacks) {
            callback.onEnter();
        }
        // close camera before showing the black screen.
        ((CameraController) cameraService).closeCameraAsync();
        showPowerSavingModeView();
        WatchConnectServiceManager.getInstance().hideConfirmDialog(true);
        // Reapplies the stored orientation, without animation, so the new dialog's text is rotated
        // correctly.
        setOrientation(this.orientation, false);
        //wait camera device closed.
        ((CameraController) cameraService).waitCloseCameraDone();

        // On fold display products in display mode 4, a collaborate mode with a non-zero
        // collaborate status is exited and a tag is set. Otherwise the tag is cleared; onPause
        // also clears it.
        if (ProductTypeUtil.isFoldDispProduct() && AppUtil.getDisplayMode() == 4) {
            final ModeSwitchService switchService = platformService.getService(ModeSwitchService.class);
            String currentMode = switchService.getActualPersistedMode();
            if (ModeUtil.isCollaborateMode(currentMode) && !(AppUtil.getCollaborateStatus() == 0)) {
                AppUtil.exitCollaborationMode(false);
                AppUtil.setEnterBlackScreenInCollaborateModeTag(true);
            } else {
                AppUtil.setEnterBlackScreenInCollaborateModeTag(false);
            }
        }

        int entryType = ActivityUtil.getCameraEntryType(activity);
        reportMsg(entryType);

        // Copies the persisted camera id, defaulting to the back camera, into the last camera id
        // for this entry type.
        PreferencesUtil.writeLastCameraId(entryType,
                PreferencesUtil.readPersistCameraId(entryType, ConstantValue.CAMERA_BACK_NAME));
    }

    /**
     * Does nothing during capture or when the activity is inactive. Otherwise it keeps the screen
     * on with no countdown when black screen is disabled or the mode is excluded, and restarts the
     * countdown in all other cases.
     */
    void exitBlackScreen() {
        if (isCapturing || !ActivityUtil.isActivityActive(this.activity)) {
            return;
        }
        if (!isBlackScreenEnable || DISABLE_SCREEN_BLACK_MODES.contains(curModeName)) {
            Log.debug(TAG, "exitBlackScreen: ");
            keepScreenOn();
        } else {
            keepScreenOnAwhile();
        }
    }

    /**
     * Keeps the screen on with no countdown: the pending timer and gaze detection are cancelled on
     * the UI thread before the flag is set.
     */
    void keepScreenOn() {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            Log.debug(TAG, "keepScreenOn remove msg");
            handler.removeMessages(MSG_CLEAR_SCREEN_DELAY);
            // stop eye gaze detection
            stopEyeGazeMsg();
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        });
    }

    /**
     * Keep the screen on for a while, then enter power saving mode.
     */
    void keepScreenOnAwhile() {
        // Restarts the countdown; skipped for excluded modes, while a face is present, or after
        // detach. Each call cancels the previous timer, so the black screen fires
        // enterPowerSavingDelay ms after the most recent call.
        if (activity == null) {
            return;
        }
        if (DISABLE_SCREEN_BLACK_MODES.contains(curModeName)) {
            // no black screen in these modes.
            return;
        }
        if (hasFace || isDestroyed) {
            return;
        }

        activity.runOnUiThread(() -> {
            handler.removeMessages(MSG_CLEAR_SCREEN_DELAY);
            // stop eye gaze detection
            stopEyeGazeMsg();
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Log.debug(TAG, "keepScreenOnAwhile post msg: " + enterPowerSavingDelay);
            handler.sendEmptyMessageDelayed(MSG_CLEAR_SCREEN_DELAY, enterPowerSavingDelay);
            // Gaze registers 8 s early, so 60000 ms gives 52000 ms. A delay under 8000 ms gives a
            // negative value, which Handler treats as no delay.
            startEyeGazeMsg(enterPowerSavingDelay - REGISTER_EYE_GAZE_ADVANCE * MICRO_SECOND_TO_SECOND);
        });
    }

    /**
     * Prepares the controller for a mode. It records the mode name, registers for face detection
     * and clears isDestroyed. Unless AppUtil.isRecordSwitchFaceState() is true, it also resets the
     * capture and enable flags. It ends with exitBlackScreen, which starts the first countdown.
     */
    public void onAttach(boolean isFaceTrackingEnable, String modeName) {
        // add face detection callback
        curModeName = modeName;
        if (faceDetectionService != null) {
            faceDetectionService.addFaceDetectionChangedCallback(this.faceDetectionChangedCallback);
        }
        // Re-reads the delay on each attach, so a changed system timeout or configuration takes
        // effect.
        initEnterPowerSavingDelay();

        this.isDestroyed = false;
        if (!AppUtil.isRecordSwitchFaceState()) {
            isCapturing = false;
            isBlackScreenEnable = true;
        }

        // Inflated only when null; onDetach nulls it, so each attach after a detach inflates a new
        // view.
        if (view == null) {
            view = View.inflate(context, R.layout.full_screen_lcd, null);
            view.setBackgroundColor(context.getResources().getColor(R.color.lcd_compensation_light));
            // Modify the height of light leak mask
            View lightLeakMask = view.findViewById(R.id.full_screen_light_leak_mask);
            ViewGroup.LayoutParams params = lightLeakMask.getLayoutParams();
            // The light leak mask gets the product height when enabled, and 0 otherwise so it
            // takes no space.
            if (CustomConfigurationUtil.isLightLeakMaskEnabled()) {
                params.height = BalProductUtil.getLightLeakMaskHeight(context);
            } else {
                params.height = 0;
            }
            Log.info(TAG, "set light leak mask height:" + params.height);
            lightLeakMask.setLayoutParams(params);
        }
        // Starts from normal brightness with the brightness animation disabled.
        setScreenMaxBrightness(false, -1, SCREEN_START_TIME);

        // The awareness service is fetched lazily and kept across attaches.
        if (platformService != null && swingService == null) {
            swingService = platformService.getService(AwarenessExpService.class);
        }
        // Gaze detection needs the custom switch, face tracking for this mode, and a non-null
        // service.
        boolean isEnable = CustomConfigurationUtilHelper.isSwingEyeGazeEnabled() && isFaceTrackingEnable
                && swingService != null;
        this.isSwingEyeGazeEnable = isEnable;
        Log.debug(TAG, "onAttach: ");
        exitBlackScreen();
    }

    /**
     * While the dialog exists, back leaves power saving mode and is consumed; otherwise false lets
     * the caller handle the key.
     */
    public boolean onBackPressed() {
        if (powerSavingModeView != null) {
            exitPowerSavingMode();
            return true;
        }
        return false;
    }

    /**
     * Clears the capture flag first. Then, on the main looper, it restarts the countdown or keeps
     * the screen on depending on isBlackScreenEnable.
     */
    public void onCaptureFinished() {
        Log.debug(TAG, "onCaptureFinished");
        isCapturing = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isBlackScreenEnable) {
                    keepScreenOnAwhile();
                } else {
                    keepScreenOn();
                }
            }
        });
    }

    /**
     * Keeps the screen on with no countdown for the whole capture; onCaptureFinished reverses
     * this.
     */
    void onCaptureStart() {
        Log.debug(TAG, "onCaptureStart");
        isCapturing = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                keepScreenOn();
            }
        });
    }

    /**
     * Cancels a pending delayed dismissal, removes the dialog without onExit callbacks, and
     * unregisters the lifecycle listener added in the constructor.
     */
    public void onDestroy() {
        handler.removeMessages(MSG_DISMISS_POWER_SAVING_DIALOG);
        removePowerSavingModeView();
        if (activityLifeCycleService != null) {
            activityLifeCycleService.removeCallback(lifeCycleListener);
        }
    }

    /**
     * Steps in order: drop the light view and disable the brightness animation. If paused,
     * schedule the dialog dismissal 500 ms later. Unless isRecordSwitchFaceState is true, clear
     * keep-screen-on. Then mark the controller detached so no new countdown or dialog starts.
     */
    void onDetach() {
        view = null;

        setBrightnessAnimationTime(false, 0);

        if (isCameraPaused) {
            handler.removeMessages(MSG_DISMISS_POWER_SAVING_DIALOG);
            handler.sendEmptyMessageDelayed(MSG_DISMISS_POWER_SAVING_DIALOG, DISMISS_POWER_SAVING_DIALOG_DELAY);
        }
        if (!AppUtil.isRecordSwitchFaceState()) {
            resetScreenOn();
        }

        this.isDestroyed = true;
        // remove face detection callback
        if (faceDetectionService != null) {
            faceDetectionService.removeFaceDetectionChangedCallback(this.faceDetectionChangedCallback);
        }
        // Face and enable flags are reset so that stale state does not carry into the next attach.
        this.hasFace = false;
        this.isBlackScreenEnable = false;
    }

    /**
     * User interaction restarts the countdown through exitBlackScreen, subject to its capture and
     * activity checks.
     */
    public void onUserInteraction() {
        Log.debug(TAG, Log.Domain.OPS, "user interaction start");
        if (activity == null) {
            return;
        }
        exitBlackScreen();
        Log.debug(TAG, Log.Domain.OPS, "user interaction end");
    }

    /**
     * Remove callback when black screen lifecycle state change.
     * @param callback callback instance
     */
    public void removeCallback(BlackScreenService.BlackScreenStateCallback callback) {
        this.stateCallbacks.remove(callback);
    }

    /**
     * Runs the reset on the UI thread because it touches views and window attributes.
     */
    void setLcdCompensateLightOff(int lcdLightMode, int animationTime) {
        activity.runOnUiThread(() -> resetLcdCompensateLight(lcdLightMode, animationTime));
    }

    /**
     * Turns the compensation light on, on the UI thread. Modes 0 and 4 show the light view full
     * screen; other modes hide an attached light view. Mode 6 also sends command 12. Brightness
     * then rises to max over animationTime, and the mode's current message is queued after the
     * same delay. Example: mode 2 with 300 ms queues MSG_LCD_SCREEN_CURRENT_SET_NORMAL_CAPTURE at
     * 300 ms.
     */
    void setLcdCompensateLightOn(int color, int lcdLightMode, int animationTime) {
        activity.runOnUiThread(() -> {
            if (view != null) {
                if (needShowFullScreen(lcdLightMode)) {
                    uiService.showFullScreenView(new SimpleFullScreenView(view));
                    if (color != -1) {
                        // -1 means no color. Any other value gets 0xff000000 added; e.g.
                        // 0x00FF8800 becomes opaque 0xFFFF8800.
                        view.setBackgroundColor(color + DEFAULT_COLOR);
                        LogHelper.logIntInfoWithTag("BackgroundColor ", color, TAG);
                    } else if (lcdLightMode == 4) {
                        view.setBackgroundColor(Color.WHITE);
                        Log.info(TAG, "setLcdCompensateLightOn set fullscreen white color ");
                    } else {
                        view.setBackgroundColor(context.getResources().getColor(R.color.lcd_compensation_light, null));
                    }
                } else if (view.isAttachedToWindow()) {
                    uiService.hideFullScreenView();
                } else {
                    Log.debug(TAG, "Ignore this case.");
                }
            }

            if (lcdLightMode == 6) {
                HwCameraAdapterWrap.getHwExtendCommand().sendCommand(12);
            }
            setScreenMaxBrightness(true, color, animationTime);
            Log.info(TAG, "SetMaxBrightness");
            // Set the LCD current after the animation time
            int msg = getCurrentSetMessage(lcdLightMode);
            // A message of 0 means the mode has no current setting.
            // clearSetCurrentModeDelayMessage cancels these messages if the light is turned off
            // first.
            if (msg != 0) {
                handler.sendEmptyMessageDelayed(msg, animationTime);
            }
        });
    }

    /**
     * Converts an absolute 0 to 255 level into a fraction, e.g. 160 gives about 0.627. The change
     * is not posted; the handler path already runs on the main thread.
     */
    void setLcdScreenBrightness(int brightness) {
        final Window win = activity.getWindow();
        final WindowManager.LayoutParams params = win.getAttributes();
        float brightnessRatio;
        brightnessRatio = brightness / 255.0f;
        params.screenBrightness = brightnessRatio;
        win.setAttributes(params);
    }

    /**
     * Set orientation of configuration.
     * @param orientation window orientation
     * @param animation has animation
     */
    public void setOrientation(int orientation, boolean animation) {
        // Stored even when no dialog exists, so enterPowerSavingMode can reapply it later.
        this.orientation = orientation;

        if (this.powerSavingModeView != null) {
            Log.debug(TAG, "orientation is " + this.orientation);
            RotateTextView powerSavingModeTextView = (RotateTextView) powerSavingModeView
                    .findViewById(R.id.power_saving_text);
            if (powerSavingModeTextView != null) {
                // The orientation is converted to a window rotation in degrees for the rotating
                // text.
                powerSavingModeTextView.setOrientation(LandscapeUtil.getWindowRotateDegree(orientation),
                        animation);
            }
        }
    }

    public void setSecureCamera(boolean isSecureCamera) {
        // Read when the next dialog is configured; a dialog already shown keeps the flags it was
        // given.
        this.isSecureCamera = isSecureCamera;
    }

    /**
     * Posted 200 ms after an exit. It is the only removal path that calls onExit on each listener.
     */
    private Runnable removePowerSavingModeViewRunnable = new Runnable() {
        @Override
        public void run() {
            removePowerSavingModeView();
            for (BlackScreenService.BlackScreenStateCallback callback : stateCallbacks) {
                callback.onExit();
            }
        }
    };

    private ActivityLifeCycleService.LifeCycleCallback lifeCycleListener = new
            ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onPause() {
            // Setting the window animations to 0 removes the dismiss animation for a dialog still
            // present while paused. The collaborate tag is also cleared.
            ScreenController.this.isCameraPaused = true;
            if (powerSavingModeView != null) {
                Window window = powerSavingModeView.getWindow();
                if (window != null) {
                    window.setWindowAnimations(0);
                }
            }
            AppUtil.setEnterBlackScreenInCollaborateModeTag(false);
        }

        @Override
        public void onResume() {
            ScreenController.this.isCameraPaused = false;
        }

        @Override
        public void onDestroy() {
            // none
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            // none
        }
    };

    /**
     * Acts only on transitions. When the first face appears, hasFace is set and the screen is kept
     * on. When the faces are lost, the countdown restarts if black screen is enabled, no capture
     * is running and the activity is active. Repeated reports of the same state do nothing.
     */
    private FaceDetectionService.FaceDetectionChangedCallback faceDetectionChangedCallback =
            new FaceDetectionService.FaceDetectionChangedCallback() {
        @Override
        public void onBiggestFaceRectChanged(Rect biggestFaceRect) {
            if (biggestFaceRect != null && !ScreenController.this.hasFace) {
                ScreenController.this.hasFace = true;
                ScreenController.this.keepScreenOn();
                Log.debug(TAG, "face from 0 to more");
            } else if (biggestFaceRect == null && ScreenController.this.hasFace) {
                ScreenController.this.hasFace = false;
                Log.debug(TAG, "face from more to 0");
                if (ScreenController.this.isBlackScreenEnable && !isCapturing &&
                        ActivityUtil.isActivityActive(ScreenController.this.activity)) {
                    ScreenController.this.keepScreenOnAwhile();
                }
            } else {
                Log.pass();
            }
        }

        @Override
        public void onFaceStatisticsChanged(Face[] faces) {
            // none
        }
    };

    /**
     * When gaze is detected, the countdown restarts under the same conditions as face loss, and
     * then gaze detection is stopped through stopEyeGazeMsg.
     */
    private AwarenessExpService.EyeGazeAwarenessCallback eyeGazeAwarenessCallback = new
            AwarenessExpService.EyeGazeAwarenessCallback() {
        @Override
        public void onEyeGazeChanged(boolean hasEyeGaze) {
            if (hasEyeGaze) {
                Log.debug(TAG, "detect eye gaze, reset screen on time");
                if (ScreenController.this.isBlackScreenEnable
                        && !ScreenController.this.isCapturing &&
                        ActivityUtil.isActivityActive(ScreenController.this.activity)) {
                    ScreenController.this.keepScreenOnAwhile();
                }
                ScreenController.this.stopEyeGazeMsg();
            }
        }
    };

    /**
     * Only modes 0 and 4 show the full-screen light view.
     */
    private boolean needShowFullScreen(int lcdLightMode) {
        return ((lcdLightMode == 0) || (lcdLightMode == 4));
    }
}
