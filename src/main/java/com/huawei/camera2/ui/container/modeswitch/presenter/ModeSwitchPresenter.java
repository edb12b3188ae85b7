/*
 * Presenter that drives the camera mode switcher UI: it keeps the registered views keyed by Type,
 * passes mode-list queries and order changes to a ModeSwitcherManager model, and rebuilds the
 * model and refreshes every view when the available modes change. On a current-mode change it
 * picks, on the main thread, whether the full switcher or the compact indicator is shown and
 * whether the expand view appears. It also hooks capture-flow callbacks so the shown view hides
 * during capture and comes back afterwards. Key events and secure-camera entry can redirect mode
 * selection. The menu configuration service and the start-preview manager used later are fetched
 * only in init.
 */
package com.huawei.camera2.ui.container.modeswitch.presenter;

import app.ui.container.CameraContainer;

import app.ui.container.ShowRunnable;

import AppFlags.DebugLogger;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.BooleanLogHelper;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CaptureFlowUtil;
import com.huawei.camera.controller.LogHelper;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.internal.TipConfigurationBuilder;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.ModeSwitchService.ModeSwitchCallback;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Mode.CaptureFlow;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.ui.container.modeswitch.api.CustomizedButtonActiveListener;
import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.ui.container.modeswitch.api.ModeMenuType;
import com.huawei.camera2.ui.container.modeswitch.api.ModeSwitchModelInterface;
import com.huawei.camera2.ui.container.modeswitch.api.ModeSwitchPresenterInterface;
import com.huawei.camera2.ui.container.modeswitch.api.ModeSwitchViewInterface;
import com.huawei.camera2.ui.container.modeswitch.api.ModeSwitchViewInterface.Type;
import com.huawei.camera2.ui.container.modeswitch.model.ModeSwitcherManager;
import com.huawei.camera2.ui.container.modeswitch.receiver.GalleryInOutReceiver;
import com.huawei.camera2.ui.container.modeswitch.view.ModeIndicator;
import com.huawei.camera2.ui.container.modeswitch.view.more.MoreMenu;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.ModeSwitcher;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import app.shortcut.MivoViaModeConfig;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import boottime.HardBootTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;

import app.mode3.ModePluginWrap;

/**
 * Mode switch presenter class.
 */
