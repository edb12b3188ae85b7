/*
 * Reacts to fold-state and display-mode events from FoldScreenManager by switching camera facing,
 * reselecting the mode, refreshing resolution, zoom, mirroring and UI type, or restarting the
 * activity on display 0. Four flags, isCapturing, isModeSwitching, isCameraSwitching and
 * isTwinsSwitching, come from capture, mode-switch, camera-switch and twins-switch callbacks and
 * make up isIdleState. runWhenIdle runs a task at once when idle, or queues it in pendingUpdates.
 * Each callback that clears a flag calls flushPendingUpdates. Mode changes go through
 * updateModeRunnable or wbTwinsUpdateRunnable, which repost a runnable on modeSwitchHandler. The
 * constructor wires the callbacks, and releaseResources or onDestroy detach them.
 */
package com.huawei.camera.controller.flipcontroller;

import camera.ui.FlipActionRunnable;
import camera.ui.UiStateHelper;
import camera.ui.UiTaskRunnable;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.camera.R;
import com.huawei.camera.controller.BalPrivacyActivity;
import com.huawei.camera.controller.CameraApi2Module;
import com.huawei.camera.controller.WatermarkDispatchRunnable;
import com.huawei.camera.controller.DeviceTaskRunnable;
import com.huawei.camera.controller.FaCameraActivity;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.internal.EmptyMode;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.platform.Bus;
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
import com.huawei.camera2.api.platform.service.VideoRecordService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.ui.container.footer.BackPhotoToFrontBeautyController;
import com.huawei.camera2.ui.element.OuterScreenPromptView;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.ui.page.MainViewPage;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FoldScreenManager;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import app.shortcut.AltProductUtil;
import app.shortcut.CameraModeSwitcher;
import app.shortcut.SuperPrivacyUtil;
import app.shortcut.ViewAnimUtil;
import app.ui.CaptureMetadataKeys;
import app.mode3.ModePluginWrap;
import app.camera.plugins.ModePluginManager;
import camera.filter.CameraIdProviderBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.Subscribe;

/**
 * Fold screen Controller
 */
