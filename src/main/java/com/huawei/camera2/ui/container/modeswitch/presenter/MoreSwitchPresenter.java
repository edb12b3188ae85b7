/*
 * Keeps the mode switcher, mode indicator, more menu and edit page in step with the mode-switch
 * model, and decides which of them is visible as the camera mode changes. Views register by Type
 * in a map. onModesChanged re-initialises the model and refreshes each view, while
 * onCurrentModeChanged posts to the main thread, updates the model, tells every view the old and
 * new group and then runs updateViewVisibility. That routine picks mShownSwitchView (switcher or
 * indicator), which capture callbacks and a pre-capture handler later hide and show around
 * captures. init must run after construction and before key events or super slow motion updates,
 * because it fetches the services those paths use.
 */
package com.huawei.camera2.ui.container.modeswitch.presenter;

import outlined.shared.helper.common.LogHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.internal.TipConfigurationBuilder;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.controller.startpreview.StartPreviewInterface;
import com.huawei.camera2.controller.startpreview.StartPreviewManager;
import com.huawei.camera2.event.CameraKeyEvent;
import app.mode3.ModePluginWrap;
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
import com.huawei.camera2.uiservice.container.EffectBar;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.util.IntegratedModeUtil;
import com.huawei.util.PerformanceDog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;

/**
 * Presenter for the mode switcher, mode indicator and more menu.
 *
 */
