/*
 * Reacts to a foldable device's fold-state and display-mode changes by switching camera facing or
 * mode, refreshing resolution features, the mirror parameter, zoom and shutter size, and for the
 * isBaliProduct() family by relaunching the camera activity on the default display. Events arrive
 * through FoldScreenManager listeners, which are attached and detached by a counted
 * register/unregister pair. Most follow-up work goes through update(), which runs a Runnable at
 * once or queues it while a capture, mode switch, camera switch or twins-camera switch is in
 * progress. The capture, mode-switch, camera-switch and bus callbacks clear those busy flags and
 * drain the queue through updateOnCaptureOrModeSwitchComplete(). Mode changes are posted, one
 * pending copy each, to a Handler on the mode-switch looper, and lifecycle callbacks reset flags
 * on pause and drop posted work on destroy.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.camera.R;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.internal.EmptyMode;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.CameraSwitchService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.controller.ArEngine;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.event.CameraEvent;
import app.camera.plugins.ModePluginManager;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.ui.container.footer.BackPhotoToFrontBeautyController;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FoldScreenManager;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.util.BalProductUtil;
import com.huawei.util.ModeSwitchHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.Subscribe;

/**
 * Flip Controller
 */
public class FlipController {

    /**
     * OnFoldStateChangeListener
     */

    public interface FoldStateChangeListener {
        /**
         * Notify listeners when fold state changed
         *
         * @param newFoldState new fold state.
         */
        void onFoldStateChange(int newFoldState);
    }

    /**
     * OnScreenDisplayModeChangeListener
     *
     */
    public interface ScreenDisplayModeChangeListener {

        /**
         * Notify listeners when screen display mode changed
         *
         * @param currentDisplayMode new display mode
         */
        void onScreenDisplayModeChange(int currentDisplayMode);
    }

    private static final String TAG = FlipController.class.getSimpleName();
    public static final String BLOCK_SET_REPEATING_LOCK = "FLIP_CONTROLLER";
    private static final String LOOK_BACK_CAMERA_TIPS = "look_back_camera_tip";
    private static final float DIVIDE_COUNT = 100.0f;
    /**
     * Computed once at class load: the stored default zoom divided by 100, so a stored 100 gives
     * 1.0 and a stored 150 gives 1.5. updateZoomValue multiplies the main lens zoom by it.
     */
    private static final float DEFAULT_VALUE = PreferencesUtil.readDefaultZoomValue() / DIVIDE_COUNT;
    private static final float SHUTTER_BUTTON_SCALE_RATIO = 1.1f;
    /**
     * Modes that getSwitchMode replaces with BeautyMode when isFoldProductWithSecondDisp() holds;
     * the last entry is a group name rather than a class name. Arrays.asList gives a fixed-size
     * list, so add or remove on it throws.
     */
    private static List<String> backOnlyModes = Arrays.asList(
            "com.huawei.camera2.mode.panorama.back.BackPanoramaMode",
            "com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode",
            "com.huawei.camera2.mode.supercamera.SuperCameraMode",
            "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode",
            "com.huawei.camera2.mode.prophoto.ProPhotoMode",
            "com.huawei.camera2.mode.provideo.ProVideoMode",
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode",
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode",
            "com.huawei.camera2.mode.supermacro.SuperMacroMode",
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode",
            "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode",
            "com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode",
            "com.huawei.camera2.mode.ar.AR3DAnimojiGifMode",
            "com.huawei.camera2.mode.argesture.ARGesturePhotoMode",
            "com.huawei.camera2.mode.argesture.ARGestureVideoMode",
            "com.huawei.camera2.mode.burst.BurstMode",
            "DynamicStoryModeGroup");

    private PluginManagerInterface manager;