public final class FlipController
{
    /**
     * Set by onCameraSwitchBegin and by the fold listener just before it starts a facing switch.
     * Only onCameraSwitchEnd clears it, and onPause leaves it unchanged, unlike the other idle
     * flags.
     */
    private boolean isCameraSwitching;
    /**
     * Volatile because capture callbacks write it while fold and display callbacks read it through
     * isIdleState.
     */
    private volatile boolean isCapturing;
    private boolean isModeSwitching = false;
    private boolean isPaused;
    private boolean isTwinsSwitching = false;
    /**
     * Tasks deferred by runWhenIdle, with no duplicates. flushPendingUpdates runs them in
     * insertion order. The capacity of 10 is only an initial size.
     */
    private ArrayList<Runnable> pendingUpdates = new ArrayList<>(10);
    /**
     * True while pendingUpdates holds work. flushPendingUpdates does nothing unless this is set.
     */
    private volatile boolean isNeedUpdateLater;
    /**
     * Inserted into userActionService before captures are aborted for a fold or display change, to
     * hold back shutter actions.
     */
    private UserActionBarrier shutterBarrier = new UserActionBarrier(UserActionBarrier.Type.SHUTTER);
    /**
     * Stays -1 only until the constructor reads AppUtil.getDisplayMode(). After that, only
     * onScreenDisplayModeChange updates it.
     */
    private int currentDisplayMode = -1;
    /**
     * The display mode before the latest change. isFoldTransition, canUpdateDisplayMode,
     * isTwinsCloseSwitch and finishActivityOnBaliDisplayChange compare it with currentDisplayMode.
     */
    private int lastDisplayMode = -1;
    /**
     * Seeded from AppUtil.getFoldState() in the constructor. onStateChange compares each event
     * against it and updates it only on paths that do not return early.
     */
    private int currentFoldState = 0;
    /**
     * Last known orientation from OrientationChanged events. updateUiTypeForFold posts it again
     * after it changes the UI type.
     */
    private int orientation;
    /**
     * The mode last reported active by currentModeActiveListener. It may be null before any mode
     * becomes active.
     */
    private Mode currentMode;
    private String currentModeName = "";
    /**
     * Mirrors BlackScreenService onEnter and onExit, and is cleared on pause. While set, most mode
     * updates return early, and the fold listener on isTetonProduct only persists a camera id.
     */
    private boolean isBlackScreen = false;
    private boolean isOrientationFromRegister;
    /**
     * Set when the user opens the gallery and reset on resume. While set, restartRunnable finishes
     * the activity but does not launch a new one.
     */
    private boolean isEnterGallery = false;
    /**
     * Mode-switch runnables are posted here, on the looper from
     * HandlerThreadUtil.getModeSwitchLooper(), not on the thread that raised the fold event.
     */
    private Handler modeSwitchHandler = new Handler(HandlerThreadUtil.getModeSwitchLooper());
    /**
     * Handles fold-state events (bundle key "fold_state", default 0). It records the new state in
     * AppUtil, tells the main view pages, and on isTetonProduct decides whether to switch to the
     * front or back camera. It also runs the Alta and Bali UI refreshes.
     */
    @SuppressWarnings("CyclomaticComplexity")
    private HwFoldScreenManagerEx.FoldableStateListener foldableStateListener = new HwFoldScreenManagerEx.FoldableStateListener()
    {
        @Override
        public void onStateChange(Bundle bundle)
        {
            // A null bundle is dropped before any state is touched.
            if (bundle == null)
            {
                Log.error(TAG, "Bundle extra is null, return.");
                return;
            }
            int newFoldState = bundle.getInt("fold_state", 0);
            Log.info(TAG, "onStateChange currentState = " + currentFoldState + " newState = " + newFoldState
                    + " currentDisplayMode = " + currentDisplayMode
                    + ", BackAsFront : " + AppUtil.getBackAsFrontCaptureState());
            // In split screen while paused, a move to fold state 3 finishes the activity at once,
            // and currentFoldState is not updated.
            if (isPaused && AltProductUtil.isSplitScreenFlag())
            {
                if (newFoldState == 3)
                {
                    Log.info(TAG, "current state is alta split screen on landscape," +
                            "then half folded and call resume");
                    SecurityUtil.safeFinishActivity(activity);
                    return;
                }
            }
            // Split-screen half-fold state is recorded before the unchanged-state check, so it is
            // refreshed even when the fold state repeats.
            if (AltProductUtil.isSplitScreenFlag())
            {
                AppUtil.setInSplitScreenHalfFoldState(newFoldState == 3);
            }
            if (currentFoldState == newFoldState)
            {
                // ignore folding state change when they are same
                return;
            }
            Log.info(TAG, "isFoldStateChange : ture");
            // This runs before shouldIgnoreFoldState, so the change flag is set even for states
            // that are ignored below.
            AppUtil.setFoldStateChange(true);
            boolean isNeedSwitchToBackAsFront = false;
            // ConflictParamUpdater is queued on the main thread for the transitions 1→2 and 2→3,
            // and only when uiService is present.
            if (2 == newFoldState && 1 == currentFoldState)
            {
                isNeedSwitchToBackAsFront = true;
            }
            boolean isNeedSwitchToOldBackAsFront = false;
            if (3 == newFoldState && 2 == currentFoldState)
            {
                isNeedSwitchToOldBackAsFront = true;
            }
            boolean isNeedSwitchWhenModeSwitch = 2 == newFoldState && 2 == currentFoldState
                    && 1 == currentDisplayMode;
            if (uiService != null && (isNeedSwitchToBackAsFront || isNeedSwitchToOldBackAsFront || isNeedSwitchWhenModeSwitch))
            {
                HandlerThreadUtil.runOnMainThread(new ConflictParamUpdater(FlipController.this));
            }
            // When the state is ignored or kept for split screen, neither AppUtil.setFoldState nor
            // currentFoldState is updated, so the next event is still compared with the old state.
            if (shouldIgnoreFoldState(newFoldState))
            {
                return;
            }
            if (AltProductUtil.isSplitScreenFlag() && newFoldState == 3)
            {
                // keep the split screen state when half folded
                Log.info(TAG, "half fold state maintain Split Screen state");
                return;
            }
            // Consumed by handleModeSwitchWithFlip on the next mode switch.
            needRefreshAfterFold = true;
            // The display mode is passed as both old and new value because this event changes only
            // the fold state.
            ReporterWrap.atDisplayOrFoldStateChanged(currentDisplayMode, currentFoldState,
                    currentDisplayMode, newFoldState);
            if (ProductTypeUtil.isAltaProduct())
            {
                // Fold state 3 is reported as "enter" and any other state as "exit".
                String status = "enter";
                if (newFoldState != 3)
                {
                    status = "exit";
                }
                ReporterWrap.reporterAltFoldStatus(status, newFoldState);
            }
            AppUtil.setFoldState(newFoldState);

            boolean backAsFront = false;
            // When moving from state 1 or 3 to state 2, the back-as-front state is read and then
            // reset. A nonzero value later forces a switch to the front camera, or a persisted
            // front id in black screen.
            if ((currentFoldState == 1 || currentFoldState == 3) && newFoldState == 2)
            {
                backAsFront = (AppUtil.getBackAsFrontCaptureState() != 0);
                AppUtil.setBackAsFrontCaptureState(0);
                AppUtil.setInBackForFrontCaptureState(false);
            }
            // mainViewPages is a raw list cast here, so every element added through
            // addMainViewPage must implement FoldStateChangeListener. Listeners run while
            // currentFoldState still holds the previous state.
            for (FoldStateChangeListener listener : (ArrayList<FoldStateChangeListener>) mainViewPages)
            {
                listener.onFoldStateChange(newFoldState);
            }
            if (ProductTypeUtil.isTetonProduct())
            {
                // Example: fold state 1 with display mode 2 makes this true. The front switch then
                // happens unless back-for-front capture is active, and in that case the session is
                // rebuilt further down.
                boolean isBeforeFrontForBackCaptureState = currentFoldState == 1 && currentDisplayMode == 2;
                Log.debug(TAG, "currentFoldState : " + currentFoldState + ", currentDisplayMode : "
                        + currentDisplayMode + ", isBeforeFrontForBackCaptureState : " + isBeforeFrontForBackCaptureState);
                Log.debug(TAG, "isInBackForFrontCaptureState : " + AppUtil.isInBackForFrontCaptureState());
                boolean isNeedSwitchToFront = (isBeforeFrontForBackCaptureState && !AppUtil.isInBackForFrontCaptureState())
                        || (AppUtil.isInBackForFrontCaptureState() && currentDisplayMode == 1);
                Log.debug(TAG, "isNeedSwitchToFront : " + isNeedSwitchToFront
                        + ", isEnterPowerSavingMode : " + isBlackScreen);
                if (isBlackScreen)
                {
                    // in power saving mode only the persist camera id is written
                    if (isNeedSwitchToFront || backAsFront)
                    {
                        int tmpEntryType = ActivityUtil.getCameraEntryType(activity);
                        Log.debug(TAG, "tmpEntryType : " + tmpEntryType + ", write persist camera id front : "
                                + ConstantValue.CAMERA_FRONT_NAME);
                        PreferencesUtil.writePersistCameraId(tmpEntryType, ConstantValue.CAMERA_FRONT_NAME, true);
                    }
                    Log.debug(TAG, "setInBackForFrontCaptureState false. currentFoldState = " + newFoldState);
                    AppUtil.setInBackForFrontCaptureState(false);
                    currentFoldState = newFoldState;
                }
                else
                {
                    isNeedSwitchToFront |= backAsFront;
                    Log.debug(TAG, "foldState = " + newFoldState + ", isNeedSwitchToFront : " + isNeedSwitchToFront
                            + ", isBeforeFrontForBackCaptureState : " + isBeforeFrontForBackCaptureState);
                    // Example on isAltaProduct with the front camera open: display mode 1 and new
                    // state 1 persist the second front id. Otherwise the front id is persisted.
                    // Each choice applies only when the id is valid; if it is not, the value read
                    // from preferences (default CAMERA_BACK_NAME) is written back.
                    if (ProductTypeUtil.isAltaProduct() && (CameraUtil.isFrontCamera(
                            ((CameraService) cameraController).getCameraCharacteristics())
                            || AppUtil.getBackAsFrontCaptureState() == 1
                            || AppUtil.getBackAsFrontCaptureState() == 2))
                    {
                        int tmpEntryType = ActivityUtil.getCameraEntryType(activity);
                        String persistCameraIdRight = PreferencesUtil.readPersistCameraId(tmpEntryType, ConstantValue.CAMERA_BACK_NAME);
                        boolean isNeedSwitchToSecondFrontAlta = currentDisplayMode == 1 && newFoldState == 1;
                        Log.debug(TAG, "isNeedSwitchToSecondFrontAlta : " + isNeedSwitchToSecondFrontAlta
                                + ", currentDisplayMode : " + currentDisplayMode);
                        if (isNeedSwitchToSecondFrontAlta)
                        {
                            if (CameraIdProviderBase.isValidCameraId(GlobalCameraManager.getInstance().getSecondFrontCameraId()))
                            {
                                persistCameraIdRight = GlobalCameraManager.getInstance().getSecondFrontCameraId();
                                Log.debug(TAG, "ture persistCameraId : " + persistCameraIdRight);
                            }
                        }
                        else
                        {
                            if (CameraIdProviderBase.isValidCameraId(GlobalCameraManager.getInstance().getFrontCameraId()))
                            {
                                persistCameraIdRight = GlobalCameraManager.getInstance().getFrontCameraId();
                                Log.debug(TAG, "false persistCameraId : " + persistCameraIdRight);
                            }
                        }
                        PreferencesUtil.writePersistCameraId(tmpEntryType, persistCameraIdRight, true);
                    }
                    // Moving to state 1 from any state except 3, with the front camera open and no
                    // switch in progress, flips to the back camera. isCameraSwitching is set first
                    // so a second event cannot start another switch before onCameraSwitchEnd.
                    boolean isNeedSwitchToBack = newFoldState == 1 && currentFoldState != 3;
                    if (!ProductTypeUtil.isAltaProduct() && isNeedSwitchToBack
                            && (cameraController instanceof CameraService) &&
                            CameraUtil.isFrontCamera(((CameraService) cameraController).getCameraCharacteristics())
                            && !isCameraSwitching)
                    {
                        isCameraSwitching = true;
                        switchCorrectMode();
                        CameraModeSwitcher.specialModeSwitchFacing(new CameraModeSwitcher.SwitchParams(
                                activity, pluginManager, cameraController));
                    }
                    if (isNeedSwitchToFront)
                    {
                        Log.debug(TAG, "is need switch to front camera");
                        isCameraSwitching = true;
                        // The mode group state is reset before the facing switch, so the front
                        // camera does not reopen the back camera's group.
                        PreferencesUtil.resetModeGroupState(activity);
                        CameraModeSwitcher.specialModeSwitchFacing(new CameraModeSwitcher.SwitchParams(
                                activity, pluginManager, cameraController));
                    }
                    // Leaving the back-for-front state forces a new session and reselects the mode
                    // through the idle queue.
                    if (isBeforeFrontForBackCaptureState && AppUtil.isInBackForFrontCaptureState())
                    {
                        Log.debug(TAG, "isBeforeFrontForBackCaptureState and AppUtil.isInBackForFrontCaptureState()");
                        cameraService.forceCreateSession();
                        runWhenIdle(updateModeRunnable);
                    }
                    AppUtil.setInBackForFrontCaptureState(false);
                }
            }
            // Runs for every product. onFoldStateChangedForAlta returns early unless isAltaProduct
            // and its other guards pass.
            onFoldStateChangedForAlta(newFoldState);
            if (ProductTypeUtil.isBaliProduct() && activity != null && uiService != null)
            {
                activity.onUserInteraction();
                // Fold state 3 posts a WatermarkDispatchRunnable with argument 1; any other state
                // posts a UiTaskRunnable with argument 0. The page layout is then refreshed.
                HandlerThreadUtil.runOnMainThread(newFoldState == 3
                        ? new WatermarkDispatchRunnable(1, uiChangeHelper, activity, uiService)
                        : new UiTaskRunnable(0, uiChangeHelper, activity, uiService));
                View view = activity.findViewById(R.id.page);
                if (view instanceof MainViewPage)
                {
                    ((MainViewPage) view).updatePreviewLayout(true);
                }
            }
            currentFoldState = newFoldState;
            Log.info(TAG, "fold_state = " + currentFoldState);
        }
    };
    /**
     * Handles display-mode changes. It updates last and current mode, reports them and notifies
     * listeners, then picks one of these: a twins update, the Bali restart path, a deferred mode
     * update, or the per-product refresh at the end.
     */
    private HwFoldScreenManagerEx.FoldDisplayModeListener foldDisplayModeListener = new HwFoldScreenManagerEx.FoldDisplayModeListener()
    {
        @Override
        public void onScreenDisplayModeChange(int displayMode)
        {
            Log.info(TAG, "onScreenDisplayModeChange: displayMode {} from " + currentDisplayMode + " to " + displayMode);
            // Repeated values are ignored, so lastDisplayMode always differs from
            // currentDisplayMode after a change.
            if (displayMode == currentDisplayMode)
            {
                return;
            }
            markOutFoldChange();
            // Both fields must be updated before reportTetonDisplayChange and canUpdateDisplayMode
            // run, because those read the new pair.
            lastDisplayMode = currentDisplayMode;
            currentDisplayMode = displayMode;
            reportTetonDisplayChange();
            notifyDisplayModeChanged(displayMode);
            // Twins mode with the camera closed, display 2→1 and fold state 1: captures are
            // aborted and the twins mode is reposted.
            if (isTwinsCloseSwitch())
            {
                cameraService.abortCaptures();
                runWhenIdle(wbTwinsUpdateRunnable);
            }
            boolean isBaliOuterToInner = false;
            if (ProductTypeUtil.isBaliProduct())
            {
                // If the guide preference reads "true" and the activity is neither
                // FaCameraActivity nor BalPrivacyActivity, only a log is written. The else branch
                // needs display 3→2, super privacy off, and at least one of: a second-display
                // mode, the privacy activity, a preference other than "false", or the outer prompt
                // showing.
                if (!(activity instanceof FaCameraActivity) && !(activity instanceof BalPrivacyActivity)
                        && "true".equals(PreferencesUtil.readIsFirstAccessBaliSecondDisplay()))
                {
                    Log.info("b", "The secondary screen guide page is not complete.");
                }
                else if ((ModeUtil.isBalSecondDisplayMode(currentModeName) || activity instanceof BalPrivacyActivity
                        || !"false".equals(PreferencesUtil.readIsFirstAccessBaliSecondDisplay())
                        || OuterScreenPromptView.isShowing())
                        && lastDisplayMode == 3 && currentDisplayMode == 2
                        && !SuperPrivacyUtil.isSuperPrivacyEnabled())
                {
                    Log.info("b", "isBaliOuterToInner: switch to front portrait/video mode");
                    isBaliOuterToInner = true;
                }
            }
            if (isBaliOuterToInner)
            {
                // abortCapturesForFold ends by running pendingSwitchRunnable, which posts
                // restartRunnable, so this path finishes and relaunches the activity.
                abortCapturesForFold();
            }
            boolean isFromOrToBackAsFront = AppUtil.getBackAsFrontCaptureState() == 3
                    || AppUtil.getBackAsFrontCaptureState() == 1;
            Log.info(TAG, "isFromOrToBackAsFront=" + isFromOrToBackAsFront);
            // While isCameraSwitching is true isIdleState is false, so this runWhenIdle always
            // queues the update until onCameraSwitchEnd flushes it.
            if (ProductTypeUtil.isSupportedFrontCameraDisplayFull()
                    && isCameraSwitching
                    && !isFromOrToBackAsFront)
            {
                Log.info(TAG, "updateCameraForFrontCameraDisplay");
                runWhenIdle(updateModeRunnable);
                return;
            }
            if (!canUpdateDisplayMode())
            {
                return;
            }
            // The UI model is refreshed only after canUpdateDisplayMode passes, and before the
            // out-fold and per-product branches.
            UiModelManager.getInstance(activity).update();
            Log.debug(TAG, "judgeDisplayModeChangeForTah " + isNotRecordingOnOutFold());

            // On out-fold products the mode is reselected whenever no recording is running, and
            // the rest of the handler is skipped.
            if (isNotRecordingOnOutFold())
            {
                Log.debug(TAG, "updateMode when displayMode change to or from second for TAH");
                runWhenIdle(updateModeRunnable);
                return;
            }
            if (ProductTypeUtil.isTetonProduct())
            {
                if (isBlackScreen)
                {
                    return;
                }
                scheduleCorrectUpdate();
            }
            else
            {
                // Resolutions are refreshed only for the display pairs 1→2, 2→1 and 4→1. The
                // mirror flag is reapplied on every change that reaches this branch.
                if (isFoldTransition())
                {
                    runWhenIdle(photoResolutionRunnable);
                    runWhenIdle(resolutionRunnable);
                }
                finishActivityOnBaliDisplayChange();
                runWhenIdle(mirrorFlipRunnable);
            }
        }
    };
    /**
     * when Current Mode Changed, add the capture callbacks to the new mode,
     * they are removed in releaseResources.
     */
    private PluginManagerInterface.CurrentModeChangedListener currentModeChangedListener = new PluginManagerInterface.CurrentModeChangedListener()
    {
        @Override
        public void onCurrentModeChanged(@NonNull ModePluginWrap newMode)
        {
            // Relies on currentModeActiveListener having already set currentMode for the new mode;
            // otherwise the callbacks go to the previous mode or to none.
            attachModeCallbacks();
            if (backPhotoBeautyController != null)
            {
                Log.debug(TAG, "onCurrentModeChanged newMode : " + newMode);
                backPhotoBeautyController.onCurrentModeChanged(newMode);
            }
        }
    };
    private PluginManagerInterface pluginManager;
    private OpticalZoomSwitchService opticalZoomService;
    private CameraService cameraService;
    private StartPreviewInterface startPreviewController;
    private TipsPlatformService tipsService;
    private UiController uiController;
    private UserActionService userActionService;
    private ModeSwitchService modeSwitchService;
    /**
     * Null when built with the single-argument constructor. The static helpers read it through the
     * passed controller and check for null where needed.
     */
    UiServiceImpl uiService;
    private Activity activity;
    private UiStateHelper uiChangeHelper;
    /**
     * when Current Mode Active, records the active mode and its name.
     */
    private PluginManagerInterface.CurrentModeActiveListener currentModeActiveListener = new PluginManagerInterface.CurrentModeActiveListener()
    {
        @Override
        public void onCurrentModeActive(@NonNull ModePluginWrap newMode)
        {
            // A null mode leaves currentModeName at its previous value, so name-based checks still
            // see the old mode.
            currentMode = newMode.getModePlugin().getMode();
            if (currentMode != null)
            {
                currentModeName = currentMode.getModeName();
                Log.debug(TAG, "currentModeName:" + currentModeName);
            }
        }
    };
    private CameraController cameraController;
    private VideoRecordService videoRecordService;
    /**
     * Tracks a capture from prepare to any end state. Completion, failure and cancel each call
     * super, clear isCapturing, then flush deferred updates.
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback()
    {
        @Override
        public void onCaptureProcessPrepare()
        {
            isCapturing = true;
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result)
        {
            super.onCaptureProcessCompleted(parameter, result);
            isCapturing = false;
            flushPendingUpdates();
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure)
        {
            super.onCaptureProcessFailed(failure);
            isCapturing = false;
            flushPendingUpdates();
        }

        @Override
        public void onCaptureProcessCanceled()
        {
            super.onCaptureProcessCanceled();
            isCapturing = false;
            flushPendingUpdates();
        }
    };
    /**
     * One instance, added to every non-empty mode by attachModeCallbacks and removed in
     * releaseResources.
     */
    private final Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new DisplayParamsPreCaptureHandler();
    private CameraSwitchService.CameraSwitchCallback cameraSwitchCallback = new CameraSwitchService.CameraSwitchCallback()
    {
        @Override
        public void onCameraSwitchBegin(String cameraId)
        {
            Log.debug(TAG, "onCamSwitchBegin");
            isCameraSwitching = true;
        }

        @Override
        public void onCameraSwitchEnd(String cameraId)
        {
            Log.debug(TAG, "onCamSwitchEnd");
            isCameraSwitching = false;
            switchToBackCameraOnFold();
            flushPendingUpdates();
        }
    };
    private UserActionService.ActionCallback userActionCallback = new UserActionService.ActionCallback()
    {
        @Override
        public void onAction(UserActionService.UserAction action, Object actionData)
        {
            // Only ACTION_ENTER_GALLERY is acted on; all other actions are ignored.
            if (action == UserActionService.UserAction.ACTION_ENTER_GALLERY)
            {
                isEnterGallery = true;
            }
        }
    };
    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback()
    {
        @Override
        public void onSwitchModeBegin(@NonNull String oldModeName, @Nullable String oldModeGroup,
                                      @NonNull String newModeName, @Nullable String newModeGroup)
        {
            Log.debug(TAG, "on switch mode begin");
            // For either slow-motion mode the camera service is told not to change session type.
            // mirrorFlipRunnable sets it back to true for video-flow modes.
            boolean isSlowMotion = newModeName.equals("com.huawei.camera2.mode.slowmotion.SlowMotionMode") ||
                    newModeName.equals("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode");
            if (isSlowMotion && cameraController instanceof CameraService)
            {
                ((CameraService) cameraController).setNeedChangeSessionType(false);
            }
            isModeSwitching = true;
            if (ProductTypeUtil.isTetonProduct() && AppUtil.isBackForFrontCaptureState())
            {
                // On isTetonProduct while back-for-front capture is active, the look-back tip is
                // shown at the start of each mode switch.
                showLookBackCameraTip();
            }
            // Runs on every mode switch and always leaves needRefreshAfterFold false.
            handleModeSwitchWithFlip(oldModeName, newModeName);
        }

        @Override
        public void onSwitchModeEnd()
        {
            Log.debug(TAG, "on switch mode end");
            isModeSwitching = false;
            // Deferred fold updates run only once a mode switch has finished and the other idle
            // flags are clear.
            flushPendingUpdates();
        }
    };
    /**
     * re-selects the mode after a display mode change and updates zoom and shutter button.
     */
    private Runnable displaySwitchRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Log.debug(TAG, "switch runnable run");
            // Checked before and again after availableModesChanged, so a black screen entered in
            // between still stops the mode change.
            if (isBlackScreen)
            {
                return;
            }
            Log.debug(TAG, "isOutFoldProduct : " + ProductTypeUtil.isOutFoldProduct());
            if (ProductTypeUtil.isOutFoldProduct() && activity != null)
            {
                Log.debug(TAG, "backPhotoToFrontBeautyController.");
                // On out-fold products the back-photo beauty controller is updated first; its
                // second argument is true only when not on the second display.
                backPhotoBeautyController.onSwitchCamera(ActivityUtil.getCameraEntryType(activity),
                        !ProductTypeUtil.isFoldProductWithSecondDisp());
            }
            if (pluginManager != null && startPreviewController != null)
            {
                // Available modes are refreshed only when some are listed.
                if (!pluginManager.getAvailableModes().isEmpty())
                {
                    pluginManager.availableModesChanged();
                }
                if (isBlackScreen)
                {
                    return;
                }
                CapturePreviewUtil.obtainCurrentFrameForBlur(activity);
                // Resolved on the mode-switch handler thread, right after the blur frame is
                // captured, and passed to setCurrentMode with a null first argument.
                ModePluginWrap modePlugin = resolveModeForFold();
                if (modePlugin != null && isFoldTransition())
                {
                    modePlugin.setModeChangeReason("fold_state_change");
                }
                startPreviewController.setCurrentMode(null, modePlugin, true);
            }
            // Zoom is reset even when pluginManager or startPreviewController is missing.
            updateZoomValue();
            if (ProductTypeUtil.isOutFoldProduct())
            {
                AppUtil.runOnUiThread(() -> updateShutterButtonScale(FlipController.this));
            }
        }

        @Nullable
        private ModePluginWrap resolveModeForFold()
        {
            // The instanceof test also rejects null, so later casts to ModePluginManager are
            // guarded.
            if (pluginManager == null || !(pluginManager instanceof ModePluginManager))
            {
                Log.error(TAG, "plugin manager is null, return.");
                return null;
            }
            if (currentMode == null)
            {
                Log.error(TAG, "mode is null, return.");
                return null;
            }
            ModePluginManager modePluginManager = (ModePluginManager) pluginManager;
            if (ProductTypeUtil.isFoldProductWithSecondDisp())
            {
                // currentModeName is refreshed from currentMode here, so isNeedSwitchToDefaultMode
                // sees the active mode.
                currentModeName = currentMode.getModeName();
                if (isNeedSwitchToDefaultMode())
                {
                    Log.debug(TAG, "switch to front default mode");
                    return modePluginManager.getModePlugin("com.huawei.camera2.mode.beauty.BeautyMode");
                }
            }
            // SmartFollowMode in back-for-front capture falls back to VideoMode, and that group is
            // persisted first so it is kept.
            if (AppUtil.isBackForFrontCaptureState()
                    && "com.huawei.camera2.mode.smartfollow.SmartFollowMode".equals(currentMode.getModeName()))
            {
                PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.video.VideoMode", activity, true);
                return modePluginManager.getModePlugin("com.huawei.camera2.mode.video.VideoMode");
            }
            // Any other case returns the persisted mode, or the manager's default if none is
            // persisted.
            return modePluginManager.getPersistOrDefaultMode(modePluginManager.getDefaultMode());
        }

        private boolean isNeedSwitchToDefaultMode()
        {
            // Example: ProPhotoMode is in specialModeNames and returns true. SmartZalnoRiaMode and
            // SmartBeautyMode return true even though they are not in the list. PhotoMode returns
            // false.
            boolean defaultModeSwitch = specialModeNames.contains(currentModeName);
            if ("com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode".equals(currentModeName)
                    || "com.huawei.camera2.mode.beauty.SmartBeautyMode".equals(currentModeName))
            {
                defaultModeSwitch = true;
            }
            return defaultModeSwitch;
        }
    };
    /**
     * Switches to PhotoMode unless the black screen is on, it is already active, or the plugin
     * manager or preview controller is missing.
     */
    private Runnable photoModeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Log.debug(TAG, "Ar mode runnable run");
            if (isBlackScreen)
            {
                return;
            }
            if (pluginManager == null ||
                    "com.huawei.camera2.mode.photo.PhotoMode".equals(currentModeName) ||
                    startPreviewController == null)
            {
                return;
            }
            CapturePreviewUtil.obtainCurrentFrameForBlur(activity);
            startPreviewController.setCurrentMode(null, pluginManager.getModePlugin("com.huawei.camera2.mode.photo.PhotoMode"),
                    true);
        }
    };
    /**
     * Posted by wbTwinsUpdateRunnable. Forces WBIxdeZoMode unless it is already current or a
     * dependency is missing.
     */
    private Runnable tetonWbTwinsRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Log.debug(TAG, "force change to WBIxdeZoMode in Teton expand runnable run");
            if (isBlackScreen)
            {
                return;
            }
            if (pluginManager == null ||
                    startPreviewController == null ||
                    "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(currentModeName))
            {
                return;
            }
            CapturePreviewUtil.obtainCurrentFrameForBlur(activity);
            startPreviewController.setCurrentMode(null,
                    pluginManager.getModePlugin("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode"), true);
        }
    };
    /**
     * Requests a facing switch through CameraModeSwitcher unless the screen is black.
     */
    private Runnable backCameraRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Log.debug(TAG, "armode runnable force switch to back cam");
            if (isBlackScreen)
            {
                return;
            }
            CameraModeSwitcher.specialModeSwitchFacing(
                    new CameraModeSwitcher.SwitchParams(activity, pluginManager, cameraController));
            Log.debug(TAG, "armode force switch to back Cam on CamSwitchEnd");
        }
    };
    /**
     * Removing before posting keeps at most one restartRunnable queued.
     */
    private Runnable pendingSwitchRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            modeSwitchHandler.removeCallbacks(restartRunnable);
            modeSwitchHandler.post(restartRunnable);
        }
    };
    // finishes the current activity and restarts the camera on display 0
    private Runnable restartRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Log.debug(TAG, "restart Cam to continue mode");
            if (activity == null)
            {
                return;
            }
            // The mode is persisted before finishing, so the relaunched activity can reopen the
            // same mode or its mapped fallback.
            persistCurrentMode();
            SecurityUtil.safeFinishActivity(activity);
            // With a secure keyguard or isBaliQLProduct, ActivityUtil.finishActivity also runs in
            // addition to finishing this activity.
            if (ActivityUtil.isKeyguardSecureLock(activity) || ProductTypeUtil.isBaliQLProduct())
            {
                Log.debug(TAG, "IsKeyguardSecureLock or Bali-, finish camera activity (if any) in inner screen.");
                ActivityUtil.finishActivity();
            }
            if (isEnterGallery)
            {
                return;
            }
            // The camera is not relaunched while the phone reports a non-idle call state.
            boolean isPhoneCalledIdle = AppUtil.isPhoneCalledIdleState();
            if (!isPhoneCalledIdle)
            {
                Log.info(TAG, "TelephonyManager is not idle state,do not restart camera");
                return;
            }
            Intent launchIntent = createLaunchIntent();
            try
            {
                // The new activity is launched on display id 0. ActivityNotFoundException is only
                // logged.
                Bundle startOptions = ActivityOptions.makeBasic().setLaunchDisplayId(0).toBundle();
                activity.startActivity(launchIntent, startOptions);
            }
            catch (ActivityNotFoundException e)
            {
                Log.error(TAG, CameraUtil.getExceptionMessage(e));
            }
        }

        // With a secure keyguard the intent targets SecureCameraActivity with the secure
        // still-image action, start time and session id extras. Otherwise it targets
        // CameraActivity. Both get the second flag set and outerToInner=true.
        private Intent createLaunchIntent()
        {
            Intent launchIntent = new Intent();
            boolean isLockScreen = ActivityUtil.isKeyguardSecureLock(activity);
            Log.debug(TAG, "isKeyguardSecureLock={}", isLockScreen);

            if (isLockScreen)
            {
                long startTakenTime = AppUtil.getStartTakenTime(activity);
                String userSessionId = AppUtil.getUserSessionId();
                launchIntent.setAction("android.media.action.STILL_IMAGE_CAMERA_SECURE")
                        .addFlags(872415232)
                        .setComponent(new ComponentName("com.huawei.camera",
                                "com.huawei.camera.controller.SecureCameraActivity"))
                        .putExtra("bali_sub_screen_start_time", startTakenTime)
                        .putExtra("bali_sub_screen_security_camera_string", userSessionId);
                Log.debug(TAG, "Bali sub screen startTakenTime={}, userSessionId={}", startTakenTime, userSessionId);
            }
            else
            {
                ComponentName componentName = new ComponentName("com.huawei.camera",
                        "com.huawei.camera.controller.CameraActivity");
                launchIntent.setComponent(componentName);
            }
            launchIntent.addFlags(335577088)
                    .putExtra("outerToInner", true);
            return launchIntent;
        }
    };
    /**
     * tracks the black screen (power saving) state.
     */
    private BlackScreenService.BlackScreenStateCallback blackScreenCallback = new BlackScreenService.BlackScreenStateCallback()
    {
        @Override
        public void onEnter()
        {
            isBlackScreen = true;
        }

        @Override
        public void onExit()
        {
            isBlackScreen = false;
        }
    };
    private Bus eventBus;
    /**
     * Copy-on-write lets listeners be added or removed while notifyDisplayModeChanged iterates
     * over a snapshot.
     */
    private CopyOnWriteArrayList<ScreenDisplayModeChangeListener> displayModeListeners = new CopyOnWriteArrayList<>();
    /**
     * Holds MainViewPage objects added through addMainViewPage, without duplicates.
     */
    private ArrayList mainViewPages = new ArrayList(10);
    private Runnable mirrorFlipRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // For video-flow modes other than slow motion, session type changes are allowed again
            // before the mirror flag is applied.
            if (isVideoFlowMode())
            {
                ((CameraService) cameraController).setNeedChangeSessionType(true);
            }
            Log.debug(TAG, "Set mirror flip mode on rearrange.");
            applyMirrorFlipMode(currentMode);
        }
    };
    private Runnable photoResolutionRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Log.debug(TAG, "reArrangePhotoResolution");
            // Photo resolution is updated only if the feature currently has a value.
            if (uiService.getFeatureValue(FeatureId.PHOTO_RESOLUTION, null, false) != null)
            {
                uiService.updateFeature(FeatureId.PHOTO_RESOLUTION);
            }
            else
            {
                Log.debug(TAG, "reArrangePhotoResolution fail");
            }
        }
    };
    private Runnable resolutionRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Needs currentMode to be non-null. Example: SuperSlowMotionMode picks
            // SLOW_MOTION_RESOLUTION, WBIxdeZoMode picks TWINS_VIDEO_RESOLUTION, SmartFollowMode
            // picks AI_TRACKING_RESOLUTION, and any other mode picks VIDEO_RESOLUTION.
            String modeName = currentMode.getModeName();
            boolean isSlowMotion = modeName.equals("com.huawei.camera2.mode.slowmotion.SlowMotionMode") ||
                    modeName.equals("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode");
            boolean isIxdeZo = modeName.equals("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode");
            boolean isSmartFollow = modeName.equals("com.huawei.camera2.mode.smartfollow.SmartFollowMode");
            FeatureId featureId;
            if (isSlowMotion)
            {
                featureId = FeatureId.SLOW_MOTION_RESOLUTION;
            }
            else
            {
                featureId = isIxdeZo ? FeatureId.TWINS_VIDEO_RESOLUTION
                        : isSmartFollow ? FeatureId.AI_TRACKING_RESOLUTION : FeatureId.VIDEO_RESOLUTION;
            }
            uiService.notifyDataChanged(featureId, false);
        }
    };
    /**
     * check if camera device is available.
     */
    private boolean canUpdateDisplayMode()
    {
        if (isPaused)
        {
            Log.debug(TAG, "On pause, return.");
            return false;
        }
        boolean isTwinsDualVideoMode = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(currentModeName);
        // && binds before ||. A null cameraService always fails. A closed camera fails only when
        // the mode is not twins video and isInfoldAndWithLandscapeFrontCamera is false.
        if (cameraService == null
                || !isTwinsDualVideoMode && !ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()
                && cameraService.isCloseState())
        {
            Log.debug(TAG, "cameraService is null or is close state, return.");
            return false;
        }
        if (!isTwinsDualVideoMode && ProductTypeUtil.isTetonProduct() && isCameraSwitching)
        {
            Log.debug(TAG, "Camera state is switching for teton, return.");
            return false;
        }
        if (!(cameraController instanceof CameraService)
                || (((CameraService) cameraController).getCameraCharacteristics() == null))
        {
            Log.debug(TAG, "characteristics is null, return.");
            return false;
        }
        // Example: display 4, or 4 followed by 2, returns false. A change from 4 to 1 passes this
        // check.
        if (currentDisplayMode == 4
                || (lastDisplayMode == 4 && currentDisplayMode == 2))
        {
            Log.debug(TAG, "onScreenDisplayModeChange: {} return!", currentDisplayMode);
            return false;
        }
        return true;
    }
    private boolean isIdleState()
    {
        // All four busy flags must be clear. pendingUpdates is drained only when this returns
        // true.
        return !isCapturing && !isModeSwitching && !isCameraSwitching && !isTwinsSwitching;
    }
    private boolean isFoldTransition()
    {
        // Only the pairs 1→2, 2→1 and 4→1 count. Example: last 1 and current 2 returns true; 2→3
        // returns false.
        boolean foldToFull = lastDisplayMode == 1 && currentDisplayMode == 2;
        boolean fullToFold = lastDisplayMode == 2 && currentDisplayMode == 1;
        boolean litteScreenToFull = lastDisplayMode == 4 && currentDisplayMode == 1;
        return foldToFull || fullToFold || litteScreenToFull;
    }
    private void onFoldStateChangedForAlta(int foldState)
    {
        Log.info(TAG, "onFoldStateChangedForAlta");
        // Returns early unless isAltaProduct with an activity and uiService, outside split screen,
        // in display mode 1 and not paused.
        if (!ProductTypeUtil.isAltaProduct() || activity == null || uiService == null)
        {
            Log.info(TAG, "no need do fold state change");
            return;
        }
        if (AltProductUtil.isSplitScreenFlag())
        {
            Log.info(TAG, "camera cold start in alta split screen and onResume return");
            return;
        }
        if (FoldScreenManager.getDisplayMode() != 1)
        {
            Log.info(TAG, "only display full do fold state change");
            return;
        }
        if (isPaused)
        {
            Log.info(TAG, "half fold on pause return");
            return;
        }
        // Recorded only after every guard passes, so onResume compares against the last state
        // actually handled.
        lastAltaFoldState = foldState;
        activity.onUserInteraction();

        // FlipActionRunnable runs only for fold states 3 and 1. The preview layout refresh below
        // runs for every state that reaches this point.
        if (foldState == 3 || foldState == 1)
        {
            HandlerThreadUtil.runOnMainThread(false,
                    new FlipActionRunnable(foldState, 0, this));
        }
        Log.debug(TAG, "onFoldStateChangedForAlta FOLD_STATE" + foldState);
        final View view = activity.findViewById(R.id.page);
        if (view instanceof MainViewPage)
        {
            final MainViewPage mainViewPage = (MainViewPage) view;
            mainViewPage.updatePreviewLayout(true);
        }
    }
    private void switchCorrectMode()
    {
        // On isTetonProduct, tells the back-photo beauty controller about the camera switch before
        // a forced facing change.
        if (ProductTypeUtil.isTetonProduct() && activity != null)
        {
            Log.debug(TAG, "switchCorrectMode backPhotoToFrontBeautyController.");
            backPhotoBeautyController.onSwitchCamera(
                    ActivityUtil.getCameraEntryType(activity), true);
        }
    }
    private void flushPendingUpdates()
    {
        Log.debug(TAG, "updateOnCaptureOrModeSwitchComplete isNeedUpdateLater =" + isNeedUpdateLater);
        // The flag is cleared before the tasks run, so a task that calls runWhenIdle runs at once
        // instead of queueing again. Tasks run on the caller's thread.
        if (isNeedUpdateLater && isIdleState())
        {
            // Cancel update and run pending task
            isNeedUpdateLater = false;
            for (Runnable task : pendingUpdates)
            {
                task.run();
            }
            pendingUpdates.clear();
        }
    }
    private void markOutFoldChange()
    {
        // Only out-fold products mark a refresh on display changes; fold-state events set it for
        // all products.
        if (ProductTypeUtil.isOutFoldProduct())
        {
            needRefreshAfterFold = true;
        }
    }
    private void reportTetonDisplayChange()
    {
        if (!ProductTypeUtil.isTetonProduct())
        {
            return;
        }
        // The blur preview is shown only when idle and when a display update is allowed. The
        // back-for-front reset and the report happen on every isTetonProduct change.
        if (!isBlackScreen && canUpdateDisplayMode()
                && cameraService != null
                && isIdleState())
        {
            if (uiController != null && uiController instanceof CameraApi2Module)
            {
                ((CameraApi2Module) uiController).showBlurPreview(null);
            }
            Log.debug(TAG, "showBlur");
        }
        Log.debug(TAG, "setInBackForFrontCaptureState false");
        AppUtil.setInBackForFrontCaptureState(false);
        // The same fold state is passed as old and new value because this event changes only the
        // display mode.
        ReporterWrap.atDisplayOrFoldStateChanged(lastDisplayMode
                , AppUtil.getFoldState(), currentDisplayMode, AppUtil.getFoldState());
    }
    private void notifyDisplayModeChanged(int displayMode)
    {
        if (currentMode != null && cameraService != null)
        {
            ReporterWrap.atDisplayModeChanged(currentMode.getModeName(), displayMode,
                    ReporterUtil.getCurrentCameraId(
                            ReporterUtil.getCameraId(cameraService.getCameraCharacteristics()),
                            currentMode.getModeName()));
        }
        // AppUtil is updated before listeners are called, so listeners that read
        // AppUtil.getDisplayMode() see the new value.
        AppUtil.setDisplayMode(displayMode);
        for (FlipController.ScreenDisplayModeChangeListener listener : displayModeListeners)
        {
            listener.onScreenDisplayModeChange(displayMode);
        }
    }
    private boolean isTwinsCloseSwitch()
    {
        // cameraService is dereferenced only when the mode name matches, because &&
        // short-circuits, but it must be non-null in that case.
        boolean isCurrentModeWBTwins = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(currentModeName)
                && cameraService.isCloseState();
        boolean isFoldState = lastDisplayMode == 2
                && currentDisplayMode == 1
                && currentFoldState == 1;
        return isCurrentModeWBTwins && isFoldState;
    }
    public static void updateUiTypeForFold(FlipController flipController, int foldState)
    {
        // The UI model update runs before the display-mode check, so it happens even when the
        // method returns early.
        UiModelManager.getInstance(flipController.activity).update();
        // Example: fold state 3 gives ALT_FOLD, and any other state gives TAH_FULL. The type is
        // applied only in display mode 1 and when the current type is not PHONE.
        UiType newUiType = foldState == 3
                ? UiType.ALT_FOLD : UiType.TAH_FULL;
        if (FoldScreenManager.getDisplayMode() != 1)
        {
            Log.info(TAG, "current displaymode is not DISP_FULL, no need to updateUiType.");
            return;
        }
        UiInfo uiInfo = BaseUiModel.from(flipController.activity).getUiInfo().get();
        if (uiInfo.uiType == UiType.PHONE)
        {
            Log.info(TAG, "onConfigurationChanged will start later, no need to updateUiType.");
            return;
        }
        flipController.uiService.updateUiType(newUiType);
        Log.info(TAG, "onFoldStateChangedForAlta uiType :" + newUiType);
        if (flipController.eventBus != null)
        {
            // The cached orientation is posted again so subscribers lay out for the new UI type.
            flipController.eventBus.post(new GlobalChangeEvent.OrientationChanged(flipController.orientation,
                    flipController.isOrientationFromRegister));
        }
    }
    private void abortCapturesForFold()
    {
        // With a camera service it blocks the shutter and repeating requests, aborts captures and
        // cancels any running preview task. Without one it skips all of that but still queues the
        // restart.
        if (cameraService != null)
        {
            Log.debug(TAG, "execute camera consecutive");
            if (userActionService != null)
            {
                userActionService.insertBarrier(shutterBarrier);
            }
            if (currentMode != null && currentMode.getPreviewFlow() != null)
            {
                currentMode.getPreviewFlow().blockSetRepeatingRequest("FLIP_CONTROLLER");
            }
            Log log = Log.begin(TAG, "abortCaptures");
            cameraService.abortCaptures();
            log.end();
            if (startPreviewController != null)
            {
                startPreviewController.cancelExecutingTask();
            }
        }
        if (pendingSwitchRunnable != null)
        {
            pendingSwitchRunnable.run();
        }
    }
    public static void updateShutterButtonScale(FlipController flipController)
    {
        if (flipController.uiService == null)
        {
            Log.error(TAG, "uiService is null");
            return;
        }
        View shutterButton = flipController.uiService.getShutterButton();
        if (shutterButton == null)
        {
            Log.error(TAG, "inflate shutter button failed.");
            return;
        }
        float scaleRatio;
        // Example: on the second display the shutter is scaled to 1.1 on both axes; otherwise it
        // is reset to 1.0.
        if (ProductTypeUtil.isFoldProductWithSecondDisp())
        {
            Log.debug(TAG, "on second display, scale shutter button with ratio 1.1");
            scaleRatio = 1.1f;
        }
        else
        {
            Log.debug(TAG, "Not on second display, reset shutter button with ratio 1.0");
            scaleRatio = 1.0f;
        }
        shutterButton.setScaleX(scaleRatio);
        shutterButton.setScaleY(scaleRatio);
    }
    /**
     * outFold模式下未在录像时返回true
     */
    private boolean isNotRecordingOnOutFold()
    {
        // Returns false on products that are not out-fold, and when videoRecordService is null.
        boolean isNotRecording = false;
        if (ProductTypeUtil.isOutFoldProduct())
        {
            if (videoRecordService == null)
            {
                Log.error(TAG, "videoRecordService == null");
                isNotRecording = false;
            }
            else
            {
                isNotRecording = !videoRecordService.isInRecording();
            }
        }
        return isNotRecording;
    }
    private void scheduleCorrectUpdate()
    {
        // Needs currentMode to be non-null when idle. Captures are aborted only when idle, but the
        // update below is always requested and runWhenIdle defers it if busy.
        if (cameraService != null && isIdleState())
        {
            if (userActionService != null)
            {
                userActionService.insertBarrier(shutterBarrier);
            }
            currentMode.getPreviewFlow().blockSetRepeatingRequest("FLIP_CONTROLLER"); // stop capture if have
            cameraService.abortCaptures();
            Log.debug(TAG, "abortCapture");
            if (startPreviewController != null)
            {
                startPreviewController.cancelExecutingTask();
            }
        }
        Log.debug(TAG, "getCorrectUpdateRunnable.");
        Runnable runnable = updateModeRunnable;
        // For a twins mode that uses front and back cameras in the expanded state, the twins video
        // group is persisted and the twins runnable replaces the normal mode update.
        if (ModeUtil.isIxdeZoModeWithFrontBackCameraInTetonExpand(currentModeName))
        {
            Log.debug(TAG, "IxdeZo from " + currentModeName
                    + "switch to WBIxdeZoMode with dual back camera, persist ModeGroupState MODE_NAME_WBTWINS_VIDEO");
            PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode", activity, true);
            runnable = wbTwinsUpdateRunnable;
        }
        runWhenIdle(runnable);
    }
    private void finishActivityOnBaliDisplayChange()
    {
        // Only the Bali change from display 4 to 3 finishes the activity.
        if (ProductTypeUtil.isBaliProduct() &&
                lastDisplayMode == 4 &&
                currentDisplayMode == 3)
        {
            SecurityUtil.safeFinishActivity(activity);
        }
    }
    private void updateZoomValue()
    {
        if (currentMode == null || currentMode instanceof EmptyMode)
        {
            Log.error(TAG, "mode is null");
            return;
        }
        if (opticalZoomService == null)
        {
            return;
        }
        Log.debug(TAG, "updateZoomValue: " + currentMode.getModeName() + ", lastDisplay: " + lastDisplayMode
                + ", currentDisplayMode: " + currentDisplayMode);
        boolean isApertureMode = "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode".equals(currentMode.getModeName())
                || "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode".equals(currentMode.getModeName());
        // Aperture modes on out-fold products: on the second display, zoom is set to main lens
        // zoom times the configured default. Otherwise it is read from preferences with that
        // default as fallback.
        if (isApertureMode && ProductTypeUtil.isOutFoldProduct())
        {
            if (ProductTypeUtil.isFoldProductWithSecondDisp())
            {
                float dxoZoomDefaultValue = CustomConfigurationUtil.getDxoZoomDefaultValue();
                opticalZoomService.setZoomValue(opticalZoomService.getMainLensZoom() * dxoZoomDefaultValue);
                return;
            }
            opticalZoomService.setZoomValue(SecurityUtil.floatValueOf(PreferencesUtil.readString("persist_forever",
                    "aperture_default_zoom", String.valueOf(CustomConfigurationUtil.getDxoZoomDefaultValue()))));
            return;
        }
        // Other aperture modes, twins modes and high-frequency modes keep their zoom.
        if (isApertureMode || ModeUtil.isIxdeZoMode(currentMode.getModeName())
                || ModeUtil.isHighFrequencyMode(currentMode.getModeName()))
        {
            return;
        }
        // Example: if readDefaultZoomValue() was 200, defaultZoomRatio is 2.0 and zoom becomes
        // twice the main lens zoom.
        opticalZoomService.setZoomValue(opticalZoomService.getMainLensZoom() * defaultZoomRatio);
    }
    private void attachModeCallbacks()
    {
        Log.debug(TAG, "Attach capture callback to current mode.");
        // Clearing isCapturing makes the idle check start clear for the new mode.
        isCapturing = false;
        // currentMode must be set before the mode changes; a null currentMode attaches nothing.
        if (currentMode == null)
        {
            return;
        }
        // The capture callback is added only to a CaptureFlowImpl; the pre-capture handler is
        // added to any non-empty mode.
        if (!(currentMode instanceof EmptyMode) && currentMode.getCaptureFlow() instanceof CaptureFlowImpl)
        {
            currentMode.getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
        }
        if (!(currentMode instanceof EmptyMode))
        {
            currentMode.getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
        }
    }
    public static ArrayList<String> getSpecialModeNames()
    {
        // Returns the shared static list itself, so any change a caller makes alters
        // isNeedSwitchToDefaultMode for every instance.
        return specialModeNames;
    }
    public final void registerFoldListeners()
    {
        // Counted registration: the listeners are registered only when the count is 0. Example:
        // two calls register once and leave the count at 2.
        if (foldListenerCount.get() == 0)
        {
            Log.debug(TAG, "register fold display state change listener");
            FoldScreenManager.registerFoldDisplayStateChangeListener(foldDisplayModeListener);
            if (ProductTypeUtil.isTetonProduct() || ProductTypeUtil.isBaliProduct())
            {
                FoldScreenManager.registerFoldableStateListener(foldableStateListener);
            }
        }
        foldListenerCount.getAndIncrement();
        Log.debug(TAG, "register method, register count: " + foldListenerCount.get());
    }
    public final void releaseResources()
    {
        // Unregisters both fold listeners regardless of foldListenerCount, then clears listener
        // lists, detaches mode and service callbacks, and cancels each posted runnable.
        FoldScreenManager.unRegisterFoldDisplayStateChangeListener(foldDisplayModeListener);
        FoldScreenManager.unregisterFoldableStateListener(foldableStateListener);
        if (mainViewPages != null)
        {
            mainViewPages.clear();
        }
        if (displayModeListeners != null)
        {
            displayModeListeners.clear();
        }
        if (currentMode != null && !(currentMode instanceof EmptyMode)
                && currentMode.getCaptureFlow() instanceof CaptureFlowImpl)
        {
            currentMode.getCaptureFlow().removeCaptureProcessCallback(captureProcessCallback);
        }
        if (currentMode != null && !(currentMode instanceof EmptyMode)
                && currentMode.getCaptureFlow() instanceof CaptureFlowImpl)
        {
            currentMode.getCaptureFlow().removePreCaptureHandler(preCaptureHandler);
        }
        if (userActionService != null)
        {
            userActionService.removeActionCallback(userActionCallback);
        }
        if (modeSwitchService != null)
        {
            modeSwitchService.removeModeSwitchCallback(modeSwitchCallback);
        }
        modeSwitchHandler.removeCallbacks(tetonWbTwinsRunnable);
        modeSwitchHandler.removeCallbacks(photoModeRunnable);
        modeSwitchHandler.removeCallbacks(backCameraRunnable);
        modeSwitchHandler.removeCallbacks(displaySwitchRunnable);
        modeSwitchHandler.removeCallbacks(restartRunnable);

        if (eventBus != null)
        {
            eventBus.unregister(this);
        }
    }
    public final void removeMainViewPage(MainViewPage mainViewPage)
    {
        mainViewPages.remove(mainViewPage);
    }
    public final void removeDisplayModeListener(ScreenDisplayModeChangeListener listener)
    {
        displayModeListeners.remove(listener);
    }
    public final void applyMirrorFlipMode(final Mode mode)
    {
        if (mode == null || mode instanceof EmptyMode)
        {
            return;
        }
        // Example: display mode 3 writes byte 1, any other writes byte 0. The byte goes to both
        // the preview and capture flows before a preview capture is issued.
        int isSecondDisplay = AppUtil.getDisplayMode() == 3
                ? 1 : 0;
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.foldProductMirrorMode, (byte) (isSecondDisplay));
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.foldProductMirrorMode, (byte) (isSecondDisplay));
        currentMode.getPreviewFlow().capture(null);
    }
    public final void unregisterFoldListeners()
    {
        // The listeners are removed only when the count reaches exactly 0. Example: after two
        // registrations, the second unregister removes them.
        foldListenerCount.getAndDecrement();
        Log.debug(TAG, "unregister method, register count: " + foldListenerCount.get());
        if (foldListenerCount.get() == 0)
        {
            Log.debug(TAG, "unregister fold display state change listener");
            FoldScreenManager.unRegisterFoldDisplayStateChangeListener(foldDisplayModeListener);
            if (ProductTypeUtil.isTetonProduct() || ProductTypeUtil.isBaliProduct())
            {
                FoldScreenManager.unregisterFoldableStateListener(foldableStateListener);
            }
        }
    }
    private boolean isVideoFlowMode()
    {
        // Returns true for modes whose capture flow is a VideoFlow, excluding both slow-motion
        // modes.
        if (currentMode == null || currentMode instanceof EmptyMode)
        {
            return false;
        }
        String modeName = currentMode.getModeName();
        boolean isSlowMotion = modeName.equals("com.huawei.camera2.mode.slowmotion.SlowMotionMode") ||
                modeName.equals("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode");
        return currentMode.getCaptureFlow() instanceof VideoFlow && !isSlowMotion;
    }
    private void showLookBackCameraTip()
    {
        // The tip is shown only while the look_back_camera_tip preference is absent.
        boolean isShowLookBackCameraTip =
                PreferencesUtil.readString("persist_never_restore", "look_back_camera_tip", null) == null;
        if (isShowLookBackCameraTip)
        {
            String tipsContent = activity.getString(R.string.look_back_camera_tip);
            uiService.showBubbleText("look_camera", tipsContent, new DeviceTaskRunnable(1), null);
        }
    }
    private void handleModeSwitchWithFlip(String oldModeName, String newModeName)
    {
        // Example on a fold-display product switching between a high-frequency pair: if a fold
        // happened since the last switch, switch-with-flip is set to true and the flag is cleared.
        // Otherwise it is set to false.
        if (ProductTypeUtil.isFoldDispProduct()
                && ModeUtil.isHighFrequencyModeWithFold(oldModeName, newModeName))
        {
            Log.info(TAG, "Switch mode with flip : " + needRefreshAfterFold);
            if (!needRefreshAfterFold)
            {
                AppUtil.setSwitchModeWithFlip(false);
                return;
            }
            else
            {
                AppUtil.setSwitchModeWithFlip(true);
            }
        }
        needRefreshAfterFold = false;
    }
    public final void runWhenIdle(Runnable task)
    {
        // A null task is ignored. A busy task is queued once, and a repeated request while busy
        // does not add a second copy.
        if (task == null)
        {
            return;
        }
        if (isIdleState())
        {
            task.run();
        }
        else
        {
            Log.debug(TAG, "Update later.isCapturing =" + isCapturing + " isOnModeSwitching =" + isModeSwitching + " isCameraSwitching = " + isCameraSwitching + " isTwinsSwitching " + isTwinsSwitching);
            if (!pendingUpdates.contains(task))
            {
                pendingUpdates.add(task);
            }
            isNeedUpdateLater = true;
        }
    }
    @Subscribe(sticky = false)
    public final void onOrientationChanged(@NonNull final GlobalChangeEvent.OrientationChanged event)
    {
        // -1 is only logged, so the last known orientation and its source are kept.
        if (event.getOrientationChanged() == -1)
        {
            Log.warn(TAG, "Orientation unknown");
        }
        else
        {
            orientation = event.getOrientationChanged();
            isOrientationFromRegister = event.isProducedByRegisterCall();
        }
    }

    /**
     * 双摄切换时，阻塞display mode消息的刷新
     */
    @Subscribe(sticky = false)
    public void onTwinsCameraSwitch(@NonNull CameraEvent.TwinsCameraSwitch action)
    {
        // START blocks deferred updates through isTwinsSwitching and END clears it and flushes
        // them. Any other value is ignored.
        if ("START".equals(action.getSwitchEvent()))
        {
            Log.info(TAG, "onTwinsCameraSwitch START, insertBarrier");
            isTwinsSwitching = true;
        }
        else if ("END".equals(action.getSwitchEvent()))
        {
            Log.info(TAG, "onTwinsCameraSwitch END, removeBarrier");
            isTwinsSwitching = false;
            flushPendingUpdates();
        }
        else
        {
            Log.pass();
        }
    }
    public final void addMainViewPage(MainViewPage mainViewPage)
    {
        // Duplicates are ignored, so a page added twice is still notified once per fold change.
        if (!mainViewPages.contains(mainViewPage))
        {
            mainViewPages.add(mainViewPage);
        }
    }
    public final void addDisplayModeListener(ScreenDisplayModeChangeListener listener)
    {
        if (!displayModeListeners.contains(listener))
        {
            displayModeListeners.add(listener);
        }
    }
    public final void onEnterAltaSplitScreen()
    {
        // Reselects the mode only while the split-screen flag is set.
        if (AltProductUtil.isSplitScreenFlag())
        {
            Log.info(TAG, "enter AltaSplitScreen and start update updateMode");
            runWhenIdle(updateModeRunnable);
        }
    }
    public final void onLeaveSplitScreenToTah()
    {
        // Reselects the mode only when the configuration supports split screen.
        if (CustomConfigurationUtil.isSplitScreenSupport())
        {
            Log.info(TAG, "enter TahFull from split screen and update updateMode in alta");
            runWhenIdle(updateModeRunnable);
        }
    }

    /**
     * Called with the new fold state for each registered main view page, before currentFoldState
     * is updated.
     */
    public interface FoldStateChangeListener
    {
        void onFoldStateChange(int foldState);
    }
    private void switchToBackCameraOnFold()
    {
        // Runs after each camera switch ends. It acts only outside Bali, in fold state 1, with the
        // front camera open.
        if (ProductTypeUtil.isBaliProduct() || currentFoldState != 1)
        {
            return;
        }
        if (!(cameraController instanceof CameraService)
                || !CameraUtil.isFrontCamera(((CameraService) cameraController).getCameraCharacteristics()))
        {
            return;
        }
        Log.debug(TAG, "switchCameraForFoldProduct switchCorrectMode.");
        // With isInfoldAndWithLandscapeFrontCamera true, the front camera is kept and only the log
        // is written.
        if (!ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera())
        {
            switchCorrectMode();
            CameraModeSwitcher.specialModeSwitchFacing(
                    new CameraModeSwitcher.SwitchParams(activity, pluginManager, cameraController));
        }
        Log.debug(TAG, "Force switch to back camera on CameraSwitchEnd");
    }
    public interface ScreenDisplayModeChangeListener
    {
        void onScreenDisplayModeChange(int displayMode);
    }
    private static final String TAG = "FlipController";
    public static final int NO_VALUE = 0;
    /**
     * Read once when the class loads; later preference changes are not picked up.
     */
    private static final float defaultZoomRatio =
            PreferencesUtil.readDefaultZoomValue() / 100.0F;
    /**
     * Modes that fall back to BeautyMode in resolveModeForFold on second-display fold products.
     */
    private static ArrayList<String> specialModeNames = new ArrayList<>(Arrays.asList(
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
            "com.huawei.camera2.mode.burst.BurstMode",
            "DynamicStoryModeGroup"));

    static
    {
        // When isInfoldAndWithLandscapeFrontCamera is true at class load, two modes are removed
        // and more are added, so the list depends on the device.
        if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera())
        {
            specialModeNames.remove("com.huawei.camera2.mode.supercamera.SuperCameraMode");
            specialModeNames.remove("com.huawei.camera2.mode.zalnoria.ZalnoRiaMode");
            specialModeNames.add("com.huawei.camera2.mode.whiteblack.WhiteBlackMode");
            specialModeNames.add("com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode");
            specialModeNames.add("com.huawei.camera2.mode.slowmotion.SlowMotionMode");
            specialModeNames.add("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode");
            specialModeNames.add("com.huawei.camera2.mode.lightpainting.LightPaintingMode");
            specialModeNames.add("com.huawei.camera2.mode.lightpainting.LightPaintingLightMode");
            specialModeNames.add("com.huawei.camera2.mode.lightpainting.LightPaintingStarMode");
            specialModeNames.add("com.huawei.camera2.mode.lightpainting.LightPaintingWaterMode");
            specialModeNames.add("com.huawei.camera2.mode.lightpainting.SmartLightPaintingMode");
            specialModeNames.add("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode");
            specialModeNames.add("com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode");
            specialModeNames.add("com.huawei.camera2.mode.performance.PerformanceMode");
            specialModeNames.add("com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode");
            specialModeNames.add("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode");
            specialModeNames.add("com.huawei.camera2.mode.aperturevideo.ApertureVideoMode");
            specialModeNames.add("com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode");
            specialModeNames.add("com.huawei.camera2.mode.distributedcamera.DistributedVideoMode");
        }
    }

    /**
     * Starts at 0, meaning no Alta fold state handled yet.
     */
    private int lastAltaFoldState = 0;
    private Runnable updateModeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Removing before posting merges repeated requests into one pending
            // displaySwitchRunnable.
            modeSwitchHandler.removeCallbacks(displaySwitchRunnable);
            modeSwitchHandler.post(displaySwitchRunnable);
        }
    };
    private Runnable wbTwinsUpdateRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Same merging as updateModeRunnable, for tetonWbTwinsRunnable.
            modeSwitchHandler.removeCallbacks(tetonWbTwinsRunnable);
            modeSwitchHandler.post(tetonWbTwinsRunnable);
        }
    };
    /**
     * Set by fold events, and on out-fold products by display changes. Read and cleared by
     * handleModeSwitchWithFlip.
     */
    private boolean needRefreshAfterFold;
    private BackPhotoToFrontBeautyController backPhotoBeautyController = new BackPhotoToFrontBeautyController();
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback()
    {
        @Override
        public void onResume()
        {
            Log.debug(TAG, "onResume");
            isPaused = false;
            isEnterGallery = false;
            AppUtil.runOnUiThread(() -> updateShutterButtonScale(FlipController.this));
            int foldState = FoldScreenManager.getFoldState();
            // Example: lastAltaFoldState 3 and current state 1 calls the handler. If either is 2,
            // or they are equal, nothing happens.
            if (foldState != 2
                    && lastAltaFoldState != 2
                    && foldState != lastAltaFoldState)
            {
                Log.info(TAG, "onfoldStateChanged for alta when onResume.");
                onFoldStateChangedForAlta(foldState);
            }
        }

        @Override
        public void onPause()
        {
            // Pause clears every idle flag except isCameraSwitching, and leaves pendingUpdates
            // queued for the next flush.
            isCapturing = false;
            isBlackScreen = false;
            isModeSwitching = false;
            isTwinsSwitching = false;
            isPaused = true;
            Log.debug(TAG, "release lock on pause");
        }

        @Override
        public void onDestroy()
        {
            Log.debug(TAG, "onDestroy");
            // Detaches service callbacks and posted runnables as releaseResources does. It does
            // not unregister the fold listeners or remove mode callbacks.
            if (userActionService != null)
            {
                userActionService.removeActionCallback(userActionCallback);
            }
            if (modeSwitchService != null)
            {
                modeSwitchService.removeModeSwitchCallback(modeSwitchCallback);
            }
            modeSwitchHandler.removeCallbacks(tetonWbTwinsRunnable);
            modeSwitchHandler.removeCallbacks(photoModeRunnable);
            modeSwitchHandler.removeCallbacks(backCameraRunnable);
            modeSwitchHandler.removeCallbacks(displaySwitchRunnable);
            modeSwitchHandler.removeCallbacks(restartRunnable);
            if (eventBus != null)
            {
                eventBus.unregister(FlipController.this);
            }

            // A Bali second-display mode in FaCameraActivity is persisted so it can be restored
            // later.
            if (ProductTypeUtil.isBaliProduct()
                    && ModeUtil.isBalSecondDisplayMode(currentModeName)
                    && activity != null
                    && activity instanceof FaCameraActivity)
            {
                persistCurrentMode();
            }

        }
    };
    /**
     * Count of registerFoldListeners calls not yet matched by unregisterFoldListeners.
     */
    private AtomicInteger foldListenerCount = new AtomicInteger(0);

    public FlipController(Activity activity)
    {
        // With null services, no platform callbacks or event bus are attached, and paths that
        // check for null services return early.
        this(null, null
                , null, null, activity);
    }

    public FlipController(final PluginManagerInterface pluginManager, PlatformService platformService,
                          CameraController cameraController, UiServiceImpl uiService, Activity activity)
    {
        if (pluginManager != null)
        {
            this.pluginManager = pluginManager;
            this.pluginManager.addCurrentModeActiveListener(currentModeActiveListener);
            this.pluginManager.addCurrentModeChangedListener(currentModeChangedListener);
        }
        if (platformService != null)
        {
            ActivityLifeCycleService lifeCycleService = platformService.getService(ActivityLifeCycleService.class);
            lifeCycleService.addCallback(lifeCycleCallback);
            opticalZoomService = platformService.getService(OpticalZoomSwitchService.class);
            cameraService = ActivityUtil.getCameraEnvironment(activity).get(CameraService.class);
            startPreviewController = ActivityUtil.getCameraEnvironment(activity).get(StartPreviewManager.class);
            tipsService = platformService.getService(TipsPlatformService.class);
            uiController = platformService.getService(UiController.class);
            BlackScreenService blackScreenService = platformService.getService(BlackScreenService.class);
            if (blackScreenService != null)
            {
                blackScreenService.addCallback(blackScreenCallback);
            }
            userActionService = platformService.getService(UserActionService.class);
            if (userActionService != null)
            {
                userActionService.addActionCallback(userActionCallback);
            }
            modeSwitchService = platformService.getService(ModeSwitchService.class);
            if (modeSwitchService != null)
            {
                modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
            }
            CameraSwitchService cameraSwitchService = platformService.getService(CameraSwitchService.class);
            if (cameraSwitchService != null)
            {
                cameraSwitchService.addCameraSwitchCallback(cameraSwitchCallback);
            }
            videoRecordService = platformService.getService(VideoRecordService.class);
            eventBus = ActivityUtil.getBus(activity);
            eventBus.register(this);
        }
        this.cameraController = cameraController;
        this.uiService = uiService;
        this.activity = activity;
        // Seeded so the first listener event is compared against real values instead of -1 and 0.
        currentDisplayMode = AppUtil.getDisplayMode();
        currentFoldState = AppUtil.getFoldState();
        uiChangeHelper = new UiStateHelper();
    }
    private void persistCurrentMode()
    {
        String pendingMode;
        // Example: RoundVideoMode maps to VideoMode. RoundPhotoMode maps to PhotoMode if the back
        // camera supports round portrait, else BeautyMode. RoundPortraitMode maps to BeautyMode
        // and BurstMode to PhotoMode. An empty name falls back to PhotoMode.
        if ("com.huawei.camera2.mode.round.RoundVideoMode".equals(currentModeName))
        {
            pendingMode = "com.huawei.camera2.mode.video.VideoMode";
        }
        else if ("com.huawei.camera2.mode.round.RoundPhotoMode".equals(currentModeName))
        {
            pendingMode = CameraUtil.isRoundPortraitSupported(CameraUtil.getBackCameraCharacteristics())
                    ? "com.huawei.camera2.mode.photo.PhotoMode" : "com.huawei.camera2.mode.beauty.BeautyMode";
        }
        else if ("com.huawei.camera2.mode.round.RoundPortraitMode".equals(currentModeName))
        {
            pendingMode = "com.huawei.camera2.mode.beauty.BeautyMode";
        }
        else if ("com.huawei.camera2.mode.burst.BurstMode".equals(currentModeName))
        {
            pendingMode = "com.huawei.camera2.mode.photo.PhotoMode";
        }
        else
        {
            pendingMode = currentModeName;
        }
        pendingMode = TextUtils.isEmpty(pendingMode) ? "com.huawei.camera2.mode.photo.PhotoMode" : pendingMode;
        PreferencesUtil.writePersistMode(ActivityUtil.getCameraEntryType(activity),
                pendingMode, true);
    }

    private boolean shouldIgnoreFoldState(int newFoldState)
    {
        // Ignores state 0, and state 3 unless isUniqueHalfFoldProduct. It also ignores an
        // unchanged state unless isBaliFolded or isAltaFolded reports folded.
        if (newFoldState == 0)
        {
            return true;
        }
        if (newFoldState == 3
                && !ProductTypeUtil.isUniqueHalfFoldProduct())
        {
            return true;
        }
        if (!ViewAnimUtil.isBaliFolded()
                && !AltProductUtil.isAltaFolded()
                && newFoldState == currentFoldState)
        {
            return true;
        }
        return false;
    }
}
