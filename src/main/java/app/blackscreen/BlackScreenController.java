package app.blackscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.camera2.params.Face;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Range;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.TaskById;
import androidx.activity.result.MessageLog;
import androidx.fragment.app.IntLog;

import com.huawei.camera.R;
import com.huawei.camera.controller.BuilderLogger;
import com.huawei.camera.controller.PairLogger;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.SimpleFullScreenView;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.AwarenessExpService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.FaceDetectionService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.PermissionService;
import com.huawei.camera2.api.platform.service.SuperMacroService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.commonui.RotateTextView;
import com.huawei.camera2.commonui.RunnableRouter;
import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;
import com.huawei.camera2.ui.model.NotchType;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.Size;
import com.huawei.camera2.utils.TreasureBoxUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import mivovia.material.HwCameraAdapterWrap;

import app.camera.halffold.ActionRunnable;

import app.shortcut.MivoViaModeConfig;
import app.shortcut.ViewAnimUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class BlackScreenController {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Modes in this list never get the black screen: showBlackScreen does nothing for them,
     * refreshBlackScreen hides it, and onDetach skips its UI-thread reset.
     */
    private static final List<String> excludedModes = Arrays.asList("com.huawei.camera2.mode.smartfollow.SmartFollowMode", "com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode", "com.huawei.camera2.mode.distributedcamera.DistributedVideoMode");
    private Activity activity;
    private AwarenessExpService awarenessService;
    private boolean blackScreenEnabled = true;
    /**
     * Listeners for entering and leaving power saving. addBlackScreenCallback skips duplicates.
     * enterPowerSavingMode calls onEnter on each listener, and exitRunnable calls onExit on each.
     */
    private ArrayList blackScreenCallbacks = new ArrayList(10);
    private boolean captureInProgress = false;
    private CameraService cameraService;
    private String currentMode = "";
    private boolean detached;
    private Context context;
    private boolean eyeGazeEnabled = false;
    /**
     * Reacts only to changes between "no face" and "some face", so a stream of face rectangles
     * does not show or hide the screen again on every frame.
     */
    private FaceDetectionService.FaceDetectionChangedCallback faceDetectionCallback = new FaceDetectionService.FaceDetectionChangedCallback() {
        @Override
        public final void onFaceStatisticsChanged(Face[] faces) {
        }

        @Override
        public final void onBiggestFaceRectChanged(Rect rect) {
            BlackScreenController blackScreenMng = BlackScreenController.this;
            // First face after none: set faceDetected before hiding. While faceDetected is true,
            // showBlackScreen returns without acting until the face is gone again.
            if (rect != null && !blackScreenMng.faceDetected) {
                blackScreenMng.faceDetected = true;
                blackScreenMng.hideBlackScreen();
                Log.debug("i", "face from 0 to more");
            } else if (rect == null && blackScreenMng.faceDetected) {
                blackScreenMng.faceDetected = false;
                Log.debug("i", "face from more to 0");
                // Same three-part guard used by the super macro and eye-gaze callbacks: black
                // screen enabled, no capture running, and activity still active.
                if (blackScreenMng.blackScreenEnabled && !blackScreenMng.captureInProgress && ActivityUtil.isActivityActive(blackScreenMng.activity)) {
                    blackScreenMng.showBlackScreen();
                }
            } else {
                Log.pass();
            }
        }
    };
    private boolean faceDetected = false;
    private FaceDetectionService faceDetectionService;
    /**
     * Bound to the main looper, so every delayed message and every Runnable posted here runs on
     * the UI thread, in the order it was posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            BlackScreenController blackScreenMng = BlackScreenController.this;
            switch (msg.what) {
                case 1:
                    // On watch-connected, car or emulator devices the timeout never enters power
                    // saving. showBlackScreen is called in its place.
                    if (WatchConnectServiceManager.getInstance().isInWatchConnectStatus() || ProductTypeUtil.isCarProduct() || ExceptionFormatter.isEmulator()) {
                        Log.debug("i", "handleMessage: ignore clear screen message.");
                        blackScreenMng.showBlackScreen();
                        return;
                    }
                    Log.debug("i", "handleMessage: " + String.valueOf(blackScreenMng.handler));
                    // The gaze listener goes away before entering, so a late gaze event cannot
                    // call showBlackScreen while the power-saving dialog is being built.
                    blackScreenMng.removeEyeGazeCallback();
                    blackScreenMng.enterPowerSavingMode(false);
                    return;
                case 2:
                    // Mode 0 with a 30 ms animation: resetLcdCompensateLight sends no mode
                    // command, hides the mask and restores normal brightness.
                    blackScreenMng.resetLcdCompensateLight(0, 30);
                    return;
                case 3:
                    blackScreenMng.removePowerSavingModeView();
                    return;
                case 4:
                    blackScreenMng.setDimBrightness();
                    return;
                case 5:
                    // Messages 5 to 8 are queued by applyLcdLightMode with a delay equal to the
                    // brightness animation time. Each one sends a fixed command number, from 14
                    // for message 5 up to 17 for message 8.
                    HwCameraAdapterWrap.getHwExtendCommand().sendCommand(14);
                    return;
                case 6:
                    HwCameraAdapterWrap.getHwExtendCommand().sendCommand(15);
                    return;
                case 7:
                    HwCameraAdapterWrap.getHwExtendCommand().sendCommand(16);
                    return;
                case 8:
                    HwCameraAdapterWrap.getHwExtendCommand().sendCommand(17);
                    return;
                case 9:
                    // Message 9 is queued by resetPowerSavingTimer ahead of the timeout. It
                    // registers the gaze callback only if the awareness service was obtained in
                    // onAttach.
                    if (blackScreenMng.awarenessService != null) {
                        blackScreenMng.awarenessService.addEyeGazeCallback(blackScreenMng.eyeGazeCallback);
                        return;
                    }
                    return;
                default:
                    StringBuilder sb = new StringBuilder("Unhandled message: ");
                    sb.append(msg.what);
                    Log.verbose("i", sb.toString());
                    return;
            }
        }
    };
    private boolean keepScreenOn = false;
    /**
     * onPause turns off the dialog window's animations so nothing animates while the activity is
     * paused. The paused flag blocks exitOnClick and makes onDetach delay the dialog's removal.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public final void onPause() {
            BlackScreenController.this.paused = true;
            if (BlackScreenController.this.powerSavingDialog != null) {
                Window powerSavingWindow = BlackScreenController.this.powerSavingDialog.getWindow();
                if (powerSavingWindow != null) {
                    powerSavingWindow.setWindowAnimations(0);
                }
            }
            AppUtil.setEnterBlackScreenInCollaborateModeTag(false);
        }

        @Override
        public final void onResume() {
            BlackScreenController.this.paused = false;
        }
    };
    private ActivityLifeCycleService lifeCycleService;
    private View lightLeakMaskView = null;
    /**
     * Window brightness used while automatic brightness is on. The constructor replaces it when
     * the reflective transformBrightness call succeeds.
     */
    private float normalBrightness = 0.7f;
    private int orientation;
    private boolean paused = false;
    /**
     * Power-saving timeout in milliseconds, worked out by updatePowerSavingDelay and used as the
     * delay of message 1.
     */
    private long powerSavingDelay;
    /**
     * Runs 200 ms after exitPowerSavingMode reopens the camera, so the opaque dialog stays up
     * while the camera restarts. removePowerSavingModeView also cancels it if it is still pending.
     */
    private Runnable exitRunnable = new Runnable() {
        @Override
        public final void run() {
            BlackScreenController.this.removePowerSavingModeView();
            Iterator it = BlackScreenController.this.blackScreenCallbacks.iterator();
            while (it.hasNext()) {
                ((BlackScreenService.BlackScreenStateCallback) it.next()).onExit();
            }
        }
    };
    /**
     * Non-null exactly while the power-saving dialog exists. enterPowerSavingMode refuses to build
     * a second one, and handleBackPressed uses it to decide whether to consume back.
     */
    private Dialog powerSavingDialog = null;
    private PowerManager powerManager;
    private PlatformService platformService;
    private SuperMacroService superMacroService;
    private SuperMacroService.SuperMacroCallback superMacroCallback = new SuperMacroService.SuperMacroCallback() {
        @Override
        public final void onShow() {
        }

        @Override
        public final void onHide() {
        }

        @Override
        public final void onEnter() {
            BlackScreenController blackScreenMng = BlackScreenController.this;
            if (blackScreenMng.blackScreenEnabled && !blackScreenMng.captureInProgress && ActivityUtil.isActivityActive(blackScreenMng.activity)) {
                blackScreenMng.showBlackScreen();
            }
        }

        @Override
        public final void onExit() {
            BlackScreenController blackScreenMng = BlackScreenController.this;
            if (blackScreenMng.blackScreenEnabled && !blackScreenMng.captureInProgress && ActivityUtil.isActivityActive(blackScreenMng.activity)) {
                blackScreenMng.showBlackScreen();
            }
        }
    };
    UiServiceInterface uiService;
    UserActionService userActionService;
    /**
     * Barrier of type ALL inserted into the user action service just before the dialog is shown.
     */
    final UserActionBarrier userActionBarrier = new UserActionBarrier(UserActionBarrier.Type.ALL);
    View powerSavingView = null;
    /**
     * One-shot: once a gaze is detected the listener unregisters itself, and only a later message
     * 9 registers it again.
     */
    private AwarenessExpService.EyeGazeAwarenessCallback eyeGazeCallback = new AwarenessExpService.EyeGazeAwarenessCallback() {
        @Override
        public final void onEyeGazeChanged(boolean detected) {
            if (detected) {
                BlackScreenController blackScreenMng = BlackScreenController.this;
                Log.debug("i", "detect eye gaze, reset screen on time");
                if (blackScreenMng.blackScreenEnabled && !blackScreenMng.captureInProgress && ActivityUtil.isActivityActive(blackScreenMng.activity)) {
                    blackScreenMng.showBlackScreen();
                }
                blackScreenMng.removeEyeGazeCallback();
            }
        }
    };

    /**
     * Wires up the services, registers the lifecycle callback, works out normal brightness and the
     * first power-saving delay. It reads the power service from this.activity, so the context
     * passed in must be an Activity.
     */
    public BlackScreenController(Context context2, CameraService cameraService2, PlatformService platformService2, UiServiceInterface uiService2) {
        this.context = context2;
        if (context2 instanceof Activity) {
            this.activity = (Activity) context2;
        }
        this.cameraService = cameraService2;
        this.uiService = uiService2;
        this.platformService = platformService2;
        if (this.platformService != null) {
            this.userActionService = this.platformService.getService(UserActionService.class);
            this.lifeCycleService = this.platformService.getService(ActivityLifeCycleService.class);
            if (this.lifeCycleService != null) {
                this.lifeCycleService.addCallback(this.lifeCycleCallback);
            }
            this.faceDetectionService = this.platformService.getService(FaceDetectionService.class);
            this.superMacroService = this.platformService.getService(SuperMacroService.class);
        }
        Object service = this.activity.getSystemService("power");
        if (service instanceof PowerManager) {
            this.powerManager = (PowerManager) service;
        }
        // Without a configured range, the brightness scale runs from 4 to 255.
        Range<Integer> range = CustomConfigurationUtilHelper.getScreenBrightnessRange();
        int maxBrightness = 255;
        int minBrightness = 4;
        if (range != null) {
            maxBrightness = range.getUpper().intValue();
            minBrightness = range.getLower().intValue();
        }
        // Returns -1 when the reflective call fails. For example, a result of 204 gives
        // normalBrightness = 204 / 255 = 0.8, while -1 keeps the 0.7 default.
        int pwmBrightness = transformBrightnessLevel(maxBrightness, minBrightness);
        if (pwmBrightness != -1) {
            this.normalBrightness = ((float) pwmBrightness) / 255.0f;
        }
        updatePowerSavingDelay();
    }

    /**
     * contains() uses equals(), so registering the same callback twice leaves a single entry and a
     * single notification per event.
     */
    public final void addBlackScreenCallback(BlackScreenService.BlackScreenStateCallback callback) {
        if (!this.blackScreenCallbacks.contains(callback)) {
            this.blackScreenCallbacks.add(callback);
        }
    }

    /**
     * Clearing the flag before hiding makes the guards in the face, macro, gaze and
     * capture-finished paths refuse to show again until enableBlackScreen runs.
     */
    public final void disableBlackScreen() {
        this.blackScreenEnabled = false;
        hideBlackScreen();
        Log.debug("i", Log.Domain.MISC, "disableBlackScreen: ");
    }

    /**
     * Queues the UI work only when the activity is active and no capture is running. During a
     * capture, onCaptureFinished picks up the new flag instead.
     */
    public final void enableBlackScreen() {
        this.blackScreenEnabled = true;
        if (ActivityUtil.isActivityActive(this.activity) && !this.captureInProgress) {
            ActivityUtil.runOnUiThread(this.activity, new unnamed.DispatchRunnable(this, 5));
        }
    }

    /**
     * force lets an external capture intent enter power saving as well. Without force, such
     * intents are left alone.
     */
    public final void enterPowerSavingMode(boolean force) {
        // An existing dialog, a detached controller or an inactive activity makes this call do
        // nothing, so repeated timeouts cannot stack dialogs.
        if (this.powerSavingDialog != null || this.detached || !ActivityUtil.isActivityActive(this.activity)) {
            return;
        }
        if (force || !ActivityUtil.isExternalCaptureIntent(this.activity)) {
            Log.info("i", Log.Domain.WKF, "enterPowerSavingMode");
            WatchConnectServiceManager.getInstance().setIsBlackScreenShowing(true);
            // Dropping FLAG_KEEP_SCREEN_ON lets the system screen-off timeout apply again while
            // the black dialog is up.
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Iterator it = this.blackScreenCallbacks.iterator();
            while (it.hasNext()) {
                ((BlackScreenService.BlackScreenStateCallback) it.next()).onEnter();
            }
            ((CameraController) this.cameraService).closeCameraAsync();
            Log.debug("i", "showPowerSavingModeView");
            // Rechecked because the listeners' onEnter calls and the camera close above run before
            // this point.
            if (ActivityUtil.isActivityActive(this.activity) && !this.detached) {
                this.powerSavingView = LayoutInflater.from(this.context).inflate(R.layout.power_saving_mode_view, null);
                this.powerSavingDialog = new Dialog(this.activity, R.style.dialog_fullscreen_opaque_background);
                if (this.powerSavingDialog.getWindow() != null) {
                    BuilderLogger.log(new StringBuilder("PowerSavingModeView with is ").append(this.powerSavingDialog.getWindow().getAttributes().width)
                            .append("PowerSavingModeView height is "), this.powerSavingDialog.getWindow().getAttributes().height, "i");
                }
                this.powerSavingDialog.getWindow().addFlags(66816);
                // Keep-screen-on lets the dialog show over the lock screen. Otherwise, for a
                // normal launch, it dismisses the keyguard. An external capture intent that
                // reached here through force gets neither flag.
                if (this.keepScreenOn) {
                    this.powerSavingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                } else if (!ActivityUtil.isExternalCaptureIntent(this.activity)) {
                    this.powerSavingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                } else {
                    Log.debug("i", "Ignore this case.");
                }
                this.powerSavingDialog.getWindow().setWindowAnimations(R.style.Theme_Dialog_close_window);
                this.powerSavingDialog.setContentView(R.layout.power_saving_mode_tips_view);
                // Show, dismiss, cancel and key events are handled by separate listener objects
                // that keep a reference to this controller.
                this.powerSavingDialog.setOnShowListener(new ShowListener(this));
                this.powerSavingDialog.setOnDismissListener(new DismissListener(this));
                this.powerSavingDialog.setOnCancelListener(new CancelListener(this));
                this.powerSavingDialog.setOnKeyListener(new KeyListener(this));
                TextView powerSavingTips = (TextView) this.powerSavingDialog.findViewById(R.id.power_saving_mode_view);
                if (powerSavingTips != null) {
                    StringBuilder sb2 = new StringBuilder("TextView width is ");
                    sb2.append(powerSavingTips.getWidth());
                    sb2.append("TextView height is ");
                    sb2.append(powerSavingTips.getHeight());
                    Log.debug("i", sb2.toString());
                    // Clicks and touches on the tip text both lead back out of power saving,
                    // through exitOnClick and onTouchExit.
                    powerSavingTips.setOnClickListener(new ClickDispatcher(this, 0));
                    powerSavingTips.setOnTouchListener(new TouchForwarder(this));
                }
                Window dialogWindow = this.powerSavingDialog.getWindow();
                WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
                // -1 is MATCH_PARENT, so the dialog window covers the whole display.
                wlp.width = -1;
                wlp.height = -1;
                BuilderLogger.log(new StringBuilder("View width is ").append(wlp.width).append("View height is "), wlp.height, "i");
                wlp.flags |= 0x80000000;
                wlp.flags |= 134217728;
                // Per the log text, the window is laid out into the short-edge display cutout when
                // the notch is in the activity or on Teton products.
                if (((UiInfo) ZoomTypeAdapter.currentUiInfo(this.context)).notchType == NotchType.NOTCH_IN_ACTIVITY || ProductTypeUtil.isTetonProduct()) {
                    Log.info("i", "set LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES");
                    wlp.layoutInDisplayCutoutMode = 1;
                }
                dialogWindow.setAttributes(wlp);
                Log.debug("i", "powerSavingModeView.show() " + this.powerSavingDialog);
                // The barrier goes in before show(). Any exception from show() is logged and
                // swallowed, and the rest of the entry sequence still runs.
                this.userActionService.insertBarrier(this.userActionBarrier);
                try {
                    Log.debug("i", "doPowerSavingModeViewShow begin.");
                    this.powerSavingDialog.show();
                    Log.debug("i", "doPowerSavingModeViewShow end.");
                } catch (IllegalArgumentException e) {
                    Log.error("i", "IllegalArgumentException");
                } catch (Exception e2) {
                    Log.debug("i", "powerSavingModeView show exception!");
                }
            }
            WatchConnectServiceManager.getInstance().hideConfirmDialog(true);
            // Re-applies the stored orientation so the new dialog's tip text gets its rotation
            // and, on landscape products, its layout.
            setOrientation(this.orientation, false);
            ((CameraController) this.cameraService).waitCloseCameraDone();
            // On a fold product in display mode 4 with a collaborate mode active, collaboration is
            // left and a tag records that, so the state can be restored later. In every other case
            // on that product the tag is cleared.
            if (ProductTypeUtil.isFoldDispProduct() && AppUtil.getDisplayMode() == 4) {
                String curMode = this.platformService.getService(ModeSwitchService.class).getActualPersistedMode();
                if (!ModeUtil.isCollaborateMode(curMode) || AppUtil.getCollaborateStatus() == 0) {
                    AppUtil.setEnterBlackScreenInCollaborateModeTag(false);
                } else {
                    AppUtil.exitCollaborationMode(false);
                    AppUtil.setEnterBlackScreenInCollaborateModeTag(true);
                }
            }
            int entryId = ActivityUtil.getCameraEntryType(this.activity);
            TreasureBoxUtil.hideSecondOptionInBox(this.context);
            String cameraId = PreferencesUtil.readPersistCameraId(entryId, HwCameraAdapterWrap.getCameraAbility().getDefaultCameraId());
            // The mode report falls back to the photo mode for a back-facing camera and the beauty
            // mode otherwise, when no mode is persisted for this entry.
            ReporterWrap.reportTimeInModes(PreferencesUtil.readPersistMode(entryId, HwCameraAdapterWrap.getCameraAbility().isBackFacingCamera(cameraId) ? "com.huawei.camera2.mode.photo.PhotoMode" : "com.huawei.camera2.mode.beauty.BeautyMode"), System.currentTimeMillis(), "enter_power_saving", SecurityUtil.parseInt(cameraId));
            ReporterWrap.atEnterBlackScreen();
            PermissionService permissionService = this.platformService.getService(PermissionService.class);
            if (permissionService != null) {
                permissionService.hidePermissionDialog();
            }
            // Stores the persisted camera id for this entry as the last camera, falling back to
            // the back camera name.
            PreferencesUtil.writeLastCameraId(entryId, PreferencesUtil.readPersistCameraId(entryId, ConstantValue.CAMERA_BACK_NAME));
        }
    }

    /**
     * Back is consumed only while the dialog exists. Otherwise false lets normal back handling go
     * on.
     */
    public final boolean handleBackPressed() {
        if (this.powerSavingDialog == null) {
            return false;
        }
        exitPowerSavingMode();
        return true;
    }

    /**
     * Does nothing before an activity is known. The hide work itself is posted to the UI thread.
     */
    final void hideBlackScreen() {
        if (this.activity != null) {
            this.activity.runOnUiThread(new TaskById(this, 8));
        }
    }

    /**
     * Must run before the black screen can show, because it clears detached and re-registers the
     * callbacks that onDetach removes.
     */
    public final void onAttach(String mode, boolean hasEyeGaze) {
        this.currentMode = mode;
        if (this.faceDetectionService != null) {
            this.faceDetectionService.addFaceDetectionChangedCallback(this.faceDetectionCallback);
        }
        if (this.superMacroService != null) {
            this.superMacroService.addSuperMacroCallback(this.superMacroCallback);
        }
        // Recomputed on every attach, so a change to the system screen timeout takes effect on the
        // next mode.
        updatePowerSavingDelay();
        this.detached = false;
        // While the record switch-face state is set, the capture and enabled flags from before the
        // detach are kept.
        if (!AppUtil.isRecordSwitchFaceState()) {
            this.captureInProgress = false;
            this.blackScreenEnabled = true;
        }
        // The mask is inflated only once per attach cycle, because onDetach sets it to null. Its
        // top part matches the preview top margin when the light-leak mask is configured, and is 0
        // otherwise.
        if (this.lightLeakMaskView == null) {
            this.lightLeakMaskView = View.inflate(this.context, R.layout.light_leak_mask, null);
            this.lightLeakMaskView.setBackgroundColor(this.context.getResources().getColor(R.color.preview_cover_background_default_color));
            View backgroundView = this.lightLeakMaskView.findViewById(R.id.top_mask);
            ViewGroup.LayoutParams lp = backgroundView.getLayoutParams();
            if (CustomConfigurationUtil.isLightLeakMaskEnabled()) {
                lp.height = ViewAnimUtil.getPreviewTopMargin(this.context);
            } else {
                lp.height = 0;
            }
            Log.info("i", "set light leak mask height:" + lp.height);
            backgroundView.setLayoutParams(lp);
        }
        // Restores normal brightness with a 30 ms animation, undoing any maximum brightness left
        // over from an LCD light mode.
        setScreenBrightness(30, false);
        if (this.platformService != null && this.awarenessService == null) {
            this.awarenessService = this.platformService.getService(AwarenessExpService.class);
        }
        // Eye gaze needs the config switch, the caller's flag and an awareness service. When it is
        // false, removeEyeGazeCallback and message 9 scheduling are skipped.
        this.eyeGazeEnabled = CustomConfigurationUtilHelper.isSwingEyeGazeEnabled() && hasEyeGaze && this.awarenessService != null;
        Log.debug("i", "onAttach: ");
        refreshBlackScreen();
    }

    /**
     * The flag is cleared at once, but the show or hide is posted to the main handler, so it runs
     * after any capture-start work already in the queue.
     */
    public final void onCaptureFinished() {
        Log.debug("i", "onCaptureFinished");
        this.captureInProgress = false;
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                BlackScreenController blackScreenMng = BlackScreenController.this;
                if (blackScreenMng.blackScreenEnabled) {
                    blackScreenMng.showBlackScreen();
                } else {
                    blackScreenMng.hideBlackScreen();
                }
            }
        });
    }

    /**
     * Set synchronously, so refreshBlackScreen and the callback guards stop showing the black
     * screen right away, even before the posted hide runs.
     */
    final void onCaptureStart() {
        Log.debug("i", "onCaptureStart");
        this.captureInProgress = true;
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                BlackScreenController.this.hideBlackScreen();
            }
        });
    }

    /**
     * Removes any pending delayed removal from onDetach and dismisses the dialog now.
     */
    public final void onDestroy() {
        this.handler.removeMessages(3);
        removePowerSavingModeView();
        if (this.lifeCycleService != null) {
            this.lifeCycleService.removeCallback(this.lifeCycleCallback);
        }
    }

    /**
     * Tears down per-mode state. Along with onAttach, it brackets one mode session.
     */
    final void onDetach() {
        this.lightLeakMaskView = null;
        setBrightnessAnimationTime(0, false);
        // While paused, the dialog is removed 500 ms later through message 3. Any earlier pending
        // message 3 is dropped first, so only one is queued.
        if (this.paused) {
            this.handler.removeMessages(3);
            this.handler.sendEmptyMessageDelayed(3, 500);
        }
        // Outside the record switch-face state, the power-saving timeout and eye-gaze detection
        // are cancelled, so no timeout can fire between modes.
        if (!AppUtil.isRecordSwitchFaceState()) {
            Log.info("i", "resetScreenOn");
            this.handler.removeMessages(1);
            removeEyeGazeCallback();
            if (!(this.activity == null || excludedModes.contains(this.currentMode))) {
                this.activity.runOnUiThread(new RunnableRouter(this, 6));
            }
        }
        // From here on showBlackScreen and enterPowerSavingMode refuse to act until onAttach runs
        // again.
        this.detached = true;
        if (this.faceDetectionService != null) {
            this.faceDetectionService.removeFaceDetectionChangedCallback(this.faceDetectionCallback);
        }
        if (this.superMacroService != null) {
            this.superMacroService.removeSuperMacroCallback(this.superMacroCallback);
        }
        this.faceDetected = false;
        // Clearing faceDetected keeps a face seen in the old mode from suppressing the black
        // screen after the next attach.
        this.blackScreenEnabled = false;
    }

    /**
     * Each interaction goes through refreshBlackScreen, which shows or hides the black screen
     * according to the current flags.
     */
    public final void onUserInteraction() {
        Log.debug("i", Log.Domain.OPS, "user interaction start");
        if (this.activity == null) {
            return;
        }
        refreshBlackScreen();
        Log.debug("i", Log.Domain.OPS, "user interaction end");
    }

    public final void removeBlackScreenCallback(BlackScreenService.BlackScreenStateCallback callback) {
        this.blackScreenCallbacks.remove(callback);
    }

    /**
     * Both helpers move LCD light work onto the UI thread. The second one calls applyLcdLightMode
     * with the mode and colour arguments in its parameter order.
     */
    final void scheduleLcdLightModeOnUi(int lcdLightMode, int animationTime) {
        this.activity.runOnUiThread(new BitmapLoadRunnable(lcdLightMode, animationTime, 0, this));
    }

    final void applyLcdLightModeOnUi(int backgroundColor, int lcdLightMode, int animationTime) {
        this.activity.runOnUiThread(() -> applyLcdLightMode(this, lcdLightMode, backgroundColor, animationTime));
    }

    public final void setKeepScreenOn(boolean screenOn) {
        this.keepScreenOn = screenOn;
    }

    /**
     * The field is written before the UI post, so a dialog created later also picks up this
     * orientation through enterPowerSavingMode.
     */
    public final void setOrientation(final int orientation2, final boolean smoothScale) {
        this.orientation = orientation2;
        ActivityUtil.runOnUiThread((Activity) this.context, new Runnable() {
            @Override
            public final void run() {
                BlackScreenController blackScreenMng = BlackScreenController.this;
                Dialog dialog = blackScreenMng.powerSavingDialog;
                if (dialog != null) {
                    Log.debug("i", "orientation is " + blackScreenMng.orientation);
                    RotateTextView powerSavingTips = (RotateTextView) dialog.findViewById(R.id.power_saving_mode_view);
                    if (powerSavingTips != null) {
                        BlackScreenController.updateLandscapeLayout(blackScreenMng, powerSavingTips);
                        // The rotation comes from the orientation2 argument. The log line above
                        // reads the field, which a newer call may have changed in the meantime.
                        powerSavingTips.setOrientation(LandscapeUtil.getWindowRotateDegree(orientation2), smoothScale);
                    }
                }
            }
        });
    }

    /**
     * Works out powerSavingDelay in milliseconds. A configured value other than 60 seconds is used
     * as is. The value 60 is adjusted by the system screen-off timeout.
     */
    private void updatePowerSavingDelay() {
        long delay;
        int delaySettings;
        try {
            delay = (long) Settings.System.getInt(this.context.getContentResolver(), "screen_off_timeout");
        } catch (Settings.SettingNotFoundException e) {
            // A missing setting counts as -1, which takes the 60000 ms branch below.
            delay = -1;
            StringBuilder sb = new StringBuilder("Can not find setting: screen_off_timeout");
            sb.append(System.lineSeparator());
            sb.append(e.getCause());
            Log.debug("i", sb.toString());
        }
        // A non-zero customisation value wins over the resource integer.
        int delaySettings2 = CustUtil.getPowerSavingDelayTime();
        if (delaySettings2 != 0) {
            delaySettings = delaySettings2;
        } else {
            delaySettings = this.context.getResources().getInteger(R.integer.power_saving_mode_delay);
        }
        // For example, a setting of 45 gives 45000 ms.
        if (delaySettings != 60) {
            this.powerSavingDelay = ((long) delaySettings) * 1000;
        } else if (0 >= delay || delay > 30000) {
            this.powerSavingDelay = 60000;
        } else {
            // A positive system timeout of at most 30 s, such as 15000, switches to the
            // new-product delay value times 1000.
            this.powerSavingDelay = ((long) CustUtil.getNewProductPowerSavingDelayTime()) * 1000;
        }
    }

    /**
     * Ignored while the activity is paused, so a click delivered during pause does not reopen the
     * camera.
     */
    public static void exitOnClick(BlackScreenController same) {
        if (!same.paused) {
            Log.debug("i", "onclick exit power saving mode.");
            same.exitPowerSavingMode();
        }
    }

    /**
     * Only the first finger down exits, and only while attached. Move and up events of the same
     * gesture are ignored.
     */
    public static void onTouchExit(BlackScreenController same, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !same.detached) {
            Log.debug("i", "ontouch exit power saving mode.");
            same.exitPowerSavingMode();
        }
    }

    /**
     * A no-op when eye gaze is disabled. Otherwise it cancels a pending message 9 as well as an
     * active registration.
     */
    private void removeEyeGazeCallback() {
        if (this.eyeGazeEnabled) {
            this.handler.removeMessages(9);
            if (this.awarenessService != null) {
                this.awarenessService.removeEyeGazeCallback(this.eyeGazeCallback);
            }
        }
    }

    /**
     * Safe to call repeatedly: dismissal happens only when a dialog exists.
     */
    private void removePowerSavingModeView() {
        Log.debug("i", Log.Domain.GUI, "removePowerSavingModeView " + this.powerSavingDialog);
        if (this.powerSavingDialog != null) {
            this.powerSavingDialog.dismiss();
            this.powerSavingDialog = null;
        }
        // Removing a pending exitRunnable keeps a later exit from firing onExit for a dialog that
        // is already gone.
        this.handler.removeCallbacks(this.exitRunnable);
    }

    /**
     * Undoes applyLcdLightMode: hides the mask, settles pending hardware commands, sends the exit
     * command for the mode and restores normal brightness.
     */
    private void resetLcdCompensateLight(int lcdLightMode, int animationTime) {
        PairLogger.log("resetLcdCompensateLight lcdLightMode:", lcdLightMode, " animationTime:", animationTime, "i");
        View view = this.lightLeakMaskView;
        if (view != null && view.isAttachedToWindow()) {
            this.uiService.hideFullScreenView();
        }
        // A pending message 5 is not simply dropped. Its command 14 is sent right away, so the
        // message-5 command still goes out before the reset.
        if (this.handler.hasMessages(5)) {
            this.handler.removeMessages(5);
            HwCameraAdapterWrap.getHwExtendCommand().sendCommand(14);
        }
        // Pending messages 6 to 8 are cancelled without sending their commands.
        this.handler.removeMessages(6);
        this.handler.removeMessages(7);
        this.handler.removeMessages(8);
        // Mode 5 sends command 13, any other non-zero mode sends 14, and mode 0 sends nothing.
        if (lcdLightMode == 5) {
            HwCameraAdapterWrap.getHwExtendCommand().sendCommand(13);
        } else if (lcdLightMode != 0) {
            HwCameraAdapterWrap.getHwExtendCommand().sendCommand(14);
        } else {
            Log.debug("i", "resetLcdCompensateLight: Ignore this case.");
        }
        setScreenBrightness(animationTime, false);
    }

    public static void resetLcdLight(BlackScreenController same, int lcdLightMode, int animationTime) {
        same.resetLcdCompensateLight(lcdLightMode, animationTime);
    }

    /**
     * Shows the black screen only when the paused bar visibility is non-zero.
     */
    public static void showBlackScreenIfPausedBarHidden(BlackScreenController same) {
        if (UiUtil.getPausedBarVisibility(same.context) != 0) {
            same.showBlackScreen();
        }
    }

    /**
     * Posts the show work to the UI thread only with an activity known, a mode outside the
     * excluded list, no face in view and the controller attached.
     */
    public final void showBlackScreen() {
        if (this.activity != null && !excludedModes.contains(this.currentMode) && !this.faceDetected && !this.detached) {
            this.activity.runOnUiThread(new ActionRunnable(this, 5));
        }
    }

    public static void clearKeepScreenOn(BlackScreenController same) {
        same.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Restarts the power-saving countdown: cancels the old timeout and gaze wait, keeps the screen
     * on, then queues message 1 after powerSavingDelay.
     */
    public static void resetPowerSavingTimer(BlackScreenController same) {
        same.handler.removeMessages(1);
        same.removeEyeGazeCallback();
        same.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // In screen-read mode no timeout is queued, so power saving never starts on its own.
        if (!AppUtil.isInScreenReadMode()) {
            same.handler.sendEmptyMessageDelayed(1, same.powerSavingDelay);
        }
        // Eye-gaze detection starts 8 seconds before the screen would be cleared.
        long eyeGazeDelay = same.powerSavingDelay - 8000;
        // With a 60000 ms delay, message 9 fires at 52000 ms. Handler treats a negative delay,
        // from a delay under 8000, as zero. Message 9 is still queued in screen-read mode.
        if (same.eyeGazeEnabled) {
            same.handler.sendEmptyMessageDelayed(9, eyeGazeDelay);
        }
    }

    /**
     * Like resetPowerSavingTimer but with no new timeout, so the screen stays on until the timer
     * is restarted.
     */
    public static void holdScreenOn(BlackScreenController same) {
        same.handler.removeMessages(1);
        same.removeEyeGazeCallback();
        same.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Calls PowerManager.transformBrightness(max, min, 240) by reflection and returns its result,
     * or -1 when the method is missing, not accessible, given bad arguments, or throws.
     */
    private int transformBrightnessLevel(int max, int min) {
        Log.info("i", "app: transformBrightness: max = " + max + ";min = " + min + "; level = 240");
        StringBuilder sb = new StringBuilder("app: transformBrightness: brightness = ");
        sb.append(-1);
        int brightness = -1;
        try {
            brightness = ((Integer) this.powerManager.getClass().getMethod("transformBrightness", new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE}).invoke(this.powerManager, new Object[]{Integer.valueOf(max), Integer.valueOf(min), Integer.valueOf(240)})).intValue();
            MessageLog.debugInt("app: transformBrightness: brightness = ", brightness, "i");
        } catch (NoSuchMethodException e) {
            Log.warn("i", "transformBrightness,NoSuchMethodException");
            Log.info("i", sb.toString());
        } catch (IllegalAccessException e2) {
            Log.warn("i", "transformBrightness,IllegalAccessException");
            Log.info("i", sb.toString());
        } catch (IllegalArgumentException e3) {
            Log.warn("i", "transformBrightness,IllegalArgumentException");
            Log.info("i", sb.toString());
        } catch (InvocationTargetException e4) {
            Log.warn("i", "transformBrightness,InvocationTargetException");
            Log.info("i", sb.toString());
        } catch (Throwable th) {
            Log.info("i", sb.toString());
            throw th;
        }
        return brightness;
    }

    /**
     * With maxBrightness set, it enables the animation and passes the configured compensate value
     * divided by 255. Otherwise it disables the animation and passes normal brightness.
     */
    private void setScreenBrightness(int animationTime, boolean maxBrightness) {
        if (maxBrightness) {
            setBrightnessAnimationTime(animationTime, true);
            int brightness = CustomConfigurationUtilHelper.getLcdCompensateBrightValue();
            IntLog.debugInt("MaxBrightness is true, value = ", brightness, "i");
            ActivityUtil.runOnUiThread(this.activity, new ControllerRunnable(this, ((float) brightness) / 255.0f));
            return;
        }
        setBrightnessAnimationTime(0, false);
        Log.debug("i", "resetScreenBrightness");
        // Mode 1 means automatic brightness, which gets normalBrightness. Manual mode passes
        // -1.0f, the window value for no brightness override.
        ActivityUtil.runOnUiThread(this.activity, new ControllerRunnable(this, Settings.System.getInt(this.activity.getContentResolver(), "screen_brightness_mode", 0) == 1 ? this.normalBrightness : -1.0f));
    }

    /**
     * Sets the window brightness to 160/255, about 0.63.
     */
    final void setDimBrightness() {
        Window window = this.activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.screenBrightness = 160.0f / 255.0f;
        window.setAttributes(attributes);
    }

    /**
     * Reflective PowerManager call. When the method is missing or fails, the failure is only
     * logged and brightness changes happen without animation control.
     */
    private void setBrightnessAnimationTime(int animationTime, boolean animationEnabled) {
        try {
            StringBuilder sb = new StringBuilder("animationEnabled");
            sb.append(animationEnabled);
            sb.append(",millisecond=");
            sb.append(animationTime);
            Log.info("i", sb.toString());
            this.powerManager.getClass().getMethod("setBrightnessAnimationTime", new Class[]{Boolean.TYPE, Integer.TYPE}).invoke(this.powerManager, new Object[]{Boolean.valueOf(animationEnabled), Integer.valueOf(animationTime)});
        } catch (NoSuchMethodException e) {
            Log.warn("i", "Cannot found setBrightnessAnimationTime Method");
        } catch (InvocationTargetException e2) {
            Log.warn("i", "InvocationTargetException");
        } catch (IllegalAccessException e3) {
            Log.warn("i", "IllegalAccessException");
        }
    }

    /**
     * Dark mode subtracts from the current window brightness, for example 0.8 minus 0.3 gives 0.5.
     * Otherwise the value is set outright. The result is not clamped.
     */
    public static void adjustWindowBrightness(BlackScreenController same, boolean isDark, float screenBrightness) {
        Window window = same.activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (isDark) {
            params.screenBrightness -= screenBrightness;
        } else {
            params.screenBrightness = screenBrightness;
        }
        window.setAttributes(params);
    }

    /**
     * Applies an LCD fill-light mode: mask coverage, maximum brightness, and a delayed hardware
     * command that fires once the brightness animation has had its time.
     */
    public static void applyLcdLightMode(BlackScreenController same, int lcdLightMode, int backgroundColor, int animationTime) {
        boolean isNeedCover;
        if (same.lightLeakMaskView != null) {
            // Only modes 0 and 4 cover the preview with the mask. Other modes remove it if it is
            // attached.
            if (lcdLightMode == 0 || lcdLightMode == 4) {
                isNeedCover = true;
            } else {
                isNeedCover = false;
            }
            if (isNeedCover) {
                same.uiService.showFullScreenView(new SimpleFullScreenView(same.lightLeakMaskView));
                if (backgroundColor != -1) {
                    // Adding -16777216 (0xFF000000) to a 24-bit RGB value gives that colour fully
                    // opaque. For example, 0x123456 becomes 0xFF123456.
                    same.lightLeakMaskView.setBackgroundColor(-16777216 + backgroundColor);
                    StringBuilder sb = new StringBuilder("BackgroundColor ");
                    sb.append(backgroundColor);
                    Log.info("i", sb.toString());
                } else {
                    // With no explicit colour, mode 4 turns the mask white and mode 0 uses the
                    // default preview cover colour.
                    if (lcdLightMode != 4) {
                        same.lightLeakMaskView.setBackgroundColor(same.context.getResources().getColor(R.color.preview_cover_background_default_color, null));
                    } else {
                        same.lightLeakMaskView.setBackgroundColor(Color.WHITE);
                        Log.info("i", "setLcdCompensateLightOn set fullscreen white color ");
                    }
                }
            } else if (same.lightLeakMaskView.isAttachedToWindow()) {
                same.uiService.hideFullScreenView();
            } else {
                Log.debug("i", "Ignore this case.");
            }
        }
        // Mode 6 sends command 12 at once, and then also queues message 5 below like mode 1.
        if (lcdLightMode == 6) {
            HwCameraAdapterWrap.getHwExtendCommand().sendCommand(12);
        }
        same.setScreenBrightness(animationTime, true);
        Log.info("i", "SetMaxBrightness");
        int msgWhat = 0;
        // Mode to message: 1 and 6 map to 5, 2 to 6, 3 to 7 and 4 to 8. Modes 0 and 5 leave
        // msgWhat at 0 and queue nothing.
        switch (lcdLightMode) {
            case 1:
                msgWhat = 5;
                break;
            case 2:
                msgWhat = 6;
                break;
            case 3:
                msgWhat = 7;
                break;
            case 4:
                msgWhat = 8;
                break;
            case 6:
                msgWhat = 5;
                break;
        }
        StringBuilder sb2 = new StringBuilder("getCurrentSetMessage transform lcdLightMode:");
        sb2.append(lcdLightMode);
        sb2.append(" to message:");
        sb2.append(msgWhat);
        Log.info("i", sb2.toString());
        // For example, mode 2 with a 300 ms animation queues message 6, which sends command 15
        // after 300 ms.
        if (msgWhat != 0) {
            same.handler.sendEmptyMessageDelayed(msgWhat, (long) animationTime);
        }
    }

    /**
     * Does nothing when the activity is not active, so the dialog and the closed camera stay as
     * they are.
     */
    final void exitPowerSavingMode() {
        if (ActivityUtil.isActivityActive(this.activity)) {
            Log.info("i", "exitPowerSavingMode");
            String mode = this.platformService.getService(ModeSwitchService.class).getActualPersistedMode();
            // When the mode config is enabled and the back-front zoom state is set, the camera
            // reopens in the front-back twins mode in place of the persisted mode.
            if (MivoViaModeConfig.isModeEnabled(mode) && AppUtil.isBackFrontIxdeZoMode()) {
                mode = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode";
            }
            // In the Teton expanded front-back case, the plain twins mode is persisted and opened,
            // so later launches reopen it as well.
            boolean isTetonTwins = ModeUtil.isIxdeZoModeWithFrontBackCameraInTetonExpand(mode);
            if (isTetonTwins) {
                PreferencesUtil.writePersistMode(ActivityUtil.getCameraEntryType(this.activity), "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode", true);
                mode = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode";
            }
            // The camera device is switched to the chosen mode before reopening, so openCamera
            // starts in that mode.
            this.cameraService.switchCameraDevice(mode);
            if (this.cameraService instanceof CameraController) {
                ((CameraController) this.cameraService).openCamera(this.activity);
            }
            // The dialog comes down 200 ms after the reopen call, by which point the refresh below
            // has already rerun the black-screen flag logic.
            this.handler.postDelayed(this.exitRunnable, 200);
            refreshBlackScreen();
            // Cleared last, after the camera reopen and refresh have been started.
            WatchConnectServiceManager.getInstance().setIsBlackScreenShowing(false);
        }
    }

    /**
     * Does nothing during a capture or with an inactive activity. Otherwise it hides the black
     * screen when disabled or in an excluded mode, and shows it in every other case.
     */
    final void refreshBlackScreen() {
        if (!this.captureInProgress && ActivityUtil.isActivityActive(this.activity)) {
            if (!this.blackScreenEnabled || excludedModes.contains(this.currentMode)) {
                Log.debug("i", "exitBlackScreen: ");
                hideBlackScreen();
                return;
            }
            showBlackScreen();
        }
    }

    /**
     * On landscape products only, sizes the tip text to the full display in the current
     * orientation. Other products keep the layout from the XML.
     */
    static void updateLandscapeLayout(BlackScreenController same, RotateTextView powerSavingTips) {
        if (same.activity != null && ProductTypeUtil.isLandScapeProduct()) {
            ViewGroup.LayoutParams layoutParams = powerSavingTips.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams2 = null;
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                layoutParams2 = (RelativeLayout.LayoutParams) layoutParams;
            }
            if (layoutParams2 != null) {
                Log.debug("i", "landscapeProduct start udpate layout");
                Size realSize = ActivityUtil.getDefaultDisplaySize(same.activity);
                // For example, a 1080x2400 display gives maxSize 2400 and minSize 1080.
                int maxSize = realSize.getHeight() > realSize.getWidth() ? realSize.getHeight() : realSize.getWidth();
                int minSize = realSize.getHeight() <= realSize.getWidth() ? realSize.getHeight() : realSize.getWidth();
                PairLogger.log("maxSize=", maxSize, ",minSize=", minSize, "i");
                // Orientation 0 or 180 gives 1080 wide by 2400 high, and 90 or 270 gives 2400 by
                // 1080. Any other value leaves the size unchanged, though setLayoutParams is still
                // called.
                switch (same.orientation) {
                    case 0:
                    case 180:
                        layoutParams2.width = minSize;
                        layoutParams2.height = maxSize;
                        break;
                    case 90:
                    case 270:
                        layoutParams2.width = maxSize;
                        layoutParams2.height = minSize;
                        break;
                }
                powerSavingTips.setLayoutParams(layoutParams2);
            }
        }
    }
}