public class MoreSwitchPresenter implements ModeSwitchPresenterInterface, PluginManagerInterface.AvailableModesChangedListener,
        CustomizedButtonActiveListener {

    /**
     * Joined with the simple class name to build the tip configuration name used for the in-call
     * tip.
     */
    private static final String TIPS_CONFIGURATION_NAME_PREFIX = "tips_";
    /**
     * Display time in milliseconds passed to showCallingTip.
     */
    private static final int TIP_TIMEOUT_5S = 5000;
    private static final String TAG = "MoreSwitchPresenter";
    /**
     * Holds one view per Type, and a later addModeSwitchView of the same type replaces the earlier
     * one; ConcurrentHashMap lets posted runnables iterate it while entries are added without a
     * ConcurrentModificationException.
     */
    private Map<Type, ModeSwitchViewInterface> mModeSwitchViewMap = new ConcurrentHashMap<Type, ModeSwitchViewInterface>(30);
    /**
     * Main-looper handler through which view show and hide work from capture callbacks, mode
     * changes and the more-menu toggle is posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Snapshot of the switcher modes last applied to the MODE_SWITCHER view; onModesChanged
     * compares the model's list against it to skip redundant rebuilds.
     */
    private List<ModeInfo> mShowingModes = new ArrayList<>(10);
    /**
     * Cache of more-menu group names used only by setCurrentMode in secure camera; rebuilt when
     * its size differs from the model's more-menu list.
     */
    private List<String> moreMenuModes = new ArrayList<>(10);
    /**
     * Ensures the first onModesChanged triggered from init or from onCurrentModeChanged runs once.
     */
    private boolean mIsHasNotifyModesChanged = false;
    /**
     * Serialises onModesChanged so model re-initialisation and the mShowingModes update of two
     * callers don't interleave.
     */
    private final Object modesChangeLock = new Object();
    private ModeSwitchService modeSwitchService;
    /**
     * Set by onSwitchModeKeyEvent and cleared in previousIsClickModeSwitcher once the tap on the
     * new mode's item is made, so the tap happens once per key-driven switch.
     */
    private boolean isSwitchingModeByKeyEvent = false;
    private MenuConfigurationService mMenuConfigurationService;
    /**
     * Whichever of switcher or indicator was last chosen as visible; the capture callbacks and the
     * pre-capture handler hide and show this view. Null until one of the selection paths assigns
     * it.
     */
    private ModeSwitchViewInterface mShownSwitchView;
    /**
     * When non-null, isInModeSwitcher returns false, so the indicator is shown instead of the
     * switcher.
     */
    private View specificShowView;
    /**
     * Like specificShowView, a true value sends updateViewVisibility down the indicator path.
     */
    private boolean mIsClipsTimeShown;
    /**
     * Assigned at the end of the posted work in onCurrentModeChanged; read by key events, the
     * trigger listener and setSpecificViewIndicator.
     */
    private ModePluginWrap mCurrentMode;
    private PlatformService mPlatformService;
    private PluginManagerInterface mPluginManager;
    private ModeSwitchModelInterface mModeSwitchModel;
    private GalleryInOutReceiver mGalleryInOutReceiver;
    private Context mContext;
    /**
     * True between the save-record-info and start-record user actions. While true, capture
     * callbacks don't re-show the switch view and the indicator path doesn't show the indicator;
     * handleAccordingToIsCurrentModeInSwitcher resets it.
     */
    private boolean isCaptureProcessPaused = false;
    private StartPreviewInterface startPreviewInterface;
    private UserActionService.ActionCallback operationCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object parameter) {
            // Example: after ACTION_SAVE_RECORD_INFO, a later onCaptureProcessFailed leaves the
            // view hidden until ACTION_START_RECORD or the next visibility update.
            if (action == UserActionService.UserAction.ACTION_SAVE_RECORD_INFO) {
                isCaptureProcessPaused = true;
            } else if (action == UserActionService.UserAction.ACTION_START_RECORD){
                isCaptureProcessPaused = false;
            } else {
                // Any other action leaves the flag unchanged.
                Log.pass();
            }
        }
    };
    /**
     * Attached only to super slow motion in auto trigger mode; it hides the shown switch view
     * before each capture.
     */
    private Mode.CaptureFlow.PreCaptureHandler recordCheckStatusPreCaptureHandle = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
            // The hide is posted to the main thread while the promise is completed at once, so
            // capture does not wait for the hide to run.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mShownSwitchView.hide();
                }
            });
            promise.done();
        }

        @Override
        public int getRank() {
            return 38;
        }
    };
    /**
     * Registered for the "super_slow_motion_trigger" menu key in updateViewVisibility. Switching
     * to auto adds the hiding pre-capture handler to the current mode's capture flow, switching to
     * manual removes it, and any other value or a null current mode changes nothing.
     */
    private MenuConfigurationService.MenuConfigurationListener triggerModeListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onConfigurationChanged(int menuKey, @NonNull String uri, @NonNull String value) {
            Log.info(TAG, "trigger mode change. value = " + value);
            if("trigger_auto".equals(value) && mCurrentMode != null){
                LogHelper.getCaptureFlow(mCurrentMode).addPreCaptureHandler(recordCheckStatusPreCaptureHandle);
            }
            if("trigger_manual".equals(value) && mCurrentMode != null){
                LogHelper.getCaptureFlow(mCurrentMode).removePreCaptureHandler(recordCheckStatusPreCaptureHandle);
            }
        }

        @Override
        public void onStoredConfigurationChanged(int menuKey, @NonNull String uri, @NonNull String value) {
        }
    };
    /**
     * Only the end of a switch acts: it clears the AppUtil flag for a jump from the secure camera
     * activity into a keyguard mode once that switch has finished.
     */
    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String modeFrom, @Nullable String subModeFrom, @NonNull String modeTo,
                @Nullable String subModeTo) {
        }

        @Override
        public void onSwitchModeEnd() {
            if (AppUtil.getIsGoToKeyGuardModesFromSecureCameraActivity()) {
                AppUtil.setIsGoToKeyGuardModesFromSecureCameraActivity(false);
            }
        }
    };

    /**
     * Builds the ModeSwitcherManager model and makes this its more-menu listener, subscribes to
     * the bus so onSwitchModeKeyEvent is delivered, and registers with the gallery receiver under
     * the simple class name, the same key later queried by isNeedShowMoreMenu. Platform services
     * are fetched later, in init.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("UR_UNINIT_READ")
    public MoreSwitchPresenter(@NonNull PluginManagerInterface plugManager,
                               @NonNull Context context, @NonNull Bus bus,
                               @NonNull PlatformService platformService,
                               @NonNull GalleryInOutReceiver receiver) {
        mPluginManager = plugManager;
        mPlatformService = platformService;
        mModeSwitchModel = new ModeSwitcherManager(plugManager, context);
        mModeSwitchModel.setMoreMenuEventListener(this);
        bus.register(this);
        mGalleryInOutReceiver = receiver;
        mGalleryInOutReceiver.registerReferMap(MoreSwitchPresenter.class.getSimpleName());
        mContext = context;
    }

    /**
     * add callback in mode
     */
    private void addCurrentModeCallback(ModePluginWrap modeWrap) {
        Mode mode = modeWrap.getModePlugin().getMode();
        final DynamicModeGroup mDynamicModeGroup = modeWrap.getModeGroup();
        Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
        // Hides mShownSwitchView when a capture is being prepared and shows it again on
        // completion, failure or cancel. Modes listed in SHOW_VIEWS_AFTER_POST_PROCESS_MODES wait
        // for post-processing instead of process completion. updateViewVisibility calls this for
        // video modes, adding a new callback instance on each call.
        CameraCaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
            @Override
            public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult) {
                // Example: for a mode in the post-process list, completion does nothing here and
                // the view returns only in onCapturePostProcessCompleted.
                if (!ConstantValue.SHOW_VIEWS_AFTER_POST_PROCESS_MODES.contains(mode.getModeName()) && !isCaptureProcessPaused) {
                    handler.post(() -> mShownSwitchView.show());
                }
            }

            @Override
            public void onCaptureProcessFailed(CaptureFailure captureFailure) {
                // Failure and cancel show the view whether or not the mode is in the post-process
                // list, unless recording info is being saved.
                if (!isCaptureProcessPaused) {
                    handler.post(() -> mShownSwitchView.show());
                }
            }

            @Override
            public void onCaptureProcessCanceled() {
                if (!isCaptureProcessPaused) {
                    handler.post(() -> mShownSwitchView.show());
                }
            }

            @Override
            public void onCapturePostProcessCompleted() {
                // This path does not check isCaptureProcessPaused.
                if (ConstantValue.SHOW_VIEWS_AFTER_POST_PROCESS_MODES.contains(mode.getModeName())) {
                    handler.post(() -> mShownSwitchView.show());
                }
            }

            @Override
            public void onCapturePostProcessCanceled() {
                // A cancelled post-process is handled the same way as a completed one.
                onCapturePostProcessCompleted();
            }

            @Override
            public void onCaptureProcessPrepare() {
                // The dynamic story group keeps the switch view visible during capture; every
                // other group hides it.
                if (mDynamicModeGroup != null
                        && mDynamicModeGroup.getName().equals("DynamicStoryModeGroup")) {
                    HandlerThreadUtil.runOnMainThread(() -> mShownSwitchView.show());
                } else {
                    handler.post(() -> mShownSwitchView.hide());
                }
            }
        };
        captureFlow.addCaptureProcessCallback(captureProcessCallback);
    }

    /**
     * Returns true while AppUtil reports a call, so the caller abandons the switch. The tip itself
     * is shown on the main thread only when the platform service, context, tips service and camera
     * environment are all available; without them the true result still blocks the switch
     * silently.
     */
    private boolean checkIsCalling() {
        if (AppUtil.isCalling()) {
            HandlerThreadUtil.runOnMainThread(() -> {
                if (mPlatformService != null && mContext != null && mPlatformService.getService(
                        TipsPlatformService.class) != null && ActivityUtil.getCameraEnvironment(mContext) != null) {
                    Log.debug(TAG, "Video recording is not supported during a call.so do not need to switch the mode.");
                    // The tip uses the camera environment's SharedPreferences and the
                    // "tip_show_always" show type.
                    TipConfigurationBuilder innerBuilder =
                            TipConfigurationBuilder.builder().name(TIPS_CONFIGURATION_NAME_PREFIX + MoreSwitchPresenter.class.getSimpleName())
                                    .preferences(ActivityUtil.getCameraEnvironment(mContext).get(SharedPreferences.class))
                                    .tipShowType("tip_show_always");
                    mPlatformService.getService(TipsPlatformService.class).showCallingTip(
                            mContext, innerBuilder.tipToast(), TIP_TIMEOUT_5S);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Selects the switcher path or the indicator path, and does nothing at all, including leaving
     * the paused flag alone, while AppUtil reports a face switch during recording.
     */
    private void handleAccordingToIsCurrentModeInSwitcher(
        boolean isCurrentModeInSwitcher, String modeGroupName, boolean isFromScrollEvent, boolean isFromStartingPreview) {
        if (AppUtil.isRecordSwitchFaceState()) {
            Log.info(TAG, "handleAccordingToIsCurrentModeInSwitcher ignored, switching face in recording");
            return;
        }
        if (isCurrentModeInSwitcher) {
            previousIsClickModeSwitcher(isFromScrollEvent, modeGroupName, isFromStartingPreview);
        } else {
            previousIsClickModeIndicator();
        }
        // The flag is reset only after the view choice, so the indicator path still honours a
        // pause that was set before this call.
        isCaptureProcessPaused = false;
    }

    /**
     * Hides the more menu when one is registered, and is a no-op otherwise.
     */
    private void hideMoreMenuIfNeed(ModePluginWrap modeWrap) {
        ModeSwitchViewInterface mMoreMenu = mModeSwitchViewMap.get(Type.MORE_MENU);
        if (mMoreMenu == null) {
            return;
        }

        mMoreMenu.hide();
    }

    /**
     * Returns early for the pro photo, pro video and white-black groups. For any other group it
     * closes the effect bar's pro menu layout, which is reachable only when the UI service is a
     * UiServiceImpl and the EFFECT_BAR container is an EffectBar.
     */
    private void hideProMenuWhenNotProMode(String modeGroupName) {
        boolean isProMode = "com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(modeGroupName)
                || "com.huawei.camera2.mode.provideo.ProVideoMode".equals(modeGroupName)
                || "com.huawei.camera2.mode.whiteblack.WhiteBlackMode".equals(modeGroupName);
        if (isProMode) {
            return;
        }
        UiServiceInterface uiService = ActivityUtil.getUiService(mContext);
        Container container = null;
        if (uiService instanceof UiServiceImpl) {
            container = ((UiServiceImpl) uiService).getUiLayoutManager().getContainer(Location.EFFECT_BAR);
        }
        if (container instanceof EffectBar) {
            ((EffectBar) container).hideProMenuLayout();
        }
    }

    /**
     * hide ModeExpandView when enter custom mode
     * @return isHideModeExpandView
     */
    private boolean isHideModeExpandViewForCustomMode(ModePluginWrap modeWrap) {
        // group name to look for in the more menu
        String modeName = modeWrap.getModeGroupName();
        // For integrated modes the sub-mode name is matched instead of the full group name.
        if (IntegratedModeUtil.isIntegratedMode(IntegratedModeUtil.getSubModeName(modeWrap.getModeGroupName()))) {
            modeName = IntegratedModeUtil.getSubModeName(modeWrap.getModeGroupName());
        }
        // Starts true and becomes false on any match, so the result means the current mode is not
        // listed in the more menu.
        boolean isHideModeExpandView = true;
        // Get current mode show in more
        for (ModeInfo modeInfo : getShowingModes(ModeMenuType.MORE_MENU_MODE)) {
            if (modeInfo.getModeGroupName() != null && modeInfo.getModeGroupName().equals(modeName)) {
                isHideModeExpandView = false;
            }
        }
        return isHideModeExpandView;
    }

    /**
     * True only with no specific indicator view, no clips time and a sub-mode other than burst;
     * false sends updateViewVisibility down the indicator path.
     */
    private boolean isInModeSwitcher(ModePluginWrap modeWrap) {
        // is modeSwitcher or not
        return specificShowView == null && !mIsClipsTimeShown
                && !"com.huawei.camera2.mode.burst.BurstMode".equals(IntegratedModeUtil.getSubModeName(modeWrap.getModeGroupName()));
    }

    /**
     * True only when the registered more menu is a MoreMenu, is currently shown, and the receiver
     * reports either a gallery in/out for this presenter's key or a switch-camera zoom change.
     */
    private boolean isNeedShowMoreMenu() {
        ModeSwitchViewInterface mModeSwitchView = mModeSwitchViewMap.get(Type.MORE_MENU);
        if (!(mModeSwitchView instanceof MoreMenu)) {
            return false;
        }
        MoreMenu mMoreMenu = (MoreMenu) mModeSwitchView;
        if (mGalleryInOutReceiver == null) {
            return false;
        }
        boolean isMoreMenuShow = mMoreMenu.isShown();
        return (mGalleryInOutReceiver.isGalleryInOut(MoreSwitchPresenter.class.getSimpleName())
                && isMoreMenuShow) || (mGalleryInOutReceiver.isSwitchCameraZoomChanged() && isMoreMenuShow);
    }

    /**
     * Applies only to products passing the ProductTypeUtil check and only when beforeModeName is
     * the "fold_state_change" marker rather than a mode name, with the more menu already shown.
     */
    private boolean isNeedShowMoreMenuOnFoldScreen(String beforeModeName) {
        if (mPlatformService == null || mModeSwitchViewMap == null) {
            return false;
        }
        if (!ProductTypeUtil.isTetonProduct()) {
            return false;
        }
        ModeSwitchViewInterface mModeSwitchView = mModeSwitchViewMap.get(Type.MORE_MENU);
        if (!(mModeSwitchView instanceof MoreMenu)) {
            return false;
        }
        MoreMenu mMoreMenu = (MoreMenu) mModeSwitchView;
        return "fold_state_change".equals(beforeModeName) && mMoreMenu.isShown();
    }

    private boolean isShowMoreMenuOnCurrentModeChange(String beforeModeName) {
        // The flag is read before it may be cleared, so it still suppresses the gallery case for
        // this one call. Example: flag true and no longer in secure camera means the flag is
        // cleared, isNeedShowMoreMenu is ignored here, and only the fold check can return true.
        boolean isInSecurityCameraClickMoreMenuMode = AppUtil.isInSecurityCameraClickMoreMenuMode();
        if (isInSecurityCameraClickMoreMenuMode && !AppUtil.isInSecurityCamera()) {
            AppUtil.setSecurityCameraMoreMenuClick(false);
        }
        boolean isNeedShowMoreMenu = isNeedShowMoreMenu() && !isInSecurityCameraClickMoreMenuMode;
        boolean isNeedShowMoreMenuOnFold = isNeedShowMoreMenuOnFoldScreen(beforeModeName);
        return isNeedShowMoreMenu || isNeedShowMoreMenuOnFold;
    }

    /**
     * Indicator path: the indicator becomes the shown view, the switcher is hidden, and the
     * indicator is shown unless recording info is being saved. Missing views are logged, not
     * thrown.
     */
    private void previousIsClickModeIndicator() {
        mShownSwitchView = mModeSwitchViewMap.get(Type.MODE_INDICATOR);
        ModeSwitchViewInterface mModeSwitchView = mModeSwitchViewMap.get(Type.MODE_SWITCHER);
        if (mModeSwitchView != null) {
            mModeSwitchView.hide();
        } else {
            Log.error(TAG, "updateViewVisibility MODE_SWITCHER is null");
        }
        if (mShownSwitchView != null) {
            if (!isCaptureProcessPaused) {
                mShownSwitchView.show();
            }
        } else {
            Log.error(TAG, "updateViewVisibility MODE_INDICATOR is null");
        }
    }

    /**
     * Switcher path: the switcher becomes the shown view and is shown without checking the paused
     * flag, then a key-driven switch taps the new mode's item.
     */
    private void previousIsClickModeSwitcher(boolean isFromScrollEvent, String modeGroupName, boolean isFromStartingPreview) {
        mShownSwitchView = mModeSwitchViewMap.get(Type.MODE_SWITCHER);
        ModeSwitchViewInterface mModeSwitchView = mModeSwitchViewMap.get(Type.MODE_INDICATOR);
        if (mModeSwitchView != null) {
            mModeSwitchView.hide();
        } else {
            Log.error(TAG, "updateViewVisibility MODE_INDICATOR is null");
        }
        if (mShownSwitchView != null) {
            mShownSwitchView.show();
        } else {
            Log.error(TAG, "updateViewVisibility MODE_SWITCHER is null");
        }

        if (mShownSwitchView != null && mShownSwitchView.getType() == Type.MODE_SWITCHER
                && mShownSwitchView instanceof ModeSwitcher) {
            ModeSwitcher fullScreenModeSwitcher = (ModeSwitcher)mShownSwitchView;
            // a mode switch started by a key event taps the new mode's item in the switcher once
            if (isFromScrollEvent && isSwitchingModeByKeyEvent && isFromStartingPreview) {
                // The mode is looked up by group name, and its sub-mode name is what the switcher
                // item is matched on.
                ModePluginWrap modePluginWrap = mPluginManager.getModePlugin(modeGroupName);
                if (modePluginWrap != null) {
                    String modeName = IntegratedModeUtil.getSubModeName(modePluginWrap.getModeGroupName());
                    fullScreenModeSwitcher.handleSingleTapUp(modeName, false);
                }
                // Cleared so later scroll-driven updates don't tap again.
                isSwitchingModeByKeyEvent = false;
            }
        }
        PerformanceDog.onUiShownModeSwitcher();
    }

    /**
     * Also makes the switcher the shown view before updateViewVisibility runs. The expand view is
     * shown when the current mode appears in the more menu or is the underwater mode, and is
     * hidden otherwise. Null input does nothing.
     */
    private void showMoreModeCollapseView(ModePluginWrap modeWrap) {
        if (modeWrap == null) {
            return;
        }
        String currentGroupName = IntegratedModeUtil.getSubModeName(modeWrap.getModeGroupName());
        LogHelper.logInfo("showMoreModeCollapseView ", currentGroupName, TAG);
        mShownSwitchView = mModeSwitchViewMap.get(Type.MODE_SWITCHER);
        // is modeSwitcher or not
        boolean isModeSwitcher = mShownSwitchView != null
            && mShownSwitchView.getType() == Type.MODE_SWITCHER
            && mShownSwitchView instanceof ModeSwitcher;

        //show modeSwitch expand view
        ModeInfo currentModeInfo = null;
        boolean isHideModeExpandView = isHideModeExpandViewForCustomMode(modeWrap);
        List<ModeInfo> showingMode = mModeSwitchModel.getShowingModes(ModeMenuType.MODE_MENU_INFO);
        // the under water mode always shows the expand view
        if ("com.huawei.camera2.mode.underwater.UnderWaterMode".equals(currentGroupName)) {
            isHideModeExpandView = false;
        }
        // Get current mode show in more
        for (ModeInfo modeInfo : showingMode) {
            // The last match wins; with no match, null is passed to showModeExpandView.
            if (modeInfo.getModeGroupName() != null && modeInfo.getModeGroupName().equals(currentGroupName)) {
                currentModeInfo = modeInfo;
            }
        }
        if (isModeSwitcher) {
            ModeSwitcher fullScreenModeSwitcher = (ModeSwitcher) mShownSwitchView;
            if (isHideModeExpandView) {
                fullScreenModeSwitcher.hideModeExpandView();
            } else {
                Log.info(TAG, "Expand view show ");
                // The pro menu is closed before the expand view opens, unless the current group is
                // a pro group.
                hideProMenuWhenNotProMode(currentGroupName);
                fullScreenModeSwitcher.showModeExpandView(currentModeInfo);
            }
        }
    }

    /**
     * Chooses the visible view, then either hides the more menu (isFromScrollEvent true) or
     * notifies a visible more menu that it stays shown, the gallery path. Video modes then get
     * capture callbacks, and the super slow motion pre-capture handler is wired or removed.
     */
    private void updateViewVisibility(ModePluginWrap modeWrap, boolean isFromScrollEvent, boolean isFromStartingPreview) {
        boolean isCurrentModeInSwitcher = isInModeSwitcher(modeWrap);
        // is modeSwitcher or not
        handleAccordingToIsCurrentModeInSwitcher(isCurrentModeInSwitcher, modeWrap.getModeConfiguration().getName(), isFromScrollEvent,
            isFromStartingPreview);
        if (isFromScrollEvent) {
            // hideMoreMenuIfNeed
            hideMoreMenuIfNeed(modeWrap);
        } else {
            //notifyMoreMenuHasShown
            ModeSwitchViewInterface mModeSwitchView = mModeSwitchViewMap.get(Type.MORE_MENU);
            if (mModeSwitchView instanceof MoreMenu) {
                MoreMenu mMoreMenu = (MoreMenu) mModeSwitchView;
                if (mMoreMenu.isShown()) {
                    mMoreMenu.notifyMoreMenuHasShown();
                }
            }
        }

        if (modeWrap.isVideoMode()) {
            addCurrentModeCallback(modeWrap);
        }

        // add listener for super slow motion
        if (LogHelper.isModeMatching(modeWrap, "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode")) {
            // Needs mMenuConfigurationService from init. A listener is added each time super slow
            // motion becomes current, so later trigger changes add or remove the handler.
            mMenuConfigurationService.addMenuConfigurationListener(triggerModeListener,
                    new String[]{"super_slow_motion_trigger"});
            Mode.CaptureFlow captureFlow = LogHelper.getCaptureFlow(modeWrap);
            if (!(captureFlow instanceof VideoFlow)) {
                // A flow that is not a VideoFlow leaves the handler untouched after the listener
                // is added.
                return;
            }
            if (((VideoFlow) captureFlow).isAutoTriggerMode()) {
                LogHelper.getCaptureFlow(modeWrap).addPreCaptureHandler(recordCheckStatusPreCaptureHandle);
            }
        } else {
            // For other modes the handler is removed from this mode's capture flow in case it was
            // added there before.
            LogHelper.getCaptureFlow(modeWrap).removePreCaptureHandler(recordCheckStatusPreCaptureHandle);
        }
    }

    /**
     *  write whether the simple mode switcher is shown.
     */
    private void writeModeSwitcherStatus() {
        // Saves "simple" or "normal" in the persist_never_restore group so saveModeOrder can
        // detect a change of switcher style.
        PreferencesUtil.writeString("persist_never_restore",
                "mode_switcher_status_when_saving_mode_order",
                ActivityUtil.isSimpleModeSwitcherShown() ?
                        "simple" : "normal");
    }
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // interface methods in ModeSwitchPresenterInterface
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void addModeSwitchView(ModeSwitchViewInterface view) {
        // Views with a null type are ignored.
        if (view != null && view.getType() != null) {
            Type type = view.getType();
            mModeSwitchViewMap.put(type, view);
            Log.debug("TAG", "ModeSwitchViewMap add" + type.name());
        }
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
     * init method override
     */
    @Override
    public void init() {
        // Registers for availability changes and fetches the menu and user action services. It may
        // run the first onModesChanged, adds the mode switch callback when that service exists,
        // and takes the start preview manager that onSwitchModeKeyEvent needs.
        mPluginManager.addAvailableModesChangedListener(this);
        mMenuConfigurationService = mPlatformService.getService(MenuConfigurationService.class);
        mPlatformService.getService(UserActionService.class).addActionCallback(operationCallback);
        // If main modes are already loaded, views are refreshed now; otherwise the first refresh
        // waits for the availability callback or the first onCurrentModeChanged.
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

    public boolean isModeInSwitcher(ModePluginWrap modePluginWrap) {
        // A null wrap or configuration yields false.
        if (modePluginWrap == null || modePluginWrap.getConfiguration() == null) {
            return false;
        }
        // The static group name is preferred, with the configuration name as a fallback; the first
        // match in the switcher list returns true.
        String modeName = modePluginWrap.getModeConfiguration().getStaticModeGroupName();
        if (modeName == null) {
            modeName = modePluginWrap.getModeConfiguration().getName();
        }
        // Get current mode show in modeSwitcher
        for (ModeInfo modeInfo : mModeSwitchModel.getShowingModes(ModeMenuType.MODE_SWITCHER_MODE)) {
            if (modeInfo.getModeGroupName() != null && modeInfo.getModeGroupName().equals(modeName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCurrentModeChanged(@NonNull final ModePluginWrap modeWrap, String beforeModeName) {
        // Ignored until main modes are loaded and the model's showing modes are initialised.
        if (!mPluginManager.isMainShowModeLoaded()) {
            return;
        }
        if (mModeSwitchModel instanceof ModeSwitcherManager && !((ModeSwitcherManager)mModeSwitchModel).isShowingModeInit()) {
            Log.debug(TAG, "showing mode not init");
            return;
        }
        // if from "GalleryInOut" do not need switch mode
        if(isShowMoreMenuOnCurrentModeChange(beforeModeName)){
            Log.debug(TAG, "GalleryInOut do not change mode");
            // Only visibility is refreshed, with isFromScrollEvent false so an open more menu
            // stays and is notified; the model's current mode is not changed.
            handler.post(() -> updateViewVisibility(modeWrap, false, true));
            return;
        }
        // On the main thread: the expand view is set, the first modes refresh runs if pending, and
        // the model is updated between reading the old and new group names. Views are then told,
        // visibility runs, and mCurrentMode is set last, so it still holds the previous mode
        // during updateViewVisibility.
        handler.post(() -> {
            showMoreModeCollapseView(modeWrap);
            Log beginLog = Log.begin(TAG, "ModeSwitcherPresenter onCurrentModeChanged");
            if (!mIsHasNotifyModesChanged) {
                Log.debug(TAG, "notify onModesChanged in onCurrentModeChanged");
                onModesChanged();
                mIsHasNotifyModesChanged = true;
            }
            String oldGroup = this.mModeSwitchModel.getCurrentModeGroupName();
            this.mModeSwitchModel.onCurrentModeChanged(modeWrap);
            String newGroup = this.mModeSwitchModel.getCurrentModeGroupName();
            // Every registered view, of any type, gets the old and new group names.
            for (ModeSwitchViewInterface view : mModeSwitchViewMap.values()) {
                view.updateUiForModeChanged(oldGroup, newGroup);
            }
            Log updateViewLog = Log.begin(TAG, "ModeSwitcherPresenter updateViewVisibility");
            updateViewVisibility(modeWrap, true, true);
            updateViewLog.end();
            mCurrentMode = modeWrap;
            beginLog.end();
        });
    }

    @Override
    public void onEditActive() {
        ModeSwitchViewInterface modeEditPage = mModeSwitchViewMap.get(Type.MODE_EDIT_PAGE);
        if (modeEditPage == null) {
            Log.error(TAG, "onEditActive MODE_EDIT_PAGE is null");
            return;
        }

        // The edit page is shown on the main thread; a missing page only logs an error.
        HandlerThreadUtil.runOnMainThread(() -> modeEditPage.show());
    }

    @Override
    public void onModesChanged() {
        // The model is re-initialised, then each view refreshes. The switcher rebuilds only when
        // its list differs from the snapshot, and the snapshot moves only if the view reports
        // success, so a failed rebuild is retried on the next call.
        synchronized (modesChangeLock) {
            Log.debug(TAG, "onModesChanged");
            mModeSwitchModel.init();
            for (ModeSwitchViewInterface modeSwitchViewInterface : mModeSwitchViewMap.values()) {
                if (modeSwitchViewInterface.getType() == Type.MODE_SWITCHER) {
                    List<ModeInfo> showingMode = getShowingModes(ModeMenuType.MODE_SWITCHER_MODE);
                    if (!mShowingModes.equals(showingMode)) {
                        Log.debug(TAG, "onModesChanged updateUI");
                        // Example: model list [A,B,C] against snapshot [A,B] triggers a rebuild;
                        // if it returns false the snapshot stays [A,B].
                        if (modeSwitchViewInterface.updateUiForAvailableModesChanged()) {
                            mShowingModes.clear();
                            mShowingModes.addAll(showingMode);
                        }
                    } else {
                        Log.debug(TAG, "onModesChanged ignored, modes not changed");
                    }
                } else {
                    modeSwitchViewInterface.updateUiForAvailableModesChanged();
                }
            }
        }
    }

    /**
     * active the more view
     * @param isActive yes or no
     */
    @Override
    public void onMoreActive(final boolean isActive) {
        // Runs on the main thread; a missing more menu is logged and nothing else happens.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogHelper.logDebugFlag(LogHelper.newBuilder("onMoreActive: "), isActive, TAG);
                ModeSwitchViewInterface mModeSwitchView = mModeSwitchViewMap.get(Type.MORE_MENU);
                if (mModeSwitchView != null) {
                    if (isActive) {
                        mModeSwitchView.show();
                    } else {
                        mModeSwitchView.hide();
                    }
                } else {
                    Log.error(TAG, "moreMenu is null");
                }
            }
        });
    }

    /**
     * Switches the mode on a shutter key event.
     *
     * @param event the shutter key event
     */
    @Subscribe(sticky = true)
    public void onSwitchModeKeyEvent(@NonNull CameraKeyEvent.ShutterEvent event) {
        if (event.getState() != 5) {
            return;
        }
        // The photo group is the default target; the other key branches below may replace it.
        String switchModeName = "com.huawei.camera2.mode.photo.PhotoMode";
        String currentModeName = "com.huawei.camera2.mode.photo.PhotoMode";
        // When there is no current mode or configuration, currentModeName stays the photo group,
        // otherwise it becomes null.
        if (mCurrentMode != null && mCurrentMode.getConfiguration() != null) {
            currentModeName = null;
        }
        if (event.getKeyCode() == 717) {
            // isModeInSwitcher returns false for a null mode, so isVideoMode is only reached with
            // a current mode.
            if (isModeInSwitcher(mCurrentMode) && !mCurrentMode.isVideoMode()) {
                switchModeName = "com.huawei.camera2.mode.video.VideoMode";
            }
        } else if (event.getKeyCode() == 724) {
            if (checkIsCalling()) {
                return;
            }
            // From the underwater mode the switch goes to underwater recording; from any other
            // mode it goes to the underwater mode, each with its own report.
            if (mCurrentMode != null && Objects.equals("com.huawei.camera2.mode.underwater.UnderWaterMode",
                    mCurrentMode.getModeConfiguration().getName())) {
                switchModeName = "com.huawei.camera2.mode.underwater.UnderWaterRecordingMode";
                ReporterWrap.reportUnderWaterRecording(
                    "enter", "waterproof");
            } else {
                switchModeName = "com.huawei.camera2.mode.underwater.UnderWaterMode";
                ReporterWrap.reportUnderWaterStart(
                    "modeswitch", 1, "waterproof");
            }
        } else {
            Log.debug(TAG, "Input keycode does not support switch mode.");
            switchModeName = currentModeName;
        }
        // Set before the switch request so the resulting mode change taps the switcher item once.
        isSwitchingModeByKeyEvent = true;
        startPreviewInterface.setCurrentModeGroup(switchModeName, this, mContext, null, false);
    }

    @Override
    public void removeModes(List<ModeInfo> modesToRemove) {
        // The model drops the modes, then views refresh.
        this.mModeSwitchModel.removeModes(modesToRemove);
        onModesChanged();
    }

    @Override
    public void saveModeOrder(@NonNull List<ModeInfo> modesArray) {
        // On the first save the switcher style is only recorded. On later saves, if the current
        // style differs from the recorded one, the persisted ranks of the current switcher modes
        // are dropped and the style is rewritten. Example: recorded "simple" while now normal
        // means a mismatch, so the ranks are removed.
        this.mModeSwitchModel.saveModeOrder(modesArray);
        // save the state of mode switcher in SettingsDefine.PERSIST_NEVER_RESTORE group.
        // user select order and change switch model into simple, and return to normal
        // and change order modes. In this case, reset modes to default order.
        String modeSwitcherStatus = PreferencesUtil.readString("persist_never_restore",
                "mode_switcher_status_when_saving_mode_order", null);
        if (modeSwitcherStatus == null) {
            writeModeSwitcherStatus();
        } else {
            if ("simple".equals(modeSwitcherStatus) != ActivityUtil.isSimpleModeSwitcherShown()) {
                for (ModeInfo modeInfo : getShowingModes(ModeMenuType.MODE_SWITCHER_MODE)) {
                    PreferencesUtil.removePersistRank(modeInfo.getModeGroupName());
                }
                writeModeSwitcherStatus();
            }
        }
        onModesChanged();
    }

    @Override
    public void saveSwitcherModeOrder(@NonNull List<ModeInfo> modesArray, @NonNull List<ModeInfo> array) {
        // Both lists go to the model before the refresh.
        this.mModeSwitchModel.saveModeOrder(modesArray, array);
        onModesChanged();
    }

    /**
     * perform the method in MoreSwitchModel interface by presenter
     *
     * @param modeGroupName current mode name
     * @return result code
     */
    @Override
    public int setCurrentMode(String modeGroupName) {
        // A null name returns 2 after logging.
        if (modeGroupName == null) {
            Log.error(TAG, "modeGroupName is null");
            return 2;
        }
        // Entering the download group notifies the receiver before any other check.
        if ("com.huawei.camera2.mode.more.DownloadMode".equals(modeGroupName) && mGalleryInOutReceiver != null) {
            mGalleryInOutReceiver.onEnterDownload();
        }
        int defaultCameraMode = 2;
        // A context that is not a CameraActivity returns 2 without touching the model.
        if (!(mContext instanceof CameraActivity)) {
            return defaultCameraMode;
        }
        CameraActivity activity = (CameraActivity) mContext;
        // Outside the secure camera, the model decides the result.
        if (!activity.isSecureCamera()) {
            return mModeSwitchModel.setCurrentMode(modeGroupName);
        }
        // Rebuilt only when its size differs from the model's more-menu list.
        if (moreMenuModes != null && moreMenuModes.size() != getShowingModes(ModeMenuType.MORE_MENU_MODE).size()) {
            moreMenuModes.clear();
            List<ModeInfo> modes = getShowingModes(ModeMenuType.MORE_MENU_MODE);
            for (ModeInfo modeInfo : modes) {
                if (modeInfo.getModeGroupName() != null) {
                    moreMenuModes.add(modeInfo.getModeGroupName());
                }
            }
        }
        // In secure camera, picking a more-menu mode other than MoreMode sets the flag that
        // isShowMoreMenuOnCurrentModeChange later reads.
        if (!"com.huawei.camera2.mode.more.MoreMode".equals(modeGroupName) && moreMenuModes != null && moreMenuModes.size() > 0
                && moreMenuModes.contains(modeGroupName)) {
            AppUtil.setSecurityCameraMoreMenuClick(true);
        }
        // Integrated modes open the keyguard if needed, persist the mode state, finish the secure
        // activity and return 1. Keyguard modes are opened from the secure activity and also
        // return 1, and any other group uses the model's result.
        if (IntegratedModeUtil.isIntegratedMode(modeGroupName)) {
            AppUtil.openSecurityKeyGuardIfNeed(activity);
            PreferencesUtil.writePersistMode(ActivityUtil.getCameraEntryType(activity),
                    PreferencesUtil.getIntegratedModeGroupState(modeGroupName, 48), false);
            SecurityUtil.safeFinishActivity(activity);
            defaultCameraMode = 1;
        } else if (IntegratedModeUtil.getKeyGuardModes().contains(modeGroupName)) {
            IntegratedModeUtil.gotoModeFromSecureCameraActivity(activity, modeGroupName);
            defaultCameraMode = 1;
        } else {
            defaultCameraMode = mModeSwitchModel.setCurrentMode(modeGroupName);
        }
        return defaultCameraMode;
    }

    /**
     * Stores the view and clips state, makes the indicator the shown view and hands it the view.
     * It then re-runs visibility for the current mode with isFromStartingPreview false, so no
     * key-driven tap occurs; a non-null view or clips time forces the indicator path.
     */
    public void setSpecificViewIndicator(View indicator, boolean isClipsTime) {
        specificShowView = indicator;
        mIsClipsTimeShown = isClipsTime;
        mShownSwitchView = mModeSwitchViewMap.get(Type.MODE_INDICATOR);
        if (mShownSwitchView instanceof ModeIndicator) {
            ((ModeIndicator) mShownSwitchView).setSpecificView(indicator);
        }
        if (mCurrentMode != null) {
            updateViewVisibility(mCurrentMode, true, false);
        }
    }

    @Override
    public void switchToDefaultMode() {
        // Delegates the switch to the model.
        this.mModeSwitchModel.switchToDefaultMode();
    }
}