public class ModeSwitchPresenter implements ModeSwitchPresenterInterface,
        PluginManagerInterface.AvailableModesChangedListener, CustomizedButtonActiveListener {
    private static final String TAG = ModeSwitchPresenter.class.getSimpleName();

    /**
     * the name prefix of tips configuration that used to check whether to show tips.
     */
    private static final String TIPS_CONFIGURATION_NAME_PREFIX = "tips_";

    /**
     * Timeout in milliseconds passed with the calling tip (5 * 1000 = 5000 ms).
     */
    private static final int TIP_TIMEOUT_5S = 5 * 1000;

    /**
     * mode switch view map.
     */
    private Map<Type, ModeSwitchViewInterface> mModeSwitchViewMap = new ConcurrentHashMap<>(30);
    /**
     * Model built in the constructor; holds the mode lists, their order and the current mode group
     * that the getters below forward to.
     */
    private ModeSwitchModelInterface mModeSwitchModel;
    private PluginManagerInterface mPluginManager;

    /**
     * Set only at the end of applyCurrentModeChanged, so it stays null until the first full mode
     * change and still holds the previous mode while that method runs.
     */
    private ModePluginWrap mCurrentMode;

    /**
     * Main-looper handler; runnables posted here run on the UI thread, so view show/hide can be
     * requested from capture or listener threads.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Last switcher mode list the switcher view accepted; onModesChanged compares against it to
     * skip redundant switcher refreshes.
     */
    private List<ModeInfo> mShowingModes = new ArrayList<>(10);
    /**
     * Group names of more-menu modes, used only for secure camera; rebuilt in setCurrentMode when
     * its size differs from the model's list.
     */
    private List<String> moreMenuModes = new ArrayList<>(10);
    /**
     * Makes init and applyCurrentModeChanged trigger onModesChanged at most once between them;
     * nothing here sets it back to false.
     */
    private boolean mIsHasNotifyModesChanged = false;
    /**
     * Serialises onModesChanged, which can be reached from the plugin manager, init and the
     * order-saving methods.
     */
    private final Object modesChangeLock = new Object();
    private Context mContext;
    private PlatformService mPlatformService;
    private MenuConfigurationService mMenuConfigurationService;
    private ModeSwitchService modeSwitchService;
    /**
     * View currently chosen for display, either the switcher or the indicator; the capture
     * callbacks show or hide whatever it points to when they run, not what it was when they were
     * added.
     */
    private ModeSwitchViewInterface mShownSwitchView;
    /**
     * A non-null view here forces the indicator instead of the switcher (see isInModeSwitcher).
     */
    private View specificShowView;
    private GalleryInOutReceiver mGalleryInOutReceiver = null;
    /**
     * When true, the indicator is used instead of the switcher, like specificShowView.
     */
    private boolean mIsClipsTimeShown;
    /**
     * Set by onSwitchModeKeyEvent and cleared in handleAccordingToIsCurrentModeInSwitcher once the
     * key-driven tap has been sent to the switcher.
     */
    private boolean isSwitchingModeByKeyEvent = false;
    private StartPreviewInterface startPreviewInterface;
    /**
     * True after a save-record-info action and false after start-record; while true the capture
     * end callbacks and the indicator branch do not re-show the view.
     */
    private boolean isCaptureProcessPaused = false;
    /**
     * Tracks record start and save actions to toggle isCaptureProcessPaused; every other action
     * leaves it unchanged.
     */
    private UserActionService.ActionCallback operationCallback = new UserActionService.ActionCallback() { @Override public void onAction(UserActionService.UserAction action, Object param) {
        if (action == UserActionService.UserAction.ACTION_START_RECORD) {
            isCaptureProcessPaused = false;
        } else if (action == UserActionService.UserAction.ACTION_SAVE_RECORD_INFO) {
            isCaptureProcessPaused = true;
        } else {
            Log.pass();
        }
    } };

    /**
     * execute before taking picture, hide mode switcher when auto recording.
     */
    private CaptureFlow.PreCaptureHandler recordCheckStatusPreCaptureHandle = new CaptureFlow.PreCaptureHandler() {
        @Override
        public int getRank() {
            return 38;
        }

        @Override
        public void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
            // The handler can be called off the UI thread, so the hide is posted to the main
            // looper.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mShownSwitchView.hide();
                }
            });

            // The promise completes right away, so capture goes on without waiting for the posted
            // hide to run.
            promise.done();
        }
    };

    /**
     * Registered for the super slow motion trigger key in updateViewVisibility; an auto value adds
     * the hiding pre-capture handler and a manual value removes it, while any other value or a
     * null current mode changes nothing.
     */
    private MenuConfigurationService.MenuConfigurationListener triggerModeListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onConfigurationChanged(int cameraId, @NonNull String name, @NonNull String value) {
            Log.info(TAG, "trigger mode change. value = " + value);
            if ("trigger_auto".equals(value) && mCurrentMode != null) {
                CaptureFlowUtil.getCaptureFlow2(mCurrentMode).addPreCaptureHandler(recordCheckStatusPreCaptureHandle);
            }
            if ("trigger_manual".equals(value) && mCurrentMode != null) {
                CaptureFlowUtil.getCaptureFlow2(mCurrentMode).removePreCaptureHandler(recordCheckStatusPreCaptureHandle);
            }
        }

        @Override
        public void onStoredConfigurationChanged(int cameraId, @NonNull String name, @NonNull String value) {
        }
    };

    /**
     * Only the end of a switch is used: it clears the keyguard-mode flag that setCurrentMode sets
     * for secure camera, so that flag lasts for one switch.
     */
    private ModeSwitchCallback modeSwitchCallback = new ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String newModeName, @Nullable String previousMode,
                                      @NonNull String newModeTitle, @Nullable String switchFrom) {

        }

        @Override
        public void onSwitchModeEnd() {
            if (AppUtil.getIsGoToKeyGuardModesFromSecureCameraActivity()) {
                AppUtil.setIsGoToKeyGuardModesFromSecureCameraActivity(false);
            }
        }
    };

    /**
     * Constructor.
     *
     * @param pluginManager        plugin manager
     * @param context              camera context
     * @param bus                  serving as an event-bus
     * @param service              platform service
     * @param galleryInOutReceiver gallery in out receiver
     */
    @SuppressFBWarnings("UR_UNINIT_READ")
    public ModeSwitchPresenter(@NonNull PluginManagerInterface pluginManager, @NonNull Context context,
                               @NonNull Bus bus, @NonNull PlatformService service,
                               @NonNull GalleryInOutReceiver galleryInOutReceiver) {
        mPluginManager = pluginManager;
        mPlatformService = service;
        // The presenter registers itself as the model's more-menu event listener, so onMoreActive
        // and onEditActive are called from the model.
        mModeSwitchModel = new ModeSwitcherManager(pluginManager, context);
        mModeSwitchModel.setMoreMenuEventListener(this);

        // Registering with the bus is what delivers shutter key events to onSwitchModeKeyEvent.
        bus.register(this);
        mGalleryInOutReceiver = galleryInOutReceiver;
        // Registers this presenter's TAG so that isGalleryInOut(TAG) in isNeedShowMoreMenu can be
        // asked for this presenter's entry.
        mGalleryInOutReceiver.registerReferMap(TAG);
        this.mContext = context;
    }

    /**
     * Adds a capture-process callback to the mode's capture flow that hides the shown view at
     * capture start and re-shows it when capture, post-processing, cancel or failure ends;
     * updateViewVisibility calls it for video modes.
     */
    private void addCurrentModeCallback(ModePluginWrap currentMode) {
        final Mode mode = currentMode.getModePlugin().getMode();
        final DynamicModeGroup dynamicModeGroup = currentMode.getModeGroup();

        mode.getCaptureFlow().addCaptureProcessCallback(new CameraCaptureProcessCallback() {
            @Override
            public void onCaptureProcessPrepare() {
                // The story mode group keeps the switcher visible while capturing.
                final Runnable action;
                if (dynamicModeGroup != null && dynamicModeGroup.getName().equals("DynamicStoryModeGroup")) {
                    action = () -> {
                        mShownSwitchView.show();
                    };
                } else {
                    action = () -> {
                        mShownSwitchView.hide();
                    };
                }
                // The view change is run through runOnMainThread because this callback may fire on
                // a capture thread.
                HandlerThreadUtil.runOnMainThread(action);
            }

            @Override
            public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
                // Modes in SHOW_VIEWS_AFTER_POST_PROCESS_MODES wait for
                // onCapturePostProcessCompleted to re-show the view; the others re-show here
                // unless recording was paused by a save-record-info action.
                if (!ConstantValue.SHOW_VIEWS_AFTER_POST_PROCESS_MODES.contains(mode.getModeName()) && !isCaptureProcessPaused) {
                    handler.post(() -> {
                        mShownSwitchView.show();
                    });
                }
            }

            @Override
            public void onCaptureProcessCanceled() {
                // Cancel and failure re-show the view for every mode, including post-process ones,
                // unless paused.
                if (!isCaptureProcessPaused) {
                    handler.post(() -> {
                        mShownSwitchView.show();
                    });
                }
            }

            @Override
            public void onCaptureProcessFailed(CaptureFailure failure) {
                if (!isCaptureProcessPaused) {
                    handler.post(() -> {
                        mShownSwitchView.show();
                    });
                }
            }

            @Override
            public void onCapturePostProcessCompleted() {
                // Only post-process modes re-show here, which pairs with the check in
                // onCaptureProcessCompleted so each mode re-shows once.
                if (ConstantValue.SHOW_VIEWS_AFTER_POST_PROCESS_MODES.contains(mode.getModeName())) {
                    handler.post(() -> {
                        mShownSwitchView.show();
                    });
                }
            }

            @Override
            public void onCapturePostProcessCanceled() {
                // A cancelled post-process takes the same path as a completed one, so post-process
                // modes still get their view back.
                onCapturePostProcessCompleted();
            }
        });
    }

    /**
     * Returns true and posts the calling tip while a call is active; the underwater key branch
     * then abandons the switch.
     */
    private boolean checkIsCalling() {
        if (AppUtil.isCalling()) {
            HandlerThreadUtil.runOnMainThread(this::showCallingTip);
            return true;
        }
        return false;
    }

    /**
     * Shows either the switcher or the indicator and hides the other, updating mShownSwitchView to
     * the chosen one; when the switcher is shown it may also finish a switch started by a key
     * event.
     */
    private void handleAccordingToIsCurrentModeInSwitcher(boolean currentModeInSwitcher, String modeGroupName,
                                                          boolean isHideMoreMenu, boolean allowKeySwitch) {
        // During a face switch while recording, nothing changes, including isCaptureProcessPaused.
        if (AppUtil.isRecordSwitchFaceState()) {
            Log.info(TAG, "handleAccordingToIsCurrentModeInSwitcher ignored, switching face in recording");
            return;
        }
        if (currentModeInSwitcher) {
            mShownSwitchView = mModeSwitchViewMap.get(Type.MODE_SWITCHER);
            ModeSwitchViewInterface modeIndicator = mModeSwitchViewMap.get(Type.MODE_INDICATOR);
            if (modeIndicator != null) {
                modeIndicator.hide();
            } else {
                Log.error(TAG, "updateViewVisibility MODE_INDICATOR is null");
            }
            if (mShownSwitchView != null) {
                mShownSwitchView.show();
            } else {
                Log.error(TAG, "updateViewVisibility MODE_SWITCHER is null");
            }
            boolean isShown = mShownSwitchView != null
                    && mShownSwitchView.getType() == Type.MODE_SWITCHER
                    && mShownSwitchView instanceof ModeSwitcher;
            // A key-triggered switch is completed only when the switcher view is really a
            // ModeSwitcher, more menu hiding was requested and key switching is allowed; it
            // forwards a single tap on the target group's id without further flagging, then clears
            // the key flag.
            if (isShown && isHideMoreMenu && isSwitchingModeByKeyEvent && allowKeySwitch) {
                ModeSwitcher modeSwitcher = (ModeSwitcher) mShownSwitchView;
                ModePluginWrap modePluginWrap = mPluginManager.getModePlugin(modeGroupName);
                if (modePluginWrap != null) {
                    modeSwitcher.handleSingleTapUp(modePluginWrap.getModeGroupId(), false);
                }
                isSwitchingModeByKeyEvent = false;
            }
            // Logged only on the switcher branch, after the switcher has been shown.
            HardBootTracker.logModeSwitcherShown();
        } else {
            mShownSwitchView = mModeSwitchViewMap.get(Type.MODE_INDICATOR);
            ModeSwitchViewInterface modeSwitcher = mModeSwitchViewMap.get(Type.MODE_SWITCHER);
            if (modeSwitcher != null) {
                modeSwitcher.hide();
            } else {
                Log.error(TAG, "updateViewVisibility MODE_SWITCHER is null");
            }
            if (mShownSwitchView != null) {
                // The indicator stays hidden while recording is paused; this pass then clears the
                // pause flag below.
                if (!isCaptureProcessPaused) {
                    mShownSwitchView.show();
                }
            } else {
                Log.error(TAG, "updateViewVisibility MODE_INDICATOR is null");
            }
        }
        // Clearing here means a pause suppresses re-showing only until the next visibility pass.
        isCaptureProcessPaused = false;
    }

    private void hideMoreMenuIfNeed(ModePluginWrap currentMode) {
        // Hides the more menu whenever one is registered; nothing is done if the map has no
        // MORE_MENU entry.
        ModeSwitchViewInterface moreMenu = mModeSwitchViewMap.get(Type.MORE_MENU);
        if (moreMenu != null) {
            moreMenu.hide();
        }
    }

    /**
     * For the three listed pro and black-white groups this returns at once; for any other group,
     * when the UI service is a UiServiceImpl and its effect-bar container is a CameraContainer, it
     * runs a ShowRunnable for that container with argument 1 on the main thread.
     */
    private void hideProMenuWhenNotProMode(final String currentModeGroupName) {
        boolean isEffectBarIgnoreMode = "com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(currentModeGroupName)
                || "com.huawei.camera2.mode.provideo.ProVideoMode".equals(currentModeGroupName)
                || "com.huawei.camera2.mode.whiteblack.WhiteBlackMode".equals(currentModeGroupName);
        if (isEffectBarIgnoreMode) {
            return;
        }
        UiServiceInterface uiServiceInterface = ActivityUtil.getUiService(mContext);
        Container ctr = uiServiceInterface instanceof UiServiceImpl
                ? ((UiServiceImpl) uiServiceInterface).getUiLayoutManager().getContainer(Location.EFFECT_BAR) : null;
        if (ctr instanceof CameraContainer) {
            CameraContainer effectBarContainer = (CameraContainer) ctr;
            HandlerThreadUtil.runOnMainThread(new ShowRunnable(effectBarContainer, 1));
        }
    }

    /**
     * Returns true unless the current mode's group (or its group id when MivoViaModeConfig enables
     * that id) matches a more-menu mode; for example a group listed in the more menu gives false,
     * so the expand view is shown for it.
     */
    private boolean isHideModeExpandViewForCustomMode(ModePluginWrap currentMode) {
        String modeGroup = currentMode.getModeGroupName();
        if (MivoViaModeConfig.isModeEnabled(currentMode.getModeGroupId())) {
            modeGroup = currentMode.getModeGroupId();
        }
        boolean isHideModeExpandView = true;

        List<ModeInfo> moreMenuModeList = getShowingModes(ModeMenuType.MORE_MENU_MODE);
        for (ModeInfo info : moreMenuModeList) {
            if (info.getModeGroupName() != null && info.getModeGroupName().equals(modeGroup)) {
                isHideModeExpandView = false;
            }
        }
        return isHideModeExpandView;
    }

    /**
     * The switcher is used unless a specific view or the timeline video state is set, or the
     * current group id is the burst mode; in those cases the indicator is shown.
     */
    private boolean isInModeSwitcher(ModePluginWrap currentMode) {
        return (specificShowView != null || mIsClipsTimeShown) ? false :
                !"com.huawei.camera2.mode.burst.BurstMode".equals(currentMode.getModeGroupId());
    }

    /**
     * True only when a MoreMenu is registered and currently shown, the gallery receiver exists,
     * and either this presenter's gallery in-out state or the switch-camera zoom change flag is
     * set.
     */
    private boolean isNeedShowMoreMenu() {
        ModeSwitchViewInterface moreMenu = mModeSwitchViewMap.get(Type.MORE_MENU);
        if (!(moreMenu instanceof MoreMenu)) {
            return false;
        }
        MoreMenu moreMenuView = (MoreMenu) moreMenu;
        if (mGalleryInOutReceiver == null) {
            return false;
        }
        boolean isShown = moreMenuView.isShown();

        if (mGalleryInOutReceiver.isGalleryInOut(TAG) && isShown) {
            return true;
        }
        return mGalleryInOutReceiver.isSwitchCameraZoomChanged() && isShown;
    }

    /**
     * True only on the product type checked below, when a MoreMenu is shown and the change reason
     * is "fold_state_change".
     */
    private boolean isNeedShowMoreMenuOnFoldScreen(String changeReason) {
        if (mPlatformService == null || mModeSwitchViewMap == null) {
            return false;
        }
        if (!ProductTypeUtil.isTetonProduct()) {
            return false;
        }
        ModeSwitchViewInterface modeSwitchView = mModeSwitchViewMap.get(Type.MORE_MENU);
        if (!(modeSwitchView instanceof MoreMenu)) {
            return false;
        }
        MoreMenu moreMenuView = (MoreMenu) modeSwitchView;
        if ("fold_state_change".equals(changeReason) && moreMenuView.isShown()) {
            return true;
        }
        return false;
    }

    /**
     * Uses the secure-camera more-menu click flag read before it is reset: the flag suppresses the
     * gallery case for this call but not the fold case, and is cleared once the app is outside
     * secure camera.
     */
    private boolean isShowMoreMenuOnCurrentModeChange(String changeReason) {
        boolean isInSecurityCameraClickMode = AppUtil.isInSecurityCameraClickMoreMenuMode();
        if (isInSecurityCameraClickMode && !AppUtil.isInSecurityCamera()) {
            AppUtil.setSecurityCameraMoreMenuClick(false);
        }
        boolean isShow = isNeedShowMoreMenu() && !isInSecurityCameraClickMode;
        return isShow || isNeedShowMoreMenuOnFoldScreen(changeReason);
    }

    /**
     * Builds a tip named "tips_" plus this class's simple name, reading preferences from the
     * camera environment, and shows it for TIP_TIMEOUT_5S; returns without a tip when the platform
     * service, context, tips service or environment is missing.
     */
    private void showCallingTip() {
        if (mPlatformService == null || mContext == null || mPlatformService.getService(TipsPlatformService.class) == null
                || ActivityUtil.getCameraEnvironment(mContext) == null) {
            return;
        }
        Log.debug(TAG, "Video recording is not supported during a call.so do not need to switch the mode.");
        String name = TIPS_CONFIGURATION_NAME_PREFIX + getClass().getSimpleName();
        TipConfigurationBuilder tipBuilder = TipConfigurationBuilder.builder().name(name)
                .preferences(ActivityUtil.getCameraEnvironment(mContext).get(SharedPreferences.class))
                .tipShowType("tip_show_always");
        mPlatformService.getService(TipsPlatformService.class)
                .showCallingTip(mContext, tipBuilder.tipToast(), TIP_TIMEOUT_5S);
    }

    /**
     * Visibility pass that keeps the more menu open (isHideMoreMenu false) and still allows key
     * switching; used when the more menu must stay shown across a mode change.
     */
    private void updateViewVisibilityOnMainThread(ModePluginWrap currentMode) {
        updateViewVisibility(currentMode, false, true);
    }

    /**
     * Order matters: the expand view is set first, the mode lists are built if not yet done, the
     * model is moved to the new mode so views get both old and new group names, visibility is
     * updated, and only then is mCurrentMode replaced.
     */
    private void applyCurrentModeChanged(ModePluginWrap currentMode) {
        showMoreModeCollapseView(currentMode);
        Log logTemp = Log.begin(TAG, "ModeSwitcherPresenter onCurrentModeChanged");
        if (!mIsHasNotifyModesChanged) {
            Log.debug(TAG, "notify onModesChanged in onCurrentModeChanged");
            onModesChanged();
            mIsHasNotifyModesChanged = true;
        }
        // Read before the model changes, so views receive the previous group name.
        String prevModeGroupName = mModeSwitchModel.getCurrentModeGroupName();
        mModeSwitchModel.onCurrentModeChanged(currentMode);
        String currentModeGroupName = mModeSwitchModel.getCurrentModeGroupName();
        for (ModeSwitchViewInterface modeSwitchViewInterface : mModeSwitchViewMap.values()) {
            modeSwitchViewInterface.updateUiForModeChanged(prevModeGroupName, currentModeGroupName);
        }
        Log logTemp1 = Log.begin(TAG, "ModeSwitcherPresenter updateViewVisibility");
        updateViewVisibility(currentMode, true, true);
        logTemp1.end();
        mCurrentMode = currentMode;
        logTemp.end();
    }

    /**
     * Points mShownSwitchView at the switcher and shows or hides its expand view for the current
     * mode; updateViewVisibility later decides the final shown view. Does nothing for a null mode.
     */
    private void showMoreModeCollapseView(ModePluginWrap currentMode) {
        if (currentMode == null) {
            return;
        }

        String modeGroup = currentMode.getModeGroupId();
        LogHelper.log("showMoreModeCollapseView ", modeGroup, TAG);
        mShownSwitchView = mModeSwitchViewMap.get(Type.MODE_SWITCHER);
        boolean isShown = mShownSwitchView != null
                && mShownSwitchView.getType() == Type.MODE_SWITCHER
                && mShownSwitchView instanceof ModeSwitcher;
        // The ModeInfo passed to the expand view is the last entry in the mode menu list whose
        // group name equals the current group id, or null when none matches.
        boolean isHideModeExpandView = isHideModeExpandViewForCustomMode(currentMode);
        ModeInfo currentModeInfo = null;

        List<ModeInfo> modeSwitchList = mModeSwitchModel.getShowingModes(ModeMenuType.MODE_MENU_INFO);
        for (ModeInfo info : modeSwitchList) {
            if (info.getModeGroupName() != null && info.getModeGroupName().equals(modeGroup)) {
                currentModeInfo = info;
            }
        }
        if ("com.huawei.camera2.mode.underwater.UnderWaterMode".equals(modeGroup)) {
            //ModeExpandView hidden in waterproof mode.
            isHideModeExpandView = true;
        }
        if (isShown) {
            ModeSwitcher modeSwitcher = (ModeSwitcher) mShownSwitchView;
            if (isHideModeExpandView) {
                modeSwitcher.hideModeExpandView();
            } else {
                Log.info(TAG, "Expand view show ");
                // Runs before the expand view is shown, so the effect-bar step happens only when
                // the expand view appears.
                hideProMenuWhenNotProMode(modeGroup);
                modeSwitcher.showModeExpandView(currentModeInfo);
            }
        }
    }

    /**
     * Chooses switcher or indicator, hides or keeps the more menu, adds capture callbacks for
     * video modes, and adds or removes the super slow motion pre-capture handler; needs
     * mMenuConfigurationService from init for the super slow motion branch.
     */
    private void updateViewVisibility(ModePluginWrap currentMode, boolean isHideMoreMenu, boolean allowKeySwitch) {
        boolean currentModeInSwitcher = isInModeSwitcher(currentMode);
        handleAccordingToIsCurrentModeInSwitcher(currentModeInSwitcher, currentMode.getModeConfiguration2().getName(),
                isHideMoreMenu, allowKeySwitch);
        if (isHideMoreMenu) {
            hideMoreMenuIfNeed(currentMode);
        } else {
            ModeSwitchViewInterface modeSwitchViewInterface = mModeSwitchViewMap.get(Type.MORE_MENU);
            // When the more menu stays visible it is told that it is already shown instead of
            // being hidden.
            if (modeSwitchViewInterface instanceof MoreMenu && ((MoreMenu) modeSwitchViewInterface).isShown()) {
                ((MoreMenu) modeSwitchViewInterface).notifyMoreMenuHasShown();
            }
        }

        if (currentMode.isVideoMode()) {
            addCurrentModeCallback(currentMode);
        }

        // Super slow motion registers the trigger listener and adds the handler only if the flow
        // is already in auto trigger; any other mode removes the handler so it does not carry
        // over.
        if (DebugLogger.isModeGroup(currentMode, "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode")) {
            mMenuConfigurationService.addMenuConfigurationListener(triggerModeListener,
                    new String[]{"super_slow_motion_trigger"});
            CaptureFlow captureFlow = CaptureFlowUtil.getCaptureFlow2(currentMode);
            // A flow that is not a VideoFlow ends the pass here, after the listener has been
            // registered.
            if (!(captureFlow instanceof VideoFlow)) {
                return;
            }
            boolean isTriggerAuto = ((VideoFlow) captureFlow).isAutoTriggerMode();

            if (isTriggerAuto) {
                CaptureFlowUtil.getCaptureFlow2(currentMode).addPreCaptureHandler(recordCheckStatusPreCaptureHandle);
            }
        } else {
            CaptureFlowUtil.getCaptureFlow2(currentMode).removePreCaptureHandler(recordCheckStatusPreCaptureHandle);
        }
    }

    /**
     * Saves whether the simple switcher was shown ("simple") or not ("normal") so saveModeOrder
     * can spot a later change of switcher style.
     */
    private void writeModeSwitcherStatus() {
        PreferencesUtil.writeString("persist_never_restore", "mode_switcher_status_when_saving_mode_order",
                ActivityUtil.isSimpleModeSwitcherShown() ? "simple" : "normal");
    }

    @Override
    public void addModeSwitchView(ModeSwitchViewInterface modeSwitchView) {
        // Views that are null or have no type are ignored; a second view of the same type replaces
        // the first.
        if (modeSwitchView == null || modeSwitchView.getType() == null) {
            return;
        }
        Type type = modeSwitchView.getType();
        mModeSwitchViewMap.put(type, modeSwitchView);
        Log.debug("TAG", "ModeSwitchViewMap add" + type.name());
    }

    @Override
    public String getCurrentModeGroupName() {
        return mModeSwitchModel.getCurrentModeGroupName();
    }

    @Override
    public String getModeGroupNameByTitle(String title) {
        return mModeSwitchModel.getModeGroupNameByTitle(title);
    }

    @Override
    public List<ModeInfo> getShowingModes(ModeMenuType type) {
        return mModeSwitchModel.getShowingModes(type);
    }

    @Override
    public String getTitleByModeGroupName(String modeGroupName) {
        return mModeSwitchModel.getTitleByModeGroupName(modeGroupName);
    }

    /**
     * Must run before mode changes are handled: it registers for available-mode changes, fetches
     * the menu configuration service, adds the record action callback, subscribes to mode switch
     * ends and fetches the start-preview manager used by key events.
     */
    @Override
    public void init() {
        mPluginManager.addAvailableModesChangedListener(this);
        mMenuConfigurationService = mPlatformService.getService(MenuConfigurationService.class);
        mPlatformService.getService(UserActionService.class).addActionCallback(operationCallback);
        // Builds the mode lists now only if the main show mode is already loaded; otherwise the
        // first applyCurrentModeChanged does it.
        if (!mIsHasNotifyModesChanged && mPluginManager.isMainShowModeLoaded()) {
            Log.debug(TAG, "notify onModesChanged in init");
            onModesChanged();
            mIsHasNotifyModesChanged = true;
        }

        modeSwitchService = mPlatformService.getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        }
        startPreviewInterface = ActivityUtil.getCameraEnvironment(mContext).get(StartPreviewManager.class);
    }

    @Override
    public void initDefaultCameraMode() {
        mModeSwitchModel.initDefaultCameraMode();
    }

    /**
     * check whether the mode is in mode switcher
     *
     * @param modePluginWrap current mode
     * @return current mode in or not in mode switcher
     */
    public boolean isModeInSwitcher(ModePluginWrap modePluginWrap) {
        // Returns false for a null mode or configuration; it matches the static group name, or the
        // configuration name when there is none, against the switcher modes.
        if (modePluginWrap == null || modePluginWrap.getConfiguration() == null) {
            return false;
        }
        String currentModeGroup = modePluginWrap.getModeConfiguration2().getStaticModeGroupName();
        if (currentModeGroup == null) {
            currentModeGroup = modePluginWrap.getModeConfiguration2().getName();
        }
        List<ModeInfo> showingModes = mModeSwitchModel.getShowingModes(ModeMenuType.MODE_SWITCHER_MODE);
        for (ModeInfo modeInfo : showingModes) {
            if (modeInfo.getModeGroupName() != null && modeInfo.getModeGroupName().equals(currentModeGroup)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ignored until the main show mode is loaded and the model's showing modes are initialised.
     * When the more menu must stay open, only a visibility pass is posted and the model and
     * mCurrentMode are left unchanged; otherwise the full change is applied on the main thread.
     */
    @Override
    public void onCurrentModeChanged(@NonNull ModePluginWrap currentMode, String modeChangeReason) {
        if (!mPluginManager.isMainShowModeLoaded()) {
            return;
        }

        if (mModeSwitchModel instanceof ModeSwitcherManager
                && !(((ModeSwitcherManager) mModeSwitchModel).isShowingModeInit())) {
            Log.debug(TAG, "showing mode not init");
            return;
        }
        if (isShowMoreMenuOnCurrentModeChange(modeChangeReason)) {
            Log.debug(TAG, "GalleryInOut do not change mode");
            handler.post(() -> updateViewVisibilityOnMainThread(currentMode));
        } else {
            HandlerThreadUtil.runOnMainThread(() -> applyCurrentModeChanged(currentMode));
        }
    }

    @Override
    public void onEditActive() {
        // Shows the mode edit page on the main thread when it is registered; otherwise only logs.
        final ModeSwitchViewInterface modeEdit = mModeSwitchViewMap.get(Type.MODE_EDIT_PAGE);
        if (modeEdit != null) {
            HandlerThreadUtil.runOnMainThread(() -> modeEdit.show());
        } else {
            Log.error(TAG, "onEditActive MODE_EDIT_PAGE is null");
        }
    }

    /**
     * Rebuilds the model, then refreshes every view; the switcher is refreshed only when its mode
     * list differs from the last accepted one, and the cache is updated only when the view reports
     * success, so a failed refresh is tried again next time.
     */
    @Override
    public void onModesChanged() {
        synchronized (modesChangeLock) {
            Log.debug(TAG, "onModesChanged");
            mModeSwitchModel.init();
            for (ModeSwitchViewInterface modeSwitchViewInterface : mModeSwitchViewMap.values()) {
                if (modeSwitchViewInterface.getType() == Type.MODE_SWITCHER) {
                    List<ModeInfo> showingModes = getShowingModes(ModeMenuType.MODE_SWITCHER_MODE);
                    if (mShowingModes.equals(showingModes)) {
                        Log.debug(TAG, "onModesChanged ignored, modes not changed");
                    } else {
                        Log.debug(TAG, "onModesChanged updateUI");
                        if (modeSwitchViewInterface.updateUiForAvailableModesChanged()) {
                            mShowingModes.clear();
                            mShowingModes.addAll(showingModes);
                        }
                    }
                } else {
                    modeSwitchViewInterface.updateUiForAvailableModesChanged();
                }
            }
        }
    }

    /**
     * Shows or hides the more menu on the main thread according to isActive.
     */
    @Override
    public void onMoreActive(boolean isActive) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BooleanLogHelper.log(new StringBuilder("onMoreActive: "), isActive, TAG);
                ModeSwitchViewInterface moreMenu = mModeSwitchViewMap.get(Type.MORE_MENU);
                if (moreMenu == null) {
                    Log.error(TAG, "moreMenu is null");
                } else {
                    if (isActive) {
                        moreMenu.show();
                    } else {
                        moreMenu.hide();
                    }
                }
            }
        });
    }

    /**
     * switch mode by key event.
     *
     * @param event keyEvent
     */
    @Subscribe(sticky = true)
    public void onSwitchModeKeyEvent(@NonNull CameraKeyEvent.ShutterEvent event) {
        // Maps the key to a target mode: code 717 picks video when the current mode is in the
        // switcher and not already video, otherwise photo; code 724 picks underwater, or
        // underwater recording when already in underwater, unless a call is active; any other code
        // targets photo only when the current mode is unknown and null otherwise.
        if (event.getState() != 5) {
            return;
        }
        String targetMode = "com.huawei.camera2.mode.photo.PhotoMode";
        String defaultMode = null;
        if (mCurrentMode == null || mCurrentMode.getConfiguration() == null) {
            defaultMode = "com.huawei.camera2.mode.photo.PhotoMode";
        }
        if (event.getKeyCode() == 717) {
            if (isModeInSwitcher(mCurrentMode) && !mCurrentMode.isVideoMode()) {
                targetMode = "com.huawei.camera2.mode.video.VideoMode";
            }
        } else if (event.getKeyCode() == 724) {
            if (checkIsCalling()) {
                return;
            }
            targetMode = "com.huawei.camera2.mode.underwater.UnderWaterMode";
            if (mCurrentMode != null && "com.huawei.camera2.mode.underwater.UnderWaterMode"
                    .equals(mCurrentMode.getModeConfiguration2().getName())) {
                ReporterWrap.reportUnderWaterRecording("enter", "waterproof");
                targetMode = "com.huawei.camera2.mode.underwater.UnderWaterRecordingMode";
            } else {
                ReporterWrap.reportUnderWaterStart("modeswitch", 1, "waterproof");
            }
        } else {
            Log.debug(TAG, "Input keycode does not support switch mode.");
            targetMode = defaultMode;
        }
        // Flag read by the next switcher visibility pass to finish the switch with a tap on the
        // switcher.
        isSwitchingModeByKeyEvent = true;
        // startPreviewInterface comes from init, so this needs init to have run first.
        startPreviewInterface.setCurrentModeGroup(targetMode, this, mContext, null, false);
    }

    @Override
    public void removeModes(List<ModeInfo> removeModes) {
        // Removing modes rebuilds the lists and refreshes the views at once.
        mModeSwitchModel.removeModes(removeModes);
        onModesChanged();
    }

    @Override
    public void saveModeOrder(@NonNull List<ModeInfo> showModes) {
        mModeSwitchModel.saveModeOrder(showModes);
        String switcherStatusWhenSaveModeOrder = PreferencesUtil.readString("persist_never_restore",
                "mode_switcher_status_when_saving_mode_order", null);
        if (switcherStatusWhenSaveModeOrder == null) {
            writeModeSwitcherStatus();
        } else {
            boolean isSimple = "simple".equals(switcherStatusWhenSaveModeOrder);
            boolean simpleSwitcherShown = ActivityUtil.isSimpleModeSwitcherShown();
            if (isSimple != simpleSwitcherShown) {
                List<ModeInfo> switcherModes = getShowingModes(ModeMenuType.MODE_SWITCHER_MODE);
                for (ModeInfo modeInfo : switcherModes) {
                    PreferencesUtil.removePersistRank(modeInfo.getModeGroupName());
                }
                writeModeSwitcherStatus();
            }
        }
        onModesChanged();
    }

    @Override
    public void saveSwitcherModeOrder(@NonNull List<ModeInfo> showingModesNormal,
                                      @NonNull List<ModeInfo> showingModesSimple) {
        // Saves both the normal and the simple switcher orders in one call, then refreshes the
        // views.
        mModeSwitchModel.saveModeOrder(showingModesNormal, showingModesSimple);
        onModesChanged();
    }

    @Override
    public int setCurrentMode(String modeGroupName) {
        if (modeGroupName == null) {
            Log.error(TAG, "modeGroupName is null");
            return 2;
        }
        // Entering the download mode is reported to the gallery receiver before any other check.
        if ("com.huawei.camera2.mode.more.DownloadMode".equals(modeGroupName) && mGalleryInOutReceiver != null) {
            mGalleryInOutReceiver.onEnterDownload();
        }
        if (!(mContext instanceof CameraActivity)) {
            return 2;
        }
        CameraActivity cameraActivity = (CameraActivity) mContext;
        if (cameraActivity.isSecureCamera()) {
            // The cached more-menu names are rebuilt only when their count differs from the
            // model's list, skipping entries without a group name.
            if (moreMenuModes != null && moreMenuModes.size() != getShowingModes(ModeMenuType.MORE_MENU_MODE).size()) {
                moreMenuModes.clear();
                for (ModeInfo info : getShowingModes(ModeMenuType.MORE_MENU_MODE)) {
                    if (info.getModeGroupName() != null) {
                        moreMenuModes.add(info.getModeGroupName());
                    }
                }
            }
            // Choosing a more-menu mode other than the more entry itself marks a secure-camera
            // more-menu click, which isShowMoreMenuOnCurrentModeChange reads.
            if (!("com.huawei.camera2.mode.more.MoreMode".equals(modeGroupName))
                    && moreMenuModes != null && moreMenuModes.size() > 0 && moreMenuModes.contains(modeGroupName)) {
                AppUtil.setSecurityCameraMoreMenuClick(true);
            }
            // An enabled MivoViaModeConfig mode is stored as its integrated group state (argument
            // 48), the keyguard is opened if needed and the activity finished, so the switch
            // happens outside secure camera.
            if (MivoViaModeConfig.isModeEnabled(modeGroupName)) {
                AppUtil.openSecurityKeyGuardIfNeed(cameraActivity);
                PreferencesUtil.writePersistMode(
                        ActivityUtil.getCameraEntryType(cameraActivity),
                        PreferencesUtil.getIntegratedModeGroupState(modeGroupName, 48),
                        false);
                SecurityUtil.safeFinishActivity(cameraActivity);
                return 1;
            }
            // Other listed modes are stored by name; the keyguard-mode flag set here is cleared by
            // modeSwitchCallback when the next switch ends.
            if (MivoViaModeConfig.getModeNames().contains(modeGroupName)) {
                AppUtil.setIsGoToKeyGuardModesFromSecureCameraActivity(true);
                AppUtil.openSecurityKeyGuardIfNeed(cameraActivity);
                PreferencesUtil.writePersistMode(ActivityUtil.getCameraEntryType(cameraActivity), modeGroupName, false);
                SecurityUtil.safeFinishActivity(cameraActivity);
                return 1;
            }
        }
        return mModeSwitchModel.setCurrentMode(modeGroupName);
    }

    /**
     * Set the specific view which needs mode switcher in presenter, and hide or show the specific view if indicator.
     *
     * @param view the specific view needs mode switcher indicator
     * @param isTimelineVideoMode is in the timeline video mode or not
     */
    public void setSpecificViewIndicator(View view, boolean isTimelineVideoMode) {
        // A non-null view or a true timeline flag forces the indicator; the pass hides the more
        // menu and disallows key switching, and is skipped while no mode has been applied.
        specificShowView = view;
        mIsClipsTimeShown = isTimelineVideoMode;
        mShownSwitchView = mModeSwitchViewMap.get(Type.MODE_INDICATOR);
        if (mShownSwitchView instanceof ModeIndicator) {
            ((ModeIndicator) mShownSwitchView).setSpecificView(view);
        }
        if (mCurrentMode != null) {
            updateViewVisibility(mCurrentMode, true, false);
        }
    }

    @Override
    public void switchToDefaultMode() {
        // Delegates to the model; visibility updates follow from the resulting current-mode
        // change.
        mModeSwitchModel.switchToDefaultMode();
    }

    /**
     * Updates the view visibility for the mode on the main thread; the static form used by dispatch runnables.
     */
    public static void invokeUpdateViewVisibility(ModeSwitchPresenter presenter, ModePluginWrap currentMode) {
        // Static entry point that runs the keep-more-menu visibility pass on the given presenter.
        presenter.updateViewVisibilityOnMainThread(currentMode);
    }
}