    private CameraController cameraController;
    private UiServiceImpl uiService;
    private OpticalZoomSwitchService opticalZoomSwitchService;
    private UiController uiController;
    private Activity content;
    private CameraService cameraService;
    private StartPreviewInterface startPreviewInterface;
    private TipsPlatformService tipService;
    private UserActionService userActionService;
    /**
     * Runnables held back by update() while judgeCouldUpdateMode() is false. The contains check
     * keeps each Runnable at most once, and updateOnCaptureOrModeSwitchComplete runs them in
     * insertion order, then empties the list.
     */
    private List<Runnable> updateLaterList = new ArrayList<>(10);
    /**
     * Inserted into userActionService just before captures are aborted in updateIsTetonProduct and
     * updateIsBaliProduct.
     */
    private UserActionBarrier barrierShutter = new UserActionBarrier(UserActionBarrier.Type.SHUTTER);
    /**
     * Both start at -1 and the constructor overwrites only currentDisplayMode. lastDisplayMode
     * therefore stays -1 until the first change, so every transition check comparing it with 1 to
     * 4 is false on that first change.
     */
    private int currentDisplayMode = -1;
    private int lastDisplayMode = -1;
    /**
     * Holds the previous fold state while foldableStateListener runs; that listener writes the new
     * state only at its end, so the checks inside it compare old against new.
     */
    private int currentFoldState = 0;
    private Mode mode;
    private String currentModeName = "";
    private boolean isOnPause;
    private boolean isOnStop;
    private boolean isEnterPowerSavingMode = false;
    /**
     * Count of outstanding registerFoldDisplayStateChangeListener calls. The FoldScreenManager
     * listeners are attached when it goes from 0 to 1 and detached when it returns to 0.
     */
    private AtomicInteger registerCount = new AtomicInteger(0);
    /**
     * Set by update() when it queues work, and cleared before the queue is drained. It is volatile
     * because the capture callbacks and the listeners that touch it can run on different threads.
     */
    private volatile boolean isNeedUpdateLater;
    private volatile boolean isCapturing;
    private boolean isCameraSwitching;
    private boolean isTwinsCameraSwitching = false;
    private boolean hasEnterGallery = false;
    /**
     * Records that the user opened the gallery, so restartCameraPhotoModeRunnable does not
     * relaunch the camera. onResume clears it.
     */
    private UserActionService.ActionCallback enterGalleryListener = (action, extra) -> {
        if (action == UserActionService.UserAction.ACTION_ENTER_GALLERY) {
            hasEnterGallery = true;
        }
    };
    private ModeSwitchService modeSwitchService;
    /**
     * Sets isOnModeSwitching for the length of a mode switch, so update() queues work during that
     * time. On the end callback it drains the queue.
     */
    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String oldPluginKey, @Nullable String oldCameraId,
                                      @NonNull String newPluginKey, @Nullable String newCameraId) {
            Log.debug(TAG, "on switch mode begin");
            isOnModeSwitching = true;
            // On isTetonProduct() devices in the back-for-front capture state, offers the one-time
            // tip asking the user to look at the back camera.
            if (ProductTypeUtil.isTetonProduct() && AppUtil.isBackForFrontCaptureState()) {
                showLookCameraTip();
            }
        }

        @Override
        public void onSwitchModeEnd() {
            Log.debug(TAG, "on switch mode end");
            isOnModeSwitching = false;
            updateOnCaptureOrModeSwitchComplete();
        }
    };
    /**
     * Runs on the mode-switch looper. It skips power-saving and AR modes, then refreshes the
     * available modes and asks startPreviewInterface to switch to the mode that getSwitchMode
     * picks. Zoom and shutter scale are updated whether or not the mode switch ran.
     */
    private Runnable modeSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            Log.debug(TAG, "Mode switch runnable run");
            if (isEnterPowerSavingMode) {
                return;
            }

            if (ArEngine.isArMode(currentModeName)) {
                Log.debug(TAG, "Mode switch ar mode return");
                return;
            }

            // On isOutFoldProduct() devices the beauty controller is told about the camera change.
            // Its second argument is true only when the device is not on its second display.
            if (ProductTypeUtil.isOutFoldProduct() && content != null) {
                backPhotoToFrontBeautyController.onSwitchCamera(ActivityUtil.getCameraEntryType(content),
                                !ProductTypeUtil.isFoldProductWithSecondDisp());
            }

            // The mode switch needs both manager and startPreviewInterface. Without either, only
            // the zoom and shutter steps below run.
            if (manager != null && startPreviewInterface != null) {
                if (!manager.getAvailableModes().isEmpty()) {
                    manager.availableModesChanged();
                }
                // Power-saving state is checked a second time after availableModesChanged(),
                // before the preview frame is taken and the mode is set.
                if (isEnterPowerSavingMode) {
                    return;
                }
                // Taken before setCurrentMode, so the frame comes from the preview that is still
                // running.
                CapturePreviewUtil.obtainCurrentFrameForBlur(content);
                ModePluginWrap modePluginWrap = getSwitchMode();
                // The reason "fold_state_change" is attached only on the transitions that
                // needUpdateFeature accepts: 1 to 2, 2 to 1, and 4 to 1. When getSwitchMode
                // returns null, setCurrentMode receives null.
                if (modePluginWrap != null && needUpdateFeature()) {
                    modePluginWrap.setModeChangeReason("fold_state_change");
                }
                startPreviewInterface.setCurrentMode(null, modePluginWrap, true);
            }
            updateZoomValue();
            if (ProductTypeUtil.isOutFoldProduct()) {
                updateShutterButtonRatio();
            }
        }
    };

    /**
     * Forces PhotoMode and does nothing when it is already current. It is reached through
     * updateArMode when an AR mode runs with the back camera on the expanded screen.
     */
    private Runnable changeToPhotoModeRunnable = new Runnable() {
        @Override
        public void run() {
            Log.debug(TAG, "Mode armode runnable run");
            if (isEnterPowerSavingMode) {
                return;
            }
            if (manager != null
                    && !"com.huawei.camera2.mode.photo.PhotoMode".equals(currentModeName)
                    && startPreviewInterface != null) {
                CapturePreviewUtil.obtainCurrentFrameForBlur(content);
                startPreviewInterface.setCurrentMode(null, manager.getModePlugin(
                        "com.huawei.camera2.mode.photo.PhotoMode"), true);
            }
        }
    };

    /**
     * Forces WBIxdeZoMode unless it is already current. It is reached through
     * updateDualBackIxdeZoMode.
     */
    private Runnable changeToDualBackIxdeZoModeRunnable = new Runnable() {
        @Override
        public void run() {
            Log.debug(TAG, "force change to WBIxdeZoMode in Teton expand runnable run");
            if (isEnterPowerSavingMode) {
                return;
            }
            if (manager != null
                    && startPreviewInterface != null
                    && !"com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(currentModeName)) {
                CapturePreviewUtil.obtainCurrentFrameForBlur(content);
                startPreviewInterface.setCurrentMode(null, manager.getModePlugin(
                        "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode"), true);
            }
        }
    };


    /**
     * Flips camera facing for an AR mode. switchCameraForFoldProduct schedules it through
     * update(), so it waits until no capture or switch is running.
     */
    private Runnable arModeSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            Log.debug(TAG, "armode runnable force switch to back camera");
            if (isEnterPowerSavingMode) {
                return;
            }
            ModeSwitchHelper.switchFacing(content, manager, cameraController);
            Log.debug(TAG, "armode force switch to back camera on CameraSwitchEnd");
        }
    };

    /**
     * Finishes this activity and starts a fresh CameraActivity or SecureCameraActivity on the
     * default display. The current mode is persisted first, so the new instance can open in it.
     */
    private Runnable restartCameraPhotoModeRunnable = new Runnable() {
        @Override
        public void run() {
            Log.debug(TAG, "restart camera to continue mode");
            if (content == null) {
                return;
            }
            writePersistMode();
            SecurityUtil.safeFinishActivity(content);
            // Under a secure keyguard, ActivityUtil.finishActivity() is also called, going by its
            // log message to close any camera activity on the inner screen.
            if (ActivityUtil.isKeyguardSecureLock(content)) {
                Log.debug(TAG, "isKeyguardSecureLock, finish camera activity (if any) in inner screen.");
                ActivityUtil.finishActivity();
            }
            // After onStopTasks, or after the user opened the gallery, the old activity is still
            // finished but no new one is started. onResume clears both flags.
            if (isOnStop) {
                Log.info(TAG, "activity onStop do not restart camera");
                return;
            }
            if (hasEnterGallery) {
                return;
            }
            Intent intent = generateIntent();
            try {
                ActivityOptions activityOptions = ActivityOptions.makeBasic();
                activityOptions.setLaunchDisplayId(Display.DEFAULT_DISPLAY);
                // If the target activity cannot be found, only the exception is logged, and the
                // old activity has already been finished by then.
                content.startActivity(intent, activityOptions.toBundle());

            } catch (ActivityNotFoundException e) {
                Log.error(TAG, CameraUtil.getExceptionMessage(e));
            }
        }
    };
    /**
     * Everything posted here runs on the looper from HandlerThreadUtil.getModeSwitchLooper(), not
     * on the thread that called update().
     */
    private Handler modeSwitchHandler = new Handler(HandlerThreadUtil.getModeSwitchLooper());
    private boolean isOnModeSwitching = false;
    private BackPhotoToFrontBeautyController backPhotoToFrontBeautyController = new BackPhotoToFrontBeautyController();
    private List<ScreenDisplayModeChangeListener> screenDisplayModeChangeListeners = new ArrayList<>(10);
    private List<FoldStateChangeListener> foldStateChangeListeners = new ArrayList<>(10);
    /**
     * Sets isCameraSwitching for the length of a camera switch, so update() queues work during
     * that time.
     */
    private CameraSwitchService.CameraSwitchCallback cameraSwitchCallback = new CameraSwitchService
            .CameraSwitchCallback() {
        @Override
        public void onCameraSwitchBegin(String cameraId) {
            Log.debug(TAG, "onCameraSwitchBegin");
            isCameraSwitching = true;
        }

        @Override
        public void onCameraSwitchEnd(String cameraId) {
            Log.debug(TAG, "onCameraSwitchEnd");
            isCameraSwitching = false;
            // The flag is cleared first, then the fold-state check may start a further facing
            // switch, and only after that is the deferred queue drained.
            switchCameraForFoldProduct();

            updateOnCaptureOrModeSwitchComplete();
        }
    };
    /**
     * While the black-screen state is on, the mode runnables, showBlur and the isTetonProduct()
     * branches return early. onPause also clears this flag.
     */
    private BlackScreenService.BlackScreenStateCallback blackScreenStateCallback = new BlackScreenService
            .BlackScreenStateCallback() {
        @Override
        public void onEnter() {
            isEnterPowerSavingMode = true;
        }

        @Override
        public void onExit() {
            isEnterPowerSavingMode = false;
        }
    };

    /**
     * For video modes other than slow motion, the session is marked to change type before the
     * mirror parameter is applied to the current mode.
     */
    private Runnable resetParameter = new Runnable() {
        @Override
        public void run() {
            // The cast assumes cameraController is a CameraService.
            if (isVideoMode()) {
                ((CameraService) cameraController).setNeedChangeSessionType(true);
            }
            Log.debug(TAG, "Set mirror flip mode on rearrange.");
            setFlipMirrorParameter(mode);
        }
    };

    /**
     * The photo resolution feature is rebuilt only when it currently has a value.
     */
    private Runnable reArrangePhotoResolution = new Runnable() {
        @Override
        public void run() {
            Log.debug(TAG, "reArrangePhotoResolution");
            if (uiService.getFeatureValue(FeatureId.PHOTO_RESOLUTION, null) != null) {
                uiService.updateFeature(FeatureId.PHOTO_RESOLUTION);
            } else {
                Log.debug(TAG, "reArrangePhotoResolution" + " fail");
            }
        }
    };

    /**
     * Picks the resolution feature to refresh from the mode name. For example SuperSlowMotionMode
     * notifies SLOW_MOTION_RESOLUTION, SmartFollowMode notifies AI_TRACKING_RESOLUTION, and any
     * other mode notifies VIDEO_RESOLUTION.
     */
    private Runnable reArrangeVideoResolution = new Runnable() {
        @Override
        public void run() {
            String modeName = mode.getModeName();
            boolean isSlowMode = modeName.equals("com.huawei.camera2.mode.slowmotion.SlowMotionMode")
                    || modeName.equals("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode");
            boolean isTwinsMode = modeName.equals("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode");
            boolean isMelteZoMode = modeName.equals("com.huawei.camera2.mode.smartfollow.SmartFollowMode");

            if (isSlowMode) {
                uiService.notifyDataChanged(FeatureId.SLOW_MOTION_RESOLUTION, false);
            } else if (isTwinsMode) {
                uiService.notifyDataChanged(FeatureId.TWINS_VIDEO_RESOLUTION, false);
            } else if (isMelteZoMode) {
                uiService.notifyDataChanged(FeatureId.AI_TRACKING_RESOLUTION, false);
            } else {
                uiService.notifyDataChanged(FeatureId.VIDEO_RESOLUTION, false);
            }
        }
    };

    /**
     * Removes any pending copy before posting, so repeated display changes leave at most one
     * modeSwitchRunnable queued. update() sees this wrapper, so deferral happens on the caller's
     * side and the real work happens on the looper.
     */
    private Runnable updateMode = new Runnable() {
        @Override
        public void run() {
            modeSwitchHandler.removeCallbacks(modeSwitchRunnable);
            modeSwitchHandler.post(modeSwitchRunnable);
        }
    };

    /**
     * Same remove-then-post pattern, for the forced switch to PhotoMode.
     */
    private Runnable updateArMode = new Runnable() {
        @Override
        public void run() {
            modeSwitchHandler.removeCallbacks(changeToPhotoModeRunnable);
            modeSwitchHandler.post(changeToPhotoModeRunnable);
        }
    };

    /**
     * Same remove-then-post pattern, for the forced switch to WBIxdeZoMode.
     */
    private Runnable updateDualBackIxdeZoMode = new Runnable() {
        @Override
        public void run() {
            modeSwitchHandler.removeCallbacks(changeToDualBackIxdeZoModeRunnable);
            modeSwitchHandler.post(changeToDualBackIxdeZoModeRunnable);
        }
    };

    /**
     * Same remove-then-post pattern, for the AR facing switch.
     */
    private Runnable updateArModeSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            modeSwitchHandler.removeCallbacks(arModeSwitchRunnable);
            modeSwitchHandler.post(arModeSwitchRunnable);
        }
    };

    /**
     * Same remove-then-post pattern, for the activity restart. This is the Runnable returned by
     * getBaliOuterToInnerRunnable.
     */
    private Runnable updateOuterScreenMode = new Runnable() {
        @Override
        public void run() {
            modeSwitchHandler.removeCallbacks(restartCameraPhotoModeRunnable);
            modeSwitchHandler.post(restartCameraPhotoModeRunnable);
        }
    };

    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback =
            new ActivityLifeCycleService.LifeCycleCallback() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    Log.debug(TAG, "on window focus changed.");
                }

                @Override
                public void onResume() {
                    Log.debug(TAG, "onResume");
                    // Resuming clears the stop and gallery flags, so a later outer-to-inner change
                    // can relaunch the camera again.
                    isOnPause = false;
                    isOnStop = false;
                    hasEnterGallery = false;
                    updateShutterButtonRatio();
                }

                @Override
                public void onPause() {
                    // Pausing clears the capture, power-saving, mode-switch and twins-switch flags
                    // but not isCameraSwitching. Runnables already in updateLaterList stay queued.
                    isCapturing = false;
                    isEnterPowerSavingMode = false;
                    isOnModeSwitching = false;
                    isTwinsCameraSwitching = false;
                    isOnPause = true;
                    Log.debug(TAG, "release lock on pause");
                }

                // Removes the gallery and mode-switch callbacks and every Runnable posted to
                // modeSwitchHandler, so no mode change runs after destroy.
                @Override
                public void onDestroy() {
                    Log.debug(TAG, "onDestroy");
                    if (userActionService != null) {
                        userActionService.removeActionCallback(enterGalleryListener);
                    }
                    if (modeSwitchService != null) {
                        modeSwitchService.removeModeSwitchCallback(modeSwitchCallback);
                    }
                    modeSwitchHandler.removeCallbacks(changeToDualBackIxdeZoModeRunnable);
                    modeSwitchHandler.removeCallbacks(changeToPhotoModeRunnable);
                    modeSwitchHandler.removeCallbacks(arModeSwitchRunnable);
                    modeSwitchHandler.removeCallbacks(modeSwitchRunnable);
                    modeSwitchHandler.removeCallbacks(restartCameraPhotoModeRunnable);

                    // On isBaliProduct() devices, a FaCameraActivity in a second-display mode
                    // persists its mode on destroy.
                    if (ProductTypeUtil.isBaliProduct() && ModeUtil.isBalSecondDisplayMode(currentModeName)
                            && content != null && content instanceof FaCameraActivity) {
                        writePersistMode();
                    }
                }
    };

    private HwFoldScreenManagerEx.FoldableStateListener foldableStateListener =
            new HwFoldScreenManagerEx.FoldableStateListener() {

                @Override
                public void onStateChange(Bundle extra) {
                    // A null Bundle is logged and ignored.
                    if (extra == null) {
                        Log.error(TAG, "Bundle extra is null, return.");
                        return;
                    }
                    // A missing "fold_state" key reads as 0, which is ignored just below.
                    int state = extra.getInt("fold_state", 0);
                    Log.debug(TAG, "onStateChange currentState =" + currentFoldState + " newState =" + state
                            + " currentDisplayMode =" + currentDisplayMode);

                    // Ignored states are 0, state 3 unless isBaliProduct(), and a repeat of the
                    // current state. A repeat is still handled when BalProductUtil.isBalHalfFold()
                    // holds.
                    if (state == 0 || (state == 3
                            && !ProductTypeUtil.isBaliProduct())
                            || isSkippedFoldState(state)) {
                        return;
                    }
                    ReporterWrap.atDisplayOrFoldStateChanged(
                            currentDisplayMode, currentFoldState, currentDisplayMode, state);
                    AppUtil.setFoldState(state);
                    // Listeners are called in the order they were added, on the thread that
                    // delivers the fold callback, before any camera switching below.
                    for (FoldStateChangeListener listener : foldStateChangeListeners) {
                        listener.onFoldStateChange(state);
                    }

                    if (ProductTypeUtil.isTetonProduct()) {
                        // currentFoldState is still the old state here. isFoldToExp is true for a
                        // move out of fold state 1 while the display mode is 2, on devices other
                        // than isBaliProduct().
                        boolean isFoldToExp = currentFoldState == 1
                                && currentDisplayMode == 2
                                && !ProductTypeUtil.isBaliProduct();
                        // needToFront is true for that move when the app was not in the
                        // back-for-front state, or for any move while in that state with display
                        // mode 1.
                        boolean needToFront = (isFoldToExp && !AppUtil.isInBackForFrontCaptureState())
                                || (AppUtil.isInBackForFrontCaptureState()
                                && currentDisplayMode == 1);
                        // In power saving no camera is switched. When needToFront holds, the front
                        // camera id is only persisted, so the next open uses it.
                        if (isEnterPowerSavingMode) {
                            // back to front of dual back lens type
                            if (needToFront) {
                                PreferencesUtil.writePersistCameraId(ActivityUtil.getCameraEntryType(content),
                                        ConstantValue.CAMERA_FRONT_NAME, true);
                            }
                            AppUtil.setInBackForFrontCaptureState(false);
                            currentFoldState = state;
                        } else {
                            // front camera enter in expand screen mode
                            if (state == 1 && cameraController instanceof CameraService
                                    && CameraUtil.isFrontCamera(((CameraService) cameraController)
                                    .getCameraCharacteristics()) && !isCameraSwitching) {
                                isCameraSwitching = true;
                                switchCorrectMode();
                                ModeSwitchHelper.switchFacing(content, manager, cameraController);
                                Log.debug(TAG, "Force switch to back camera");
                            }
                            // back camera switch to front camera
                            if (needToFront) {
                                isCameraSwitching = true;
                                // The mode-group state is reset before the facing switch to the
                                // front camera.
                                PreferencesUtil.resetModeGroupState(content);
                                ModeSwitchHelper.switchFacing(content, manager, cameraController);
                                Log.debug(TAG, "Force switch to front camera");
                            }
                            // dual back lens type, back camera open the preview
                            if (isFoldToExp && AppUtil.isInBackForFrontCaptureState()) {
                                cameraService.forceCreateSession();
                                update(updateMode);
                            }
                            // The back-for-front flag is cleared only after all three checks above
                            // have read it.
                            AppUtil.setInBackForFrontCaptureState(false);
                        }
                    }

                    // Runs on every accepted state, not only on isTetonProduct() devices, and
                    // returns at once on other products.
                    onFoldStateChangedForBal(state);

                    currentFoldState = state;
                    Log.debug(TAG, "fold_state = " + currentFoldState);
                }
            };

    private HwFoldScreenManagerEx.FoldDisplayModeListener foldDisplayModeListener =
            new HwFoldScreenManagerEx.FoldDisplayModeListener() {

                // The order matters: lastDisplayMode is shifted before any helper runs, so
                // needUpdateFeature, judgeDisplayModeChangeForTah and the other transition checks
                // see the old and new values. The later gates then decide between a full mode
                // switch through judgeDisplayModeChangeForTah, a Teton session stop, or a
                // resolution and mirror refresh.
                @Override
                public void onScreenDisplayModeChange(int displayMode) {
                    Log.debug(TAG, "onScreenDisplayModeChange: displayMode {} from "
                            + currentDisplayMode + " to " + displayMode);
                    // A repeated display mode is ignored entirely, so listeners hear only real
                    // changes.
                    if (displayMode == currentDisplayMode) {
                        return;
                    }
                    lastDisplayMode = currentDisplayMode;
                    currentDisplayMode = displayMode;
                    // On isTetonProduct() devices this blurs the preview and clears the
                    // back-for-front flag before listeners are notified.
                    setInBackForFrontCaptureState();
                    if (mode != null) {
                        ReporterWrap.atDisplayModeChanged(mode.getModeName(), displayMode,
                                ConstantValue.CAMERA_BACK_ID);
                    }
                    AppUtil.setDisplayMode(displayMode);
                    for (ScreenDisplayModeChangeListener listener : screenDisplayModeChangeListeners) {
                        listener.onScreenDisplayModeChange(displayMode);
                    }

                    // For example, WBIxdeZoMode with the camera closed, display mode going from 2
                    // to 1, and fold state 1 abort captures and force WBIxdeZoMode.
                    if (isQuickFoldToExpDualVideo()) {
                        cameraService.abortCaptures();
                        update(updateDualBackIxdeZoMode);
                    }

                    // May schedule the outer-to-inner restart as a side effect.
                    if (isBaliProductUpdate()) {
                        return;
                    }

                    // Stops here when paused, when the camera is unusable, or when the change
                    // involves display mode 4.
                    if (!isNeedUpdateModeAndFeature()) {
                        return;
                    }

                    UiModelManager.getInstance(content).update();

                    // On isOutFoldProduct() devices, any move between mode 3 and modes 1 or 2 runs
                    // a full mode switch and skips the resolution and mirror refresh.
                    if (judgeDisplayModeChangeForTah()) {
                        Log.debug(TAG, "updateMode when displayMode change to or from second for TAH");
                        update(updateMode);
                        return;
                    }
                    if (ProductTypeUtil.isTetonProduct()) {
                        // In power saving the isTetonProduct() path does nothing more.
                        if (isEnterPowerSavingMode) {
                            return;
                        }
                        updateIsTetonProduct();
                    } else {
                        // For example, 1 to 2 refreshes both resolution features, while 3 to 1
                        // only resets the mirror parameter.
                        if (needUpdateFeature()) {
                            update(reArrangePhotoResolution);
                            update(reArrangeVideoResolution);
                        }
                        update(resetParameter);
                    }
                }
            };

    /**
     * Re-attaches the capture callbacks to whatever the mode field holds at that moment;
     * currentModeActiveListener is what sets that field.
     */
    private PluginManagerInterface.CurrentModeChangedListener currentModeChangedListener =
            new PluginManagerInterface.CurrentModeChangedListener() {
                @Override
                public void onCurrentModeChanged(@NonNull ModePluginWrap modePlugin) {
                    attachCaptureCallbackToCurrentMode();
                    if (backPhotoToFrontBeautyController != null) {
                        backPhotoToFrontBeautyController.onCurrentModeChanged(modePlugin);
                    }
                }
            };

    private PluginManagerInterface.CurrentModeActiveListener currentModeActiveListener =
            new PluginManagerInterface.CurrentModeActiveListener() {
                @Override
                public void onCurrentModeActive(@NonNull ModePluginWrap modePluginWrap) {
                    mode = modePluginWrap.getModePlugin().getMode();

                    // currentModeName still names the previous mode at this point. The AR-to-photo
                    // toast therefore appears when an AR mode on the expanded screen gives way to
                    // PhotoMode.
                    if (ArUtil.isArModeInTetonExpand(currentModeName) && mode != null
                            && "com.huawei.camera2.mode.photo.PhotoMode".equals(mode.getModeName())) {
                        Log.debug(TAG, "show tips from ar mode to photo mode");
                        showTipsFromArModeToPhotoMode();
                    }
                    if (mode != null) {
                        currentModeName = mode.getModeName();
                        Log.debug(TAG, "currentModeName:" + currentModeName);
                    }
                }
            };

    /**
     * isCapturing is true from prepare until cancel, completion or failure. Each of those three
     * ends drains the work queued during the capture.
     */
    private Mode.CaptureFlow.CaptureProcessCallback stopUpdateDuringCapturing =
            new CameraCaptureProcessCallback() {
                @Override
                public void onCaptureProcessPrepare() {
                    isCapturing = true;
                }

                @Override
                public void onCaptureProcessCanceled() {
                    super.onCaptureProcessCanceled();
                    isCapturing = false;
                    updateOnCaptureOrModeSwitchComplete();
                }

                @Override
                public void onCaptureProcessCompleted(CaptureParameter captureParams, TotalCaptureResult result) {
                    super.onCaptureProcessCompleted(captureParams, result);
                    isCapturing = false;
                    updateOnCaptureOrModeSwitchComplete();
                }

                @Override
                public void onCaptureProcessFailed(CaptureFailure captureFailure) {
                    super.onCaptureProcessFailed(captureFailure);
                    isCapturing = false;
                    updateOnCaptureOrModeSwitchComplete();
                }
            };

    /**
     * Attaches the display mode, and on isTetonProduct() or isBaliProduct() devices also the fold
     * state, to each capture's parameters as strings. The rank of 115 orders this handler among
     * the other pre-capture handlers.
     */
    private final Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public int getRank() {
            return 115;
        }

        @Override
        public void handle(@NonNull CaptureParameter captureParams, @NonNull Promise promise) {
            captureParams.addParameter("displayMode", String.valueOf(AppUtil.getDisplayMode()));
            if (ProductTypeUtil.isTetonProduct() || ProductTypeUtil.isBaliProduct()) {
                captureParams.addParameter("foldState", String.valueOf(AppUtil.getFoldState()));
            }
            promise.done();
        }
    };

    /**
     * Constructor
     *
     * @param manager        Manager
     * @param platformService Service
     * @param cameraController   CameraController
     * @param uiService      uiService
     * @param content        Activity
     */
    public FlipController(PluginManagerInterface manager, PlatformService platformService,
            CameraController cameraController, UiServiceImpl uiService, Activity content) {
        // Every argument may be null. With a null manager the mode listeners are not added, and
        // getSwitchMode returns null later.
        if (manager != null) {
            this.manager = manager;
            this.manager.addCurrentModeActiveListener(currentModeActiveListener);
            this.manager.addCurrentModeChangedListener(currentModeChangedListener);
        }

        if (platformService != null) {
            platformService.getService(ActivityLifeCycleService.class).addCallback(lifeCycleCallback);
            opticalZoomSwitchService = platformService.getService(OpticalZoomSwitchService.class);
            // cameraService and startPreviewInterface come from the activity's camera environment,
            // not from platformService, though they are read only when platformService is
            // non-null.
            cameraService = ActivityUtil.getCameraEnvironment(content).get(CameraService.class);
            startPreviewInterface = ActivityUtil.getCameraEnvironment(content).get(StartPreviewManager.class);
            tipService = platformService.getService(TipsPlatformService.class);
            uiController = platformService.getService(UiController.class);
            BlackScreenService blackScreenService = platformService.getService(BlackScreenService.class);
            if (blackScreenService != null) {
                blackScreenService.addCallback(blackScreenStateCallback);
            }
            userActionService = platformService.getService(UserActionService.class);
            if (userActionService != null) {
                userActionService.addActionCallback(enterGalleryListener);
            }
            modeSwitchService = platformService.getService(ModeSwitchService.class);
            if (modeSwitchService != null) {
                modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
            }
            CameraSwitchService cameraSwitchService = platformService.getService(CameraSwitchService.class);
            if (cameraSwitchService != null) {
                cameraSwitchService.addCameraSwitchCallback(cameraSwitchCallback);
            }
            // Bus registration is what delivers CameraEvent.TwinsCameraSwitch to
            // onTwinsCameraSwitch. It happens only when platformService is given.
            ActivityUtil.getBus(content).register(this);
        }
        this.cameraController = cameraController;
        this.uiService = uiService;
        this.content = content;
        // Seeding from AppUtil makes the first listener event compare against the device's real
        // state instead of the initial -1 and 0.
        currentDisplayMode = AppUtil.getDisplayMode();
        currentFoldState = AppUtil.getFoldState();
    }

    /**
     * Constructor
     *
     * @param content Activity
     */
    public FlipController(Activity content) {
        // With no manager, services or controller, no callbacks or bus subscription are
        // registered. The instance can still run the flag-based helpers.
        this(null, null, null, null, content);
    }

    /**
     * Attach capture callback to current mode
     *
     */
    private void attachCaptureCallbackToCurrentMode() {
        Log.debug(TAG, "Attach capture callback to current mode.");
        // A newly attached mode starts with no capture in progress, so a flag left set by the
        // previous mode cannot block update().
        isCapturing = false;
        // The completion callback is attached only to CaptureFlowImpl flows, while the pre-capture
        // handler goes to every non-empty mode's flow.
        if (!(mode instanceof EmptyMode)
                && mode.getCaptureFlow() instanceof CaptureFlowImpl) {
            mode.getCaptureFlow().addCaptureProcessCallback(stopUpdateDuringCapturing);
        }
        if (!(mode instanceof EmptyMode)) {
            mode.getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
        }
    }

    private Intent generateIntent() {
        Intent intent = new Intent();
        boolean isKeyguardSecureLock = ActivityUtil.isKeyguardSecureLock(content);
        Log.debug(TAG, "isKeyguardSecureLock={}", isKeyguardSecureLock);
        // Under a secure keyguard the restart uses the secure still-image action and carries the
        // start time and session id as extras. Otherwise it targets CameraActivity directly.
        if (isKeyguardSecureLock) {
            long startTakenTime = AppUtil.getStartTakenTime(content);
            String lastString = AppUtil.getUserSessionId();
            intent.setAction("android.media.action.STILL_IMAGE_CAMERA_SECURE")
                    .addFlags(872415232)
                    .setComponent(new ComponentName("com.huawei.camera",
                            "com.huawei.camera.controller.SecureCameraActivity"))
                    .putExtra("bali_sub_screen_start_time", startTakenTime)
                    .putExtra("bali_sub_screen_security_camera_string", lastString);
            Log.debug(TAG, "Bali sub screen startTakenTime={}, securityCameraString={}", startTakenTime, lastString);
        } else {
            intent.setComponent(new ComponentName("com.huawei.camera",
                    "com.huawei.camera.controller.CameraActivity"));
        }
        // Both variants carry outerToInner=true.
        intent.addFlags(335577088)
                .putExtra("outerToInner", true);
        return intent;
    }

    /**
     * Tells whether the device has a flip camera sensor: one camera module that turns round to
     * serve as the front camera, so the device lists no camera facing front of its own.
     *
     * @return true if a back camera exists and no front one
     */
    public static boolean isSupportFlipSensor() {
        // With zero cameras the loop never runs and the result is false. With cameras at index 0
        // back and index 1 front, it returns false at index 1.
        boolean hasBack = false;
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        for (int i = 0; i < android.hardware.Camera.getNumberOfCameras(); i++) {
            android.hardware.Camera.getCameraInfo(i, info);
            if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return false;
            }
            hasBack = true;
        }
        return hasBack;
    }

    /**
     * Returns the camera1 device id to open for the camera chosen in the camera id parameter: with
     * a flip sensor the one back module serves both sides, so that module is opened; otherwise the
     * chosen id.
     *
     * @param param the camera id parameter
     * @return the device id to open
     */
    public static int getCameraId(com.huawei.camera.model.parameter.menu.CameraIdParameter param) {
        // Returns the lowest index reported as back-facing. Only when no flip sensor is found is
        // the parameter's id used.
        if (isSupportFlipSensor()) {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            for (int i = 0; i < android.hardware.Camera.getNumberOfCameras(); i++) {
                android.hardware.Camera.getCameraInfo(i, info);
                if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return i;
                }
            }
        }
        return param.getCameraId();
    }

    public static List<String> getBackOnlyModes() {
        return backOnlyModes;
    }

    /**
     * Returns the remove-then-post wrapper, so the restart runs on the mode-switch looper.
     */
    private Runnable getBaliOuterToInnerRunnable() {
        return updateOuterScreenMode;
    }

    /**
     * get correct runnable
     *
     * @return runnable
     */
    private Runnable getCorrectUpdateRunnable() {
        // An AR mode on the expanded screen with a non-front camera goes to PhotoMode. A twins
        // mode using front and back cameras goes to WBIxdeZoMode. Anything else runs the normal
        // mode switch.
        if (ArUtil.isArModeInTetonExpand(currentModeName) && !CameraUtil.isFrontCamera(
                ((CameraService) cameraController).getCameraCharacteristics())) {
            Log.debug(TAG, "is armode in teton expand.");
            return updateArMode;
        } else if (ModeUtil.isIxdeZoModeWithFrontBackCameraInTetonExpand(currentModeName)) {
            Log.debug(TAG, "IxdeZo from " + currentModeName + "switch to"
                    + " WBIxdeZoMode with dual back camera, persist ModeGroupState MODE_NAME_WBTWINS_VIDEO");
            // The WBIxdeZoMode group is persisted before the switch is scheduled, so the chosen
            // group is remembered even if the switch is deferred.
            PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode", content,
                    true);
            return updateDualBackIxdeZoMode;
        } else {
            return updateMode;
        }
    }

    /**
     * get persist mode to switch,backOnlyModes’ mode will be replaced by 'beauty'
     *
     * @return ModePluginWrap
     */
    private ModePluginWrap getSwitchMode() {
        // Needs a ModePluginManager and a current mode, and returns null otherwise.
        if (!(manager != null && manager instanceof ModePluginManager)) {
            Log.error(TAG, "plugin manager is null, return.");
            return null;
        }
        if (mode == null) {
            Log.error(TAG, "mode is null, return.");
            return null;
        }
        ModePluginManager manager = (ModePluginManager) this.manager;
        // On the second display, back-only and the two smart modes become BeautyMode; for example
        // ProPhotoMode yields the BeautyMode plugin. currentModeName is refreshed from mode here
        // as a side effect.
        if (ProductTypeUtil.isFoldProductWithSecondDisp()) {
            currentModeName = mode.getModeName();
            if (backOnlyModes.contains(currentModeName)
                    || "com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode".equals(currentModeName)
                    || "com.huawei.camera2.mode.beauty.SmartBeautyMode".equals(currentModeName)) {
                Log.debug(TAG, "switch to front default mode");
                return manager.getModePlugin("com.huawei.camera2.mode.beauty.BeautyMode");
            }
        }
        // In the back-for-front state, SmartFollowMode is replaced by VideoMode, which is also
        // persisted as the mode group.
        if (AppUtil.isBackForFrontCaptureState()
                && "com.huawei.camera2.mode.smartfollow.SmartFollowMode".equals(mode.getModeName())) {
            PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.video.VideoMode", content, true);
            return manager.getModePlugin("com.huawei.camera2.mode.video.VideoMode");
        }
        // In every other case the manager's persisted mode is returned, looked up with its default
        // mode as argument.
        return manager.getPersistMode(manager.getDefaultMode());
    }

    private boolean isBaliProductUpdate() {
        if (ProductTypeUtil.isBaliProduct()) {
            // Nothing is done for a mode outside the second display, outside BalPrivacyActivity,
            // once the first-access flag reads "false".
            if (!ModeUtil.isBalSecondDisplayMode(currentModeName)
                    && !(content instanceof BalPrivacyActivity)
                    && "false".equals(PreferencesUtil.readIsFirstAccessBaliSecondDisplay())) {
                return false;
            }
            // Only a move from display mode 3 to 2 stops the camera and schedules the restart, and
            // not while super privacy is always on.
            if (isBaliOuterToInnerScreenChange(lastDisplayMode, currentDisplayMode)) {
                Log.info(TAG, "isBaliOuterToInner: switch to front portrait/video mode");
                if (BalProductUtil.isSuperPrivacyAlwaysOn()) {
                    return false;
                }
                updateIsBaliProduct();
            }
        }
        return false;
    }

    /**
     * True only for display mode 3 followed by 2.
     */
    private boolean isBaliOuterToInnerScreenChange(int lastDisplayMode, int currentDisplayMode) {
        return lastDisplayMode == 3
                && currentDisplayMode == 2;
    }

    /**
     * True only for display mode 2 followed by 3.
     */
    private boolean isBaliInnerToOuterScreenChange(int lastDisplayMode, int currentDisplayMode) {
        return lastDisplayMode == 2
                && currentDisplayMode == 3;
    }

    /**
     * is change with collaborate
     *
     * @return boolean
     */
    private boolean isChangeWithCollaborate() {
        // True when display mode 4 is current, or when 4 has just become 2.
        boolean isCollaborate = currentDisplayMode == 4;
        boolean isFoldProduct = lastDisplayMode == 4
                && currentDisplayMode == 2;
        return isCollaborate || isFoldProduct;
    }

    /**
     * need recovery mirror flip mode
     *
     * @return boolean
     */
    private boolean isNeedUpdateModeAndFeature() {
        // Gate for display-driven updates. It requires not paused, an open camera service
        // (WBIxdeZoMode may be closed), a CameraService controller with characteristics, and no
        // change involving display mode 4.
        if (isOnPause) {
            Log.debug(TAG, "On pause, return.");
            return false;
        }
        if (cameraService == null || (!"com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(currentModeName)
                && cameraService.isCloseState())) {
            Log.debug(TAG, "cameraService is null or is close state, return.");
            return false;
        }
        if (!(cameraController instanceof CameraService)
                || ((CameraService) cameraController).getCameraCharacteristics() == null) {
            Log.debug(TAG, "characteristics is null, return.");
            return false;
        }
        if (isChangeWithCollaborate()) {
            Log.debug(TAG, "onScreenDisplayModeChange: {} return!", currentDisplayMode);
            return false;
        }
        return true;
    }

    /**
     * fold display mode changed, check if open exp dual camera
     *
     * @return boolean
     */
    private boolean isQuickFoldToExpDualVideo() {
        // Both conditions must hold together: WBIxdeZoMode with its camera closed, and a move from
        // display 2 to 1 in fold state 1.
        boolean isToDual = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(currentModeName)
                && cameraService.isCloseState();
        boolean isFoldToExp = lastDisplayMode == 2
                && currentDisplayMode == 1
                && currentFoldState == 1;
        return isToDual && isFoldToExp;
    }

    /**
     * Normally a state equal to currentFoldState is skipped. When isBalHalfFold() holds, nothing
     * is skipped.
     */
    private boolean isSkippedFoldState(int state) {
        if (BalProductUtil.isBalHalfFold()) {
            return false;
        }
        return state == currentFoldState;
    }

    /**
     * True for a non-empty mode with a VideoFlow, except the two slow-motion modes.
     */
    private boolean isVideoMode() {
        if (mode != null && !(mode instanceof EmptyMode)) {
            String modeName = mode.getModeName();
            boolean isSlowMode = modeName.equals("com.huawei.camera2.mode.slowmotion.SlowMotionMode")
                    || modeName.equals("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode");
            return mode.getCaptureFlow() instanceof VideoFlow && !isSlowMode;
        }
        return false;
    }

    /**
     * update() runs work immediately only when all four busy flags are false.
     */
    private boolean judgeCouldUpdateMode() {
        return !isCapturing && !isOnModeSwitching && !isCameraSwitching && !isTwinsCameraSwitching;
    }

    /**
     * For example 2 to 3 or 3 to 1 gives true on isOutFoldProduct() devices, while 1 to 2 gives
     * false.
     */
    private boolean judgeDisplayModeChangeForTah() {
        boolean isThirdToFirst = lastDisplayMode == 3
                && currentDisplayMode == 1;
        boolean isFromThridToSecond = lastDisplayMode == 3
                && currentDisplayMode == 2;
        boolean isFromMainSubToThird = (lastDisplayMode == 1
                || lastDisplayMode == 2)
                && currentDisplayMode == 3;
        return ProductTypeUtil.isOutFoldProduct() && (isFromMainSubToThird || isThirdToFirst || isFromThridToSecond);
    }

    /**
     * Accepts 1 to 2, 2 to 1 and 4 to 1 only, so 2 to 4 or 3 to 1 gives false.
     */
    private boolean needUpdateFeature() {
        boolean isFirstToSecond = lastDisplayMode == 1
                && currentDisplayMode == 2;
        boolean isSecondToFirst = lastDisplayMode == 2
                && currentDisplayMode == 1;
        boolean isBigCoToFirst = lastDisplayMode == 4
                && currentDisplayMode == 1;

        return isFirstToSecond || isSecondToFirst || isBigCoToFirst;
    }

    private void onFoldStateChangedForBal(int state) {
        if (ProductTypeUtil.isBaliProduct() && content != null && uiService != null) {
            // The user-interaction call comes first. The UI model refresh and type change are then
            // posted to the main thread, because the fold callback may arrive elsewhere.
            content.onUserInteraction();

            // Fold state 3 selects the BAL_FOLD UI type, and any other accepted state selects
            // PHONE.
            if (state == 3) {
                HandlerThreadUtil.runOnMainThread(() -> {
                    UiModelManager.getInstance(content).update();
                    uiService.updateUiType(UiType.BAL_FOLD);
                });
            } else {
                HandlerThreadUtil.runOnMainThread(() -> {
                    UiModelManager.getInstance(content).update();
                    uiService.updateUiType(UiType.PHONE);
                });
            }
        }
    }

    private void setInBackForFrontCaptureState() {
        if (!ProductTypeUtil.isTetonProduct()) {
            return;
        }
        // Blurring happens before the flag is cleared. The report passes the same fold state as
        // both old and new, since only the display mode changed.
        showBlur();
        // need set current flag false
        Log.debug(TAG, "setInBackForFrontCaptureState false");
        AppUtil.setInBackForFrontCaptureState(false);
        ReporterWrap.atDisplayOrFoldStateChanged(lastDisplayMode, AppUtil.getFoldState(),
                currentDisplayMode, AppUtil.getFoldState());
    }

    /**
     * Blurs only when the display-driven update can proceed and nothing is busy, and only when
     * uiController is a CameraApi2Module.
     */
    private void showBlur() {
        if (isEnterPowerSavingMode) {
            return;
        }
        if (isNeedUpdateModeAndFeature() && cameraService != null && judgeCouldUpdateMode()) {
            if (uiController != null && uiController instanceof CameraApi2Module) {
                ((CameraApi2Module) uiController).showBlurPreview(null);
            }
            Log.debug(TAG, "showBlur");
        }
    }

    /**
     * Shows the bubble only while no value is stored under the key. The stored "true" is written
     * from the bubble's callback, so the tip appears once.
     */
    private void showLookCameraTip() {
        String isShowTips = PreferencesUtil.readString(
                "persist_never_restore", LOOK_BACK_CAMERA_TIPS, null);
        if (isShowTips != null) {
            return;
        }
        String description = content.getString(R.string.look_back_camera);
        uiService.showBubbleText("look_camera", description, () -> {
            Log.info(TAG, "show tips");
            PreferencesUtil.writeString("persist_never_restore",
                    LOOK_BACK_CAMERA_TIPS, "true");
        }, null);
    }

    private void showTipsFromArModeToPhotoMode() {
        if (tipService != null) {
            // Toast shown with duration 3000.
            tipService.showToast(content.getString(R.string.ar_mode_flip_tip_for_switch_photo_mode), 3000);
        }
    }

    /**
     * switch to back camera when capture lens type quick fold
     *
     */
    private void switchCameraForFoldProduct() {
        // isBaliProduct() devices are excluded. On others, fold state 1 with the front camera open
        // forces the back camera when a camera switch ends.
        if (ProductTypeUtil.isBaliProduct()) {
            return;
        }
        if (currentFoldState == 1 && cameraController instanceof CameraService &&
                CameraUtil.isFrontCamera(((CameraService) cameraController).getCameraCharacteristics())) {
            // For AR modes the switch goes through update() and the looper. For other modes the
            // beauty controller is told first, then facing is flipped immediately.
            if (ArUtil.isArModeInTetonExpand(currentModeName)) {
                Log.debug(TAG, "update switch runnable on CameraSwitchEnd");
                update(updateArModeSwitchRunnable);
            } else {
                switchCorrectMode();
                ModeSwitchHelper.switchFacing(content, manager, cameraController);
            }
            Log.debug(TAG, "Force switch to back camera on CameraSwitchEnd");
        }
    }

    private void switchCorrectMode() {
        // Only isTetonProduct() devices with an activity notify the beauty controller, passing
        // true as the second argument.
        if (ProductTypeUtil.isTetonProduct() && content != null) {
            backPhotoToFrontBeautyController.onSwitchCamera(ActivityUtil.getCameraEntryType(content), true);
        }
    }

    /**
     * register fold display listener
     *
     */
    public void registerFoldDisplayStateChangeListener() {
        // Listeners are attached only on the first registration. The foldable-state listener is
        // attached only for the two product families that handle fold states.
        if (registerCount.get() == 0) {
            Log.debug(TAG, "register fold display state change listener");
            FoldScreenManager.registerFoldDisplayStateChangeListener(foldDisplayModeListener);
            if (ProductTypeUtil.isTetonProduct() || ProductTypeUtil.isBaliProduct()) {
                FoldScreenManager.registerFoldableStateListener(foldableStateListener);
            }
        }
        registerCount.getAndIncrement();
        Log.debug(TAG, "register method, register count: " + registerCount.get());
    }

    /**
     * set flip mode
     *
     * @param mode the current mirror mode
     */
    public void setFlipMirrorParameter(Mode mode) {
        if (mode != null && !(mode instanceof EmptyMode)) {
            // Display mode 3 sets mirror value 1 and every other mode sets 0. The same value is
            // written to both the preview and the capture flow.
            byte mirrorFlipModeValue = AppUtil.getDisplayMode()
                    == 3 ? (byte) 1 : (byte) 0;
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_FOLD_PRODUCT_MIRROR_MODE, mirrorFlipModeValue);
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_FOLD_PRODUCT_MIRROR_MODE, mirrorFlipModeValue);
            // The refresh capture is issued on the mode field's preview flow; resetParameter
            // passes that same field in.
            this.mode.getPreviewFlow().capture(null);
        }
    }

    private void updateIsBaliProduct() {
        // Stops the session in order: block shutter actions, hold repeating requests under
        // BLOCK_SET_REPEATING_LOCK, abort captures, cancel pending start-preview work. The restart
        // is scheduled even when cameraService is null.
        if (cameraService != null) {
            Log.debug(TAG, "execute camera consecutive");
            if (userActionService != null) {
                userActionService.insertBarrier(barrierShutter);
            }
            if (mode != null && mode.getPreviewFlow() != null) {
                mode.getPreviewFlow().blockSetRepeatingRequest(BLOCK_SET_REPEATING_LOCK);
            }
            Log traceAbortCaptures = Log.begin(TAG, "abortCaptures");
            cameraService.abortCaptures();
            traceAbortCaptures.end();

            if (startPreviewInterface != null) {
                startPreviewInterface.cancelExecutingTask();
            }
        }
        update(getBaliOuterToInnerRunnable());
    }

    private void updateIsTetonProduct() {
        // The session is stopped only when nothing is busy. Otherwise update() below queues the
        // chosen Runnable for later.
        if (cameraService != null && judgeCouldUpdateMode()) {
            if (userActionService != null) {
                userActionService.insertBarrier(barrierShutter);
            }
            // Unlike updateIsBaliProduct, mode and its preview flow are not null-checked here.
            mode.getPreviewFlow().blockSetRepeatingRequest(BLOCK_SET_REPEATING_LOCK);
            cameraService.abortCaptures();
            Log.debug(TAG, "abortCapture");
            if (startPreviewInterface != null) {
                startPreviewInterface.cancelExecutingTask();
            }
        }
        update(getCorrectUpdateRunnable());
    }

    private void updateOnCaptureOrModeSwitchComplete() {
        Log.pass(TAG, "updateOnCaptureOrModeSwitchComplete isNeedUpdateLater =" +
                isNeedUpdateLater);
        if (isNeedUpdateLater) {
            // The flag is cleared before the loop, and the list is cleared only after every queued
            // Runnable has run, in the order it was queued.
            isNeedUpdateLater = false;
            // run the updates postponed while capturing or switching
            for (Runnable runnable : updateLaterList) {
                runnable.run();
            }
            updateLaterList.clear();
        }
    }

    private void updateShutterButtonRatio() {
        // Scaling runs on the UI thread because it touches a View. The button is 1.1 times its
        // size on the second display and back to 1.0 elsewhere.
        AppUtil.runOnUiThread(() -> {
            if (uiService == null) {
                Log.error(TAG, "uiService is null");
                return;
            }
            View shutterButton = uiService.getShutterButton();
            if (shutterButton == null) {
                Log.error(TAG, "inflate shutter button failed.");
                return;
            }
            if (ProductTypeUtil.isFoldProductWithSecondDisp()) {
                Log.debug(TAG, "on second display, scale shutter button with ratio 1.1");
                shutterButton.setScaleX(SHUTTER_BUTTON_SCALE_RATIO);
                shutterButton.setScaleY(SHUTTER_BUTTON_SCALE_RATIO);
            } else {
                Log.debug(TAG, "Not on second display, reset shutter button with ratio 1.0");
                shutterButton.setScaleX(1.0f);
                shutterButton.setScaleY(1.0f);
            }
        });
    }

    private void updateZoomValue() {
        if (mode == null || (mode instanceof EmptyMode)) {
            Log.error(TAG, "mode is null");
            return;
        }
        if (opticalZoomSwitchService == null) {
            return;
        }
        Log.debug(TAG, "updateZoomValue: " + mode.getModeName() + ", lastDisplay: " + lastDisplayMode
                + ", currentDisplayMode: " + currentDisplayMode);
        boolean isSuperPortrait = "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode".equals(
                mode.getModeName()) || "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode".equals(
                mode.getModeName());
        // Aperture portrait modes on isOutFoldProduct() devices take the main lens zoom times the
        // DXO default on the second display. Elsewhere they take the stored
        // "aperture_default_zoom", falling back to the DXO default.
        if (isSuperPortrait && ProductTypeUtil.isOutFoldProduct()) {
            if (ProductTypeUtil.isFoldProductWithSecondDisp()) {
                opticalZoomSwitchService.setZoomValue(
                        opticalZoomSwitchService.getMainLensZoom() * CustomConfigurationUtil.getDxoZoomDefaultValue());
            } else {
                opticalZoomSwitchService.setZoomValue(SecurityUtil.floatValueOf(PreferencesUtil.readString(
                        "persist_forever",
                        "aperture_default_zoom", String.valueOf(
                                CustomConfigurationUtil.getDxoZoomDefaultValue()))));
            }
            return;
        }
        // Other modes except twins modes get the main lens zoom times DEFAULT_VALUE; for example a
        // main zoom of 1.0 and a stored 100 give 1.0.
        if (!isSuperPortrait && !ModeUtil.isIxdeZoMode(mode.getModeName())) {
            opticalZoomSwitchService.setZoomValue(opticalZoomSwitchService.getMainLensZoom() * DEFAULT_VALUE);
        }
    }

    private void writePersistMode() {
        // RoundVideoMode is persisted as VideoMode and RoundPhotoMode as BeautyMode. An empty name
        // becomes PhotoMode, and any other name is kept.
        String modeToWrite = "com.huawei.camera2.mode.round.RoundVideoMode".equals(currentModeName)
                ? "com.huawei.camera2.mode.video.VideoMode" : currentModeName;
        modeToWrite = "com.huawei.camera2.mode.round.RoundPhotoMode".equals(modeToWrite)
                ? "com.huawei.camera2.mode.beauty.BeautyMode" : modeToWrite;
        modeToWrite = TextUtils.isEmpty(modeToWrite) ? "com.huawei.camera2.mode.photo.PhotoMode" : modeToWrite;

        PreferencesUtil.writePersistMode(ActivityUtil.getCameraEntryType(content), modeToWrite, true);
    }

    /**
     * add fold state change listener
     *
     * @param listener OnFoldStateChangeListener
     */
    public void addFoldStateChangeListener(FoldStateChangeListener listener) {
        // Duplicates are ignored, and listeners are notified in the order added.
        if (!foldStateChangeListeners.contains(listener)) {
            foldStateChangeListeners.add(listener);
        }
    }

    /**
     * add ScreenDisplayModeChange Listener when display mode change
     *
     * @param listener OnScreenDisplayModeChangeListener
     */
    public void addScreenDisplayModeChangeListener(ScreenDisplayModeChangeListener listener) {
        if (!screenDisplayModeChangeListeners.contains(listener)) {
            screenDisplayModeChangeListeners.add(listener);
        }
    }

    /**
     * remove fold state change listener
     *
     * @param listener OnFoldStateChangeListener
     */
    public void removeFoldStateChangeListener(FoldStateChangeListener listener) {
        foldStateChangeListeners.remove(listener);
    }

    /**
     * remove ScreenDisplayModeChange Listener
     *
     * @param listener OnScreenDisplayModeChangeListener
     */
    public void removeScreenDisplayModeChangeListener(ScreenDisplayModeChangeListener listener) {
        screenDisplayModeChangeListeners.remove(listener);
    }

    /**
     * on stop
     */
    public void onStopTasks() {
        // Blocks the relaunch in restartCameraPhotoModeRunnable until onResume clears the flag.
        isOnStop = true;
    }

    /**
     * On twins camera switch event
     *
     * @param tcs TwinsCameraSwitch
     */
    @Subscribe(sticky = false)
    public void onTwinsCameraSwitch(@NonNull CameraEvent.TwinsCameraSwitch tcs) {
        // "START" makes update() queue work. "END" releases it and drains the queue, and any other
        // value is ignored.
        if ("START".equals(tcs.getSwitchEvent())) {
            Log.info(TAG, "onTwinsCameraSwitch START, insertBarrier");
            isTwinsCameraSwitching = true;
        } else if ("END".equals(tcs.getSwitchEvent())) {
            Log.info(TAG, "onTwinsCameraSwitch END, removeBarrier");
            isTwinsCameraSwitching = false;
            updateOnCaptureOrModeSwitchComplete();
        } else {
            Log.pass();
        }
    }

    /**
     * unregister fold display listener
     */
    public void unregisterFoldDisplayStateChangeListener() {
        // The count drops before the check, so listeners are detached by the call that brings it
        // back to 0.
        registerCount.getAndDecrement();
        Log.debug(TAG, "unregister method, register count: " + registerCount.get());
        if (registerCount.get() == 0) {
            Log.debug(TAG, "unregister fold display state change listener");
            FoldScreenManager.unRegisterFoldDisplayStateChangeListener(foldDisplayModeListener);
            if (ProductTypeUtil.isTetonProduct() || ProductTypeUtil.isBaliProduct()) {
                FoldScreenManager.unregisterFoldableStateListener(foldableStateListener);
            }
        }
    }

    /**
     * update operation when not on capture and mode switching, if on capture or model switch, operation will be
     * executed after capture completely
     *
     * @param r operation to be executed.
     */
    public void update(Runnable r) {
        // A null Runnable is ignored. When idle the Runnable runs synchronously on the caller's
        // thread; otherwise it is queued once. For example, two update(updateMode) calls during a
        // capture leave one entry, which runs in onCaptureProcessCompleted.
        if (r == null) {
            return;
        }
        if (judgeCouldUpdateMode()) {
            r.run();
        } else {
            Log.pass(TAG, "Update later.isCapturing =" + isCapturing + " isOnModeSwitching =" +
                    isOnModeSwitching + " isCameraSwitching = " + isCameraSwitching + "isTwinsSwitching " +
                    isTwinsCameraSwitching);
            if (!updateLaterList.contains(r)) {
                updateLaterList.add(r);
            }
            isNeedUpdateLater = true;
        }
    }
}
