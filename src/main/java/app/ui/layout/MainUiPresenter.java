/*
 * Keeps the camera's main-screen containers and feature entries in step with user actions,
 * full-screen page switches, capture progress, mode and camera switches, and the activity
 * lifecycle. The constructor subscribes the presenter to the bus and adds its user-action,
 * mode-switch and camera-switch callbacks. After that, bindMode attaches capture callbacks to each
 * mode's capture flow, and bindPageSwitcher attaches the page listener. Those callbacks share a
 * few fields (moreMenuShown, cameraSwitching, pendingAnimation, lastUiType, featureContainers).
 * They mostly act through setConflictParam on the feature service or through container alpha and
 * visibility on the layout manager. The static helpers take the presenter as an argument and work
 * on the static feature lists, and much of the view work is posted to the main-thread handler.
 */
package app.ui.layout;

import app.callback.ViewActionRunnable;
import app.callback.ViewCleanupRunnable;
import app.camera.halffold.ActionRunnable;
import app.camera.recording.VideoRecordZoomController;
import app.mode3.ModePluginWrap;
import app.shortcut.ViewAnimUtil;
import app.ui.container.CameraContainer;
import app.ui.container.FooterBarContainer;
import app.ui.container.RoundModesContainer;
import app.ui.container.SettingMenuContainer;
import app.ui.container.SwitchRunnable;
import app.ui.container.TabContainer;
import app.ui.container.TipScreenArea;
import app.ui.container.TreasureBoxArea;
import app.ui.container.ZoomBarArea;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.StepById;
import com.huawei.camera.R;
import com.huawei.camera.controller.BackgroundTask;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.CameraSwitchService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.ui.element.DispatchingAnimatorUpdateListener;
import com.huawei.camera2.ui.page.PageSwitchListener;
import com.huawei.camera2.ui.page.PageSwitcher;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiLayoutManager;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarLayout;
import com.huawei.camera2.uiservice.container.settingmenu.SettingMenuPage;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.uiservice.widget.ex.TouchInterceptorInterface;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.TreasureBoxUtil;
import com.huawei.secure.android.common.intent.SafeIntent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;

public final class MainUiPresenter implements OnUiTypeChangedCallback, PluginManagerInterface.CurrentModeChangedListener {
    public static final int NO_VALUE = 0;
    /**
     * Feature ids that restoreHidedFeatures leaves hidden when the UI type is ALT_FOLD; both also
     * sit in hiddenFeatures, so on that UI type they stay hidden after a capture ends.
     */
    private static final ArrayList altFoldExcludedFeatures;
    // Features hidden while a capture is being prepared and restored afterwards.
    private static final ArrayList hiddenFeatures;

    /**
     * Start and end alpha of a more-menu fade that was postponed because a camera switch was in
     * progress; finishPendingAnimation starts it later.
     */
    private static final class AnimationRange {

        float start;
        float end;

        AnimationRange(float start, float end) {
            this.start = start;
            this.end = end;
        }


    }

    /**
     * Holds only MONO_VIDEO_MODES_ENTRY; hidden by hideJalteRoFeatures and cleared again at the
     * end of restoreHidedFeatures. It is a fixed-size Arrays.asList, so unlike hiddenFeatures it
     * cannot grow.
     */
    private static final List<FeatureId> jalteRoFeatures;
    /**
     * Bound to the main looper, so everything posted through it runs on the UI thread whichever
     * thread the capture or platform callback came from.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Reacts to two user actions carrying a Boolean value: showing or hiding the more menu, and
     * showing the setting button; any other action only reaches Log.pass.
     */
    private UserActionService.ActionCallback userActionCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object value) {
            if (action == UserActionService.UserAction.ACTION_MORE_MENU_SHOW && (value instanceof Boolean)) {
                boolean show = false;
                // A show request while the menu is already shown is ignored; every hide request,
                // and a show request while hidden, goes through. For example moreMenuShown true
                // with value true gives show false, while moreMenuShown true with value false
                // gives show true.
                if (!MainUiPresenter.this.moreMenuShown || !((Boolean) value).booleanValue()) {
                    show = true;
                }
                if (show) {
                    // The new state is stored first because every step below reads moreMenuShown
                    // to pick its direction.
                    MainUiPresenter.this.moreMenuShown = ((Boolean) value).booleanValue();
                    Container treasureContainer = MainUiPresenter.this.layoutManager.getContainer(Location.TREASURE_BOX_AREA);
                    if (treasureContainer instanceof TreasureBoxArea) {
                        ((TreasureBoxArea) treasureContainer).setLandscapeLayoutState(MainUiPresenter.this.moreMenuShown);
                    }
                    // Opening the menu also closes the treasure box; closing the menu does not
                    // reopen it.
                    if (MainUiPresenter.this.moreMenuShown) {
                        TreasureBoxUtil.hideTreasureBox(MainUiPresenter.this.context);
                    }
                    MainUiPresenter.setMoreMenuContainersVisible(MainUiPresenter.this, MainUiPresenter.this.moreMenuShown);
                    // The switch-camera button jumps straight to its final alpha without
                    // animation: 0 while the menu opens, 1 when it closes.
                    boolean ToCancelMoreMenu = !MainUiPresenter.this.moreMenuShown;
                    float startAlpha = ToCancelMoreMenu ? 1.0f : 0.0f;
                    if (MainUiPresenter.this.context instanceof Activity) {
                        View switchCameraButton = ((Activity) MainUiPresenter.this.context).findViewById(R.id.switch_camera_btn);
                        if (switchCameraButton != null) {
                            switchCameraButton.setAlpha(startAlpha);
                        }
                    }
                    Container tipAreaContainer = MainUiPresenter.this.layoutManager.getContainer(Location.TIP_AREA);
                    if (tipAreaContainer instanceof TipScreenArea) {
                        ((TipScreenArea) tipAreaContainer).onMoreMenuShown(MainUiPresenter.this.moreMenuShown);
                    }
                    // Tab bar fade range: opening the menu runs 1.0 to 0.0, closing runs 0.0 to
                    // 1.0.
                    float startAlpha2 = 0.0f;
                    float endAlpha = MainUiPresenter.this.moreMenuShown ? 0.0f : 1.0f;
                    if (MainUiPresenter.this.moreMenuShown) {
                        startAlpha2 = 1.0f;
                    }
                    // While the menu is open, tab switching is held pending and tab-bar touch is
                    // disabled, so the faded-out tab bar takes no input.
                    Container tabContainer = MainUiPresenter.this.layoutManager.getContainer(Location.TAB_BAR);
                    if (tabContainer instanceof TabContainer) {
                        ((TabContainer) tabContainer).setPendingSwitch(MainUiPresenter.this.moreMenuShown);
                    }
                    View tabView = tabContainer.getView();
                    if (tabView instanceof TouchInterceptorInterface) {
                        ((TouchInterceptorInterface) tabView).setTouchEnabled(!MainUiPresenter.this.moreMenuShown);
                    }
                    // If the menu closes during a camera switch, the 200 ms fade-in is stored
                    // instead of started; in every other case any stored range is dropped and the
                    // fade starts now through MoreMenuAnimationListener.
                    if (MainUiPresenter.this.cameraSwitching && !MainUiPresenter.this.moreMenuShown) {
                        MainUiPresenter.this.pendingAnimation = new AnimationRange(startAlpha2, endAlpha);
                    } else {
                        MainUiPresenter.this.pendingAnimation = null;
                        UiUtil.startValueAnimator(startAlpha2, endAlpha, 200, new MoreMenuAnimationListener(MainUiPresenter.this));
                    }
                }
            } else if (action != UserActionService.UserAction.ACTION_SHOW_SETTING_BUTTON || !(value instanceof Boolean)) {
                Log.pass();
            } else if (((Boolean) value).booleanValue() && MainUiPresenter.this.featureContainers != null) {
                RendererItemInfo itemInfo = MainUiPresenter.this.featureContainers.get(FeatureId.SETTING_ENTRY);
                if (itemInfo != null) {
                    itemInfo.getPrimaryView().setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * True while the more menu is open; only userActionCallback changes it.
     */
    private boolean moreMenuShown = false;
    /**
     * True between onCameraSwitchBegin and onCameraSwitchEnd; read to decide whether the closing
     * more-menu fade must wait.
     */
    private boolean cameraSwitching = false;
    Context context;
    /**
     * Null until setFeatureContainers is called; every reader checks for null before the lookup.
     */
    private Map<FeatureId, RendererItemInfo> featureContainers;
    private final UiServiceImpl featureManager;
    /**
     * UI type saved when a recorder capture is prepared; updateTabUiType compares the current type
     * with it.
     */
    private UiType lastUiType;
    final UiLayoutManager layoutManager;
    private final VideoRecordZoomController modeHelper;
    /**
     * Non-null only while a camera switch has postponed the closing fade.
     */
    private AnimationRange pendingAnimation = null;
    /**
     * Hides main-UI areas while a full-screen page is on top and shows them again when it leaves.
     * It keeps the page's hide list so that onPageSwitchOff restores exactly those areas.
     */
    private PageSwitchListener pageSwitchListener = new PageSwitchListener() {
        // Set on each onPageSwitchOn and reused by onPageSwitchOff. When it is null, because the
        // page gave no list or no page has switched on yet, only a ToolbarAlphaUpdater is run.
        private List<FullScreenView.MainUiAears> hideAreas;
        // Parallel lists: the area at each index of mainUiAears is handled through the Location at
        // the same index of locations, e.g. CURVE_BAR at index 2 maps to CURVE_AREA.
        private List<FullScreenView.MainUiAears> mainUiAears = Arrays.asList(new FullScreenView.MainUiAears[]{FullScreenView.MainUiAears.TAB_BAR, FullScreenView.MainUiAears.EFFECT_BAR, FullScreenView.MainUiAears.CURVE_BAR, FullScreenView.MainUiAears.INDICATOR_BAR, FullScreenView.MainUiAears.PREVIEW_AEARS, FullScreenView.MainUiAears.FOOTER_BAR, FullScreenView.MainUiAears.TREASURE_BOX_AREA, FullScreenView.MainUiAears.LANDSCAPE_BOX_AREA});
        private List<Location> locations = Arrays.asList(new Location[]{Location.TAB_BAR, Location.EFFECT_BAR, Location.CURVE_AREA, Location.INDICATOR_BAR, Location.PREVIEW_AREA, Location.FOOTER_BAR, Location.TREASURE_BOX_AREA, Location.LANDSCAPE_BOX_AREA});

        @Override
        public void onPageSwitchOn(@NonNull FullScreenView onPage) {
            // Switching to any page other than the setting menu first hides the setting menu at
            // once.
            if (!(onPage instanceof SettingMenuPage)) {
                View settingMenuView = MainUiPresenter.this.layoutManager.getContainer(Location.SETTING_MENU).getView();
                if (settingMenuView instanceof SettingMenuPage) {
                    ((SettingMenuPage) settingMenuView).hideImmediately();
                }
            }
            if (onPage == null) {
                Log.warn("e", "onPage is null");
                return;
            }
            this.hideAreas = onPage.needHideAreas();
            applyHideAreas(this.hideAreas, false);
        }

        @Override
        public void onPageSwitchOff() {
            applyHideAreas(this.hideAreas, true);
        }

        // Picks one branch in this order: null list, MAIN_UI_AEARS,
        // MAIN_UI_AEARS_EXCEPT_SHUTTER_BUTTON, then per-area entries when NONE is absent, and
        // otherwise nothing. isShow true targets alpha 1.0 and false targets 0.0.
        private void applyHideAreas(List<FullScreenView.MainUiAears> hideAreas, boolean isShow) {
            if (hideAreas == null) {
                float alpha = isShow ? 1.0f : 0.0f;
                if (MainUiPresenter.this.context instanceof Activity) {
                    HandlerThreadUtil.runOnMainThread(new ToolbarAlphaUpdater(MainUiPresenter.this, alpha));
                    return;
                }
                return;
            }
            // Whole main UI: the toolbar, a fixed set of containers and the tip area all change,
            // and the preview area joins only when PREVIEW_AEARS is listed as well. The list is a
            // mutable copy so that add works.
            if (hideAreas.contains(FullScreenView.MainUiAears.MAIN_UI_AEARS)) {
                float alpha2 = isShow ? 1.0f : 0.0f;
                if (MainUiPresenter.this.context instanceof Activity) {
                    HandlerThreadUtil.runOnMainThread(new ToolbarAlphaUpdater(MainUiPresenter.this, alpha2));
                }
                List<Location> list = new ArrayList<>(Arrays.asList(new Location[]{Location.TAB_BAR, Location.EFFECT_BAR, Location.CURVE_AREA, Location.INDICATOR_BAR, Location.INTELLIGENCE_AREA, Location.FULL_PAGE_AREA, Location.FOOTER_BAR, Location.TREASURE_BOX_AREA, Location.LANDSCAPE_BOX_AREA}));
                if (hideAreas.contains(FullScreenView.MainUiAears.PREVIEW_AEARS)) {
                    list.add(Location.PREVIEW_AREA);
                }
                setAlphaForLocations(list, isShow);
                Container tipAreaContainer = MainUiPresenter.this.layoutManager.getContainer(Location.TIP_AREA);
                if (tipAreaContainer instanceof TipScreenArea) {
                    ((TipScreenArea) tipAreaContainer).updateAlphaByTransition(isShow ? 1.0f : 0.0f);
                }
            } else if (hideAreas.contains(FullScreenView.MainUiAears.MAIN_UI_AEARS_EXCEPT_SHUTTER_BUTTON)) {
                setAlphaForLocations(Arrays.asList(new Location[]{Location.TAB_BAR, Location.EFFECT_BAR, Location.CURVE_AREA, Location.INDICATOR_BAR, Location.INTELLIGENCE_AREA, Location.FULL_PAGE_AREA, Location.TREASURE_BOX_AREA, Location.LANDSCAPE_BOX_AREA}), isShow);
                Container tipAreaContainer2 = MainUiPresenter.this.layoutManager.getContainer(Location.TIP_AREA);
                float targetAlpha = isShow ? 1.0f : 0.0f;
                if (tipAreaContainer2 instanceof TipScreenArea) {
                    ((TipScreenArea) tipAreaContainer2).updateAlphaByTransition(targetAlpha);
                }
                Container footerBarContainer = MainUiPresenter.this.layoutManager.getContainer(Location.FOOTER_BAR);
                if (footerBarContainer instanceof FooterBarContainer) {
                    ((FooterBarContainer) footerBarContainer).setButtonsAlpha(targetAlpha);
                }
            } else if (!hideAreas.contains(FullScreenView.MainUiAears.NONE)) {
                if (this.mainUiAears.size() == this.locations.size()) {
                    for (int index = 0; index < this.mainUiAears.size(); index++) {
                        if (hideAreas.contains(this.mainUiAears.get(index))) {
                            setAlphaForLocations(Collections.singletonList(this.locations.get(index)), isShow);
                        }
                    }
                }
            } else {
                Log.debug("e", "No need to hide or show main ui.");
            }
        }

        // Each container goes through the layout manager with this class's simple name as the
        // caller tag.
        private void setAlphaForLocations(List<Location> locations, boolean isShow) {
            if (isShow) {
                for (Location location : locations) {
                    MainUiPresenter.this.layoutManager.setContainerAlphaOrVisibility(1.0f, location, MainUiPresenter.class.getSimpleName());
                }
            } else {
                for (Location location2 : locations) {
                    MainUiPresenter.this.layoutManager.setContainerAlphaOrVisibility(0.0f, location2, MainUiPresenter.class.getSimpleName());
                }
            }
        }
    };
    /**
     * Added for every bound mode; on capture prepare it posts an EffectBarRunner, but only when
     * the effect bar is a CameraContainer.
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessPrepare() {
            if (MainUiPresenter.this.layoutManager.getContainer(Location.EFFECT_BAR) instanceof CameraContainer) {
                MainUiPresenter.this.mainHandler.post(new EffectBarRunner(MainUiPresenter.this));
            }
        }
    };
    /**
     * Added only for capture flows that are not a Recorder; on prepare it calls hideFlashOptions2
     * on the tab bar when that is a TabContainer.
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureFlowCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessPrepare() {
            if (MainUiPresenter.this.layoutManager.getContainer(Location.TAB_BAR) instanceof TabContainer) {
                ((TabContainer) MainUiPresenter.this.layoutManager.getContainer(Location.TAB_BAR)).hideFlashOptions2();
            }
        }
    };
    /**
     * Added only for Recorder flows while ViewAnimUtil.isBaliDisplayMode is true. Prepare and
     * start post one task to the full-page container, and cancel, completion and failure post
     * another, so each way a capture ends is covered.
     */
    private Mode.CaptureFlow.CaptureProcessCallback fullCaptureCallback2 = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessCanceled() {
            MainUiPresenter.refreshFullPageContainer(MainUiPresenter.this);
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
            MainUiPresenter.refreshFullPageContainer(MainUiPresenter.this);
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            MainUiPresenter.refreshFullPageContainer(MainUiPresenter.this);
        }

        @Override
        public void onCaptureProcessPrepare() {
            MainUiPresenter.prepareFullPageArea(MainUiPresenter.this);
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType type) {
            MainUiPresenter.prepareFullPageArea(MainUiPresenter.this);
        }
    };
    /**
     * Added for every Recorder flow. Prepare saves the UI type and hides features, start posts the
     * task from onCaptureFinished, and cancel, completion and failure all post the restore task,
     * so the layout is restored on any ending.
     */
    private Mode.CaptureFlow.CaptureProcessCallback recorderCaptureCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessCanceled() {
            MainUiPresenter.restoreLayoutAfterCapture(MainUiPresenter.this);
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
            MainUiPresenter.restoreLayoutAfterCapture(MainUiPresenter.this);
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            MainUiPresenter.restoreLayoutAfterCapture(MainUiPresenter.this);
        }

        @Override
        public void onCaptureProcessPrepare() {
            // Saved before hiding so that updateTabUiType can compare it with the UI type current
            // at that later point.
            MainUiPresenter.this.lastUiType = MainUiPresenter.this.featureManager.getUiType();
            MainUiPresenter.hideFeaturesWhenCapturePrepare(MainUiPresenter.this);
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType type) {
            MainUiPresenter.onCaptureFinished(MainUiPresenter.this);
        }
    };
    /**
     * At the start of a mode switch, hides feature entries when AppUtil reports the
     * record-switch-face state, and hides SUPER_MACRO_ENTRY when the back camera supports pro
     * macro; onSwitchModeEnd does nothing.
     */
    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String newModeName, @Nullable String logicCamera, @NonNull String previousMode, @Nullable String previousLogicCamera) {
            if (AppUtil.isRecordSwitchFaceState()) {
                Log.debug("e", "hide features when record switch face");
                // FILTER_EFFECT_TOGGLE is hidden only when a vlog single-camera mode switches into
                // an IxdeZo mode.
                if (ModeUtil.isIxdeZoMode(newModeName) && ModeUtil.isVlogSingleCameraMode(previousMode)) {
                    MainUiPresenter.this.featureManager.setConflictParam(FeatureId.FILTER_EFFECT_TOGGLE, appflags.DebugLogger.createHiddenParam(), FeatureId.UI_LAYOUT_PROCESSOR);
                }
                MainUiPresenter.this.featureManager.setConflictParam(FeatureId.STORY_CREATER_ENTRY, appflags.DebugLogger.createHiddenParam(), FeatureId.UI_LAYOUT_PROCESSOR);
                MainUiPresenter.this.featureManager.setConflictParam(FeatureId.VLOG_MUSIC, new ConflictParam().hide(), FeatureId.UI_LAYOUT_PROCESSOR);
                MainUiPresenter.hideFeaturesWhenCapturePrepare(MainUiPresenter.this);
            }
            if (CameraUtil.isSupportProMacro(CameraUtil.getBackCameraCharacteristics())) {
                MainUiPresenter.this.featureManager.setConflictParam(FeatureId.SUPER_MACRO_ENTRY, appflags.DebugLogger.createHiddenParam(), FeatureId.UI_LAYOUT_PROCESSOR);
            }
        }

        @Override
        public void onSwitchModeEnd() {
        }
    };
    /**
     * Only tracks whether a switch is running; the logical camera id arguments are not used.
     */
    private CameraSwitchService.CameraSwitchCallback cameraSwitchCallback = new CameraSwitchService.CameraSwitchCallback() {
        @Override
        public void onCameraSwitchBegin(String beginLogicalCameraId) {
            MainUiPresenter.this.cameraSwitching = true;
        }

        @Override
        public void onCameraSwitchEnd(String beginLogicalCameraId) {
            MainUiPresenter.this.cameraSwitching = false;
        }
    };

    static {
        // hiddenFeatures is a mutable ArrayList because the constructor may append
        // DUAL_VIDEO_PICINPIC_ENTRY; being static, that addition is shared by every presenter.
        ArrayList<FeatureId> arrayList = new ArrayList<>(Arrays.asList(new FeatureId[]{FeatureId.DUAL_VIDEO_ENTRY, FeatureId.STORY_CREATER_ENTRY, FeatureId.VLOG_MUSIC, FeatureId.HI_VISION_ENTRY, FeatureId.COLOR_MODE, FeatureId.SETTING_ENTRY, FeatureId.AI_TRACKING_MODE_ENTRY, FeatureId.AI_MOVIE, FeatureId.GIF_ENTRY, FeatureId.SLOW_MOTION_FPS, FeatureId.SUPER_SLOW_MOTION_TRIGGER, FeatureId.AR_BAR, FeatureId.SENSOR_HDR, FeatureId.BEAUTY_LEVEL, FeatureId.BEAUTY_PORTRAIT, FeatureId.BACK_SKIN_SMOOTH, FeatureId.TIME_LAPSE_MANUAL_PARAMETER, FeatureId.STORY_TEMPLATE, FeatureId.SUPER_STABILIZER_ENTRY, FeatureId.FREEDOM_CREATION_VIDEO_MUSIC, FeatureId.SETTING_ENTRY_BOX, FeatureId.ASSISTANT_LINE_BOX, FeatureId.BUTTON_BACK_AS_FRONT_ENTRY, FeatureId.BUTTON_BACK_SELFIE_ENTRY, FeatureId.FREEDOM_CREATION_VIDEO_SPEED, FeatureId.COLLABORATION_BUTTON_BOX}));
        hiddenFeatures = arrayList;
        jalteRoFeatures = Arrays.asList(new FeatureId[]{FeatureId.MONO_VIDEO_MODES_ENTRY});
        altFoldExcludedFeatures = new ArrayList(Arrays.asList(new FeatureId[]{FeatureId.BUTTON_BACK_SELFIE_ENTRY, FeatureId.BUTTON_BACK_AS_FRONT_ENTRY}));
    }

    /**
     * Wires the presenter into the platform: bus subscription, user-action and mode-switch
     * callbacks, and a camera-switch callback only when that service is present.
     */
    public MainUiPresenter(@NonNull Context context2, @NonNull UiLayoutManager layoutManager2, @NonNull UiServiceImpl featureService, @NonNull PlatformService platformService, @NonNull Bus bus) {
        this.context = context2;
        this.layoutManager = layoutManager2;
        this.featureManager = featureService;
        this.modeHelper = new VideoRecordZoomController(platformService);
        // The fields are assigned before registering because the bus subscriber method reads
        // layoutManager.
        bus.register(this);
        platformService.getService(UserActionService.class).addActionCallback(this.userActionCallback);
        platformService.getService(ModeSwitchService.class).addModeSwitchCallback(this.modeSwitchCallback);
        CameraSwitchService cameraSwitchService = platformService.getService(CameraSwitchService.class);
        if (cameraSwitchService != null) {
            cameraSwitchService.addCameraSwitchCallback(this.cameraSwitchCallback);
        }
        // The contains check keeps the static list free of duplicates when more than one presenter
        // is built on a device without front-front video.
        if (!CameraUtil.isFrontFrontVideoSupported() && !hiddenFeatures.contains(FeatureId.DUAL_VIDEO_PICINPIC_ENTRY)) {
            hiddenFeatures.add(FeatureId.DUAL_VIDEO_PICINPIC_ENTRY);
        }
    }

    /**
     * Undoes the hiding. Each hiddenFeatures entry gets a null conflict parameter from
     * UI_LAYOUT_PROCESSOR, except the ALT_FOLD exclusions and, in one case,
     * COLLABORATION_BUTTON_BOX. The trailing flag is true only at the last index of each loop:
     * with ten entries, only index 9 passes true. Then the jalteRoFeatures and car-only features
     * are cleared, a BackgroundTask is posted, and the layout manager's hidden flag is reset.
     */
    public static void restoreHidedFeatures(MainUiPresenter presenter) {
        Log.debug("e", "restoreHidedFeatures start");
        ArrayList features = hiddenFeatures;
        int size = features.size();
        UiServiceImpl featureManager = presenter.featureManager;
        for (int index = 0; index < size; index++) {
            FeatureId featureId = (FeatureId) features.get(index);
            boolean altFoldExcluded = featureManager.getUiType() == UiType.ALT_FOLD && altFoldExcludedFeatures.contains(featureId);
            // COLLABORATION_BUTTON_BOX stays hidden only when the UI type is PHONE and
            // ProductTypeUtil reports collaboration support; any other UI type, or no support,
            // clears it like the rest.
            if (!altFoldExcluded && (!Objects.equals(FeatureId.COLLABORATION_BUTTON_BOX, featureId)
                    || featureManager.getUiType() != UiType.PHONE || !ProductTypeUtil.isBaliSupportCollaboration())) {
                featureManager.setConflictParam(featureId, null, FeatureId.UI_LAYOUT_PROCESSOR, index == size - 1);
            }
        }
        List<FeatureId> monoFeatures = jalteRoFeatures;
        int monoSize = monoFeatures.size();
        for (int index = 0; index < monoSize; index++) {
            featureManager.setConflictParam(monoFeatures.get(index), null, FeatureId.UI_LAYOUT_PROCESSOR, index == monoSize - 1);
        }
        if (ProductTypeUtil.isCarProduct()) {
            featureManager.setConflictParam(FeatureId.WATER_DROP_TIMER_CAPTURE, null, FeatureId.UI_LAYOUT_PROCESSOR, true);
            featureManager.setConflictParam(FeatureId.MUTE, null, FeatureId.UI_LAYOUT_PROCESSOR, true);
        }
        presenter.mainHandler.post(new BackgroundTask(presenter, 16));
        presenter.layoutManager.setFeaturesHidden(false);
        Log.debug("e", "restoreHidedFeatures end");
    }

    /**
     * Applies the animator's current Float value as the tab bar's alpha under the "MoreMenu" tag.
     */
    public static void onMoreMenuAnimationUpdate(MainUiPresenter presenter, ValueAnimator animation) {
        float alpha = (Float) animation.getAnimatedValue();
        presenter.layoutManager.setContainerAlphaOrVisibility(alpha, Location.TAB_BAR, "MoreMenu");
    }

    /**
     * Hides every hiddenFeatures entry with the parameter from createHiddenParam, setting the
     * trailing flag on the last one only. It also hides the effect bar's persistent view when a
     * FILTER_EFFECT_TOGGLE feature exists. On car products it also hides WATER_DROP_TIMER_CAPTURE
     * and MUTE. The layout manager's hidden flag is not set here; hideFeaturesWhenCapturePrepare
     * sets it.
     */
    public static void hideFeatures(MainUiPresenter presenter) {
        ArrayList features = hiddenFeatures;
        int size = features.size();
        UiServiceImpl featureManager = presenter.featureManager;
        for (int index = 0; index < size; index++) {
            FeatureId featureId = (FeatureId) features.get(index);
            featureManager.setConflictParam(featureId, appflags.DebugLogger.createHiddenParam(), FeatureId.UI_LAYOUT_PROCESSOR, index == size - 1);
        }
        if (featureManager.getFeature(FeatureId.FILTER_EFFECT_TOGGLE) != null) {
            View effectBarView = presenter.layoutManager.getContainer(Location.EFFECT_BAR).getView();
            if (effectBarView instanceof EffectBarLayout) {
                Log.debug("e", "NORMAL_VIDEO hide PersistentBar when start recording.");
                ((EffectBarLayout) effectBarView).hidePersistentView(true);
            }
        }
        if (ProductTypeUtil.isCarProduct()) {
            featureManager.setConflictParam(FeatureId.WATER_DROP_TIMER_CAPTURE, appflags.DebugLogger.createHiddenParam(), FeatureId.UI_LAYOUT_PROCESSOR, true);
            featureManager.setConflictParam(FeatureId.MUTE, new ConflictParam().hide(), FeatureId.UI_LAYOUT_PROCESSOR, true);
        }
        Log.debug("e", "hideFeaturesWhenCapturePrepare end");
    }

    /**
     * Counterpart of the jalteRoFeatures loop in restoreHidedFeatures, with the trailing flag set
     * on the last entry only.
     */
    public static void hideJalteRoFeatures(MainUiPresenter presenter) {
        List<FeatureId> monoFeatures = jalteRoFeatures;
        int size = monoFeatures.size();
        for (int index = 0; index < size; index++) {
            presenter.featureManager.setConflictParam(monoFeatures.get(index), appflags.DebugLogger.createHiddenParam(), FeatureId.UI_LAYOUT_PROCESSOR, index == size - 1);
        }
    }

    /**
     * Starts the stored 200 ms fade if there is one, then clears it so the same range runs once.
     */
    public static void finishPendingAnimation(MainUiPresenter presenter) {
        AnimationRange pending = presenter.pendingAnimation;
        if (pending != null) {
            UiUtil.startValueAnimator(pending.start, pending.end, 200, new DispatchingAnimatorUpdateListener(presenter, 2));
            presenter.pendingAnimation = null;
        }
    }

    /**
     * Updates the tab bar's anti-color only when both types are known and differ, e.g. saved PHONE
     * and current ALT_FOLD. A null saved type, as before any recorder capture is prepared, leaves
     * the tab bar unchanged.
     */
    public static void updateTabUiType(MainUiPresenter presenter) {
        UiType uiType = presenter.featureManager.getUiType();
        UiType lastUiType = presenter.lastUiType;
        if (lastUiType != null && uiType != null && !lastUiType.equals(uiType)) {
            UiLayoutManager layoutManager = presenter.layoutManager;
            if (layoutManager.getContainer(Location.TAB_BAR) instanceof TabContainer) {
                ((TabContainer) layoutManager.getContainer(Location.TAB_BAR)).updateAntiColor(uiType);
            }
        }
    }

    /**
     * Clicks the COLOR_MODE entry's primary view if featureContainers holds one, then clears the
     * store-show flag. With no entry, or no map yet, the flag stays set.
     */
    public static void clickColorModeEntry(MainUiPresenter presenter) {
        RendererItemInfo colorModeEntry = null;
        Map<FeatureId, RendererItemInfo> map = presenter.featureContainers;
        if (map != null) {
            colorModeEntry = map.get(FeatureId.COLOR_MODE);
        }
        if (colorModeEntry != null) {
            View colorModeEntryView = colorModeEntry.getPrimaryView();
            if (colorModeEntryView != null) {
                colorModeEntryView.performClick();
            }
            AppUtil.setIsStoreShowSupport(false);
        }
    }

    /**
     * Opening hides and closing shows the same six containers under the "MoreMenu" tag, then tells
     * the layout manager which way the menu went.
     */
    static void setMoreMenuContainersVisible(MainUiPresenter presenter, boolean moreMenuShown) {
        UiLayoutManager layoutManager = presenter.layoutManager;
        UiServiceImpl featureManager = presenter.featureManager;
        if (moreMenuShown) {
            featureManager.hideContainer(Location.EFFECT_BAR, "MoreMenu");
            featureManager.hideContainer(Location.CURVE_AREA, "MoreMenu");
            featureManager.hideContainer(Location.INTELLIGENCE_AREA, "MoreMenu");
            featureManager.hideContainer(Location.FULL_PAGE_AREA, "MoreMenu");
            featureManager.hideContainer(Location.TREASURE_BOX_AREA, "MoreMenu");
            featureManager.hideContainer(Location.LANDSCAPE_BOX_AREA, "MoreMenu");
            layoutManager.onMoreMenuShow(true);
        } else {
            featureManager.showContainer(Location.EFFECT_BAR, "MoreMenu");
            featureManager.showContainer(Location.CURVE_AREA, "MoreMenu");
            featureManager.showContainer(Location.INTELLIGENCE_AREA, "MoreMenu");
            featureManager.showContainer(Location.FULL_PAGE_AREA, "MoreMenu");
            featureManager.showContainer(Location.TREASURE_BOX_AREA, "MoreMenu");
            featureManager.showContainer(Location.LANDSCAPE_BOX_AREA, "MoreMenu");
            layoutManager.onMoreMenuHide();
        }
    }

    /**
     * Posts only when the full-page area is a RoundModesContainer; otherwise nothing happens.
     */
    static void refreshFullPageContainer(MainUiPresenter presenter) {
        Container fullPageContainer = presenter.layoutManager.getContainer(Location.FULL_PAGE_AREA);
        if (fullPageContainer instanceof RoundModesContainer) {
            presenter.mainHandler.post(new ViewActionRunnable(fullPageContainer, 19));
        }
    }

    /**
     * The layout manager's hidden flag is set at once on the calling thread, and the remaining
     * work is run on the main thread.
     */
    static void hideFeaturesWhenCapturePrepare(MainUiPresenter presenter) {
        presenter.layoutManager.setFeaturesHidden(true);
        Log.debug("e", "hideFeaturesWhenCapturePrepare start");
        HandlerThreadUtil.runOnMainThread(new androidx.activity.TaskById(presenter, 16));
    }

    /**
     * Only posts a task to the main handler; called when a recorder capture starts.
     */
    static void onCaptureFinished(MainUiPresenter presenter) {
        presenter.mainHandler.post(new ActionRunnable(presenter, 22));
    }

    /**
     * Posted rather than run directly, so the restore happens on the main thread after a recorder
     * capture is canceled, completed or failed.
     */
    static void restoreLayoutAfterCapture(MainUiPresenter presenter) {
        presenter.mainHandler.post(new com.huawei.camera2.commonui.RunnableRouter(presenter, 17));
    }

    /**
     * Posts only when the full-page area is a RoundModesContainer; used at capture prepare and
     * start.
     */
    static void prepareFullPageArea(MainUiPresenter presenter) {
        Container fullPageContainer = presenter.layoutManager.getContainer(Location.FULL_PAGE_AREA);
        if (fullPageContainer instanceof RoundModesContainer) {
            presenter.mainHandler.post(new unnamed.DispatchRunnable(fullPageContainer, 18));
        }
    }

    /**
     * A null mode is ignored. Every mode gets captureProcessCallback. Recorder flows also get
     * recorderCaptureCallback, plus fullCaptureCallback2 in Bali display mode, and other flows get
     * captureFlowCallback instead.
     */
    public void bindMode(Mode mode, boolean isFrontCamera) {
        if (mode != null) {
            this.modeHelper.bindMode(this.context, mode, isFrontCamera);
            mode.getCaptureFlow().addCaptureProcessCallback(this.captureProcessCallback);
            if (mode.getCaptureFlow() instanceof Recorder) {
                mode.getCaptureFlow().addCaptureProcessCallback(this.recorderCaptureCallback);
                if (ViewAnimUtil.isBaliDisplayMode()) {
                    mode.getCaptureFlow().addCaptureProcessCallback(this.fullCaptureCallback2);
                }
            } else {
                mode.getCaptureFlow().addCaptureProcessCallback(this.captureFlowCallback);
            }
            // The launching intent is read only from an Activity context; with any other context
            // no delayed task is posted.
            Intent intent = this.context instanceof Activity ? ((Activity) this.context).getIntent() : null;
            if (intent != null) {
                String intentAction = new SafeIntent(intent).getAction();
                // Schedules a task 500 ms later only when store-show support is on and the intent
                // action equals the color-mode extension action.
                if (AppUtil.isStoreShowSupport() && "com.huawei.camera.store.show.COLOR_MODE_EXTENSION".equals(intentAction)) {
                    this.mainHandler.postDelayed(new StepById(this, 23), 500);
                }
            }
        }
    }

    public void bindPageSwitcher(PageSwitcher pageSwitcher) {
        if (pageSwitcher != null) {
            pageSwitcher.addListener(this.pageSwitchListener);
        }
    }

    /**
     * True only when the setting-menu container is a SettingMenuContainer whose view exists and is
     * VISIBLE; a missing view counts as not showing.
     */
    public boolean isSettingMenuShowing() {
        Container settingMenuContainer = this.layoutManager.getContainer(Location.SETTING_MENU);
        if (!(settingMenuContainer instanceof SettingMenuContainer) || settingMenuContainer.getView() == null || settingMenuContainer.getView().getVisibility() != View.VISIBLE) {
            return false;
        }
        Log.debug("e", "When setting menu show, do not dispatch key event");
        return true;
    }

    /**
     * The map is kept by reference, so later changes to it are seen by clickColorModeEntry and the
     * setting-button action.
     */
    public void setFeatureContainers(ConcurrentHashMap<FeatureId, RendererItemInfo> featureContainers2) {
        this.featureContainers = featureContainers2;
    }

    /**
     * The new mode is not inspected; the call only schedules a ViewCleanupRunnable through
     * HandlerThreadUtil.
     */
    @Override
    public void onCurrentModeChanged(@NonNull ModePluginWrap current) {
        HandlerThreadUtil.runOnMainThread(true, new ViewCleanupRunnable(this, 14), 30L);
    }

    /**
     * A sticky subscription, so the latest narrow event also reaches the presenter when it
     * registers. Each of the four containers gets its own main-thread task only if it has the
     * expected type. The tab and effect bars receive the event's margin width; the zoom bar and
     * treasure box receive the event itself.
     */
    @Subscribe(sticky = true)
    public void onFullScreenNarrowEvent(@NonNull GlobalChangeEvent.FullScreenNarrowEvent event) {
        Container tabContainer = this.layoutManager.getContainer(Location.TAB_BAR);
        if (tabContainer instanceof TabContainer) {
            TabContainer tabContainer2 = (TabContainer) tabContainer;
            int marginWidth = event.getMarginWidth();
            HandlerThreadUtil.runOnMainThread(new SwitchRunnable(marginWidth, 0, tabContainer2));
        }
        Container effectContainer = this.layoutManager.getContainer(Location.EFFECT_BAR);
        if (effectContainer instanceof CameraContainer) {
            CameraContainer cameraContainer = (CameraContainer) effectContainer;
            int marginWidth2 = event.getMarginWidth();
            HandlerThreadUtil.runOnMainThread(new uitask.ScrollToTabRunnable(marginWidth2, 1, cameraContainer));
        }
        Container zoomContainer = this.layoutManager.getContainer(Location.CURVE_AREA);
        if (zoomContainer instanceof ZoomBarArea) {
            ZoomBarArea zoomBarArea = (ZoomBarArea) zoomContainer;
            HandlerThreadUtil.runOnMainThread(new activitystate.RealCaptureSizeTask(7, zoomBarArea, event));
        }
        Container treasureContainer = this.layoutManager.getContainer(Location.TREASURE_BOX_AREA);
        if (treasureContainer instanceof TreasureBoxArea) {
            TreasureBoxArea treasureBoxArea = (TreasureBoxArea) treasureContainer;
            HandlerThreadUtil.runOnMainThread(new modemapping.ActionRunnable(9, treasureBoxArea, event));
        }
    }

    /**
     * Only the zoom controller reacts to UI type changes; isSwitchMode is not used.
     */
    @Override
    public void onUiType(UiType uiType, boolean isSwitchMode) {
        this.modeHelper.onUiTypeChanged(uiType);
    }

    /**
     * Paired with onResume: the zoom controller is paused or canceled, the tip area's delayed hide
     * is canceled and the footer bar is paused, each only when the container has the expected
     * type.
     */
    public void onPause() {
        VideoRecordZoomController videoRecordZoomController = this.modeHelper;
        videoRecordZoomController.onPauseOrCancel();
        Container tipContainer = this.layoutManager.getContainer(Location.TIP_AREA);
        if (tipContainer instanceof TipScreenArea) {
            ((TipScreenArea) tipContainer).cancelDelayedHide();
        }
        Container footerBar = this.layoutManager.getContainer(Location.FOOTER_BAR);
        if (footerBar instanceof FooterBarContainer) {
            ((FooterBarContainer) footerBar).pause();
        }
    }

    /**
     * Calls the zoom controller's onRecordingEnd and hides the setting menu immediately unless
     * AppUtil says it should show. It also refreshes the tip area's display mode and resumes the
     * footer bar paused in onPause.
     */
    public void onResume() {
        VideoRecordZoomController videoRecordZoomController = this.modeHelper;
        videoRecordZoomController.onRecordingEnd();
        View settingMenuView = this.layoutManager.getContainer(Location.SETTING_MENU).getView();
        if (settingMenuView instanceof SettingMenuPage && !AppUtil.isShouldShowSettingMenu()) {
            ((SettingMenuPage) settingMenuView).hideImmediately();
        }
        Container tipContainer = this.layoutManager.getContainer(Location.TIP_AREA);
        if (tipContainer instanceof TipScreenArea) {
            ((TipScreenArea) tipContainer).onDisplayModeChanged();
        }
        Container footerBar = this.layoutManager.getContainer(Location.FOOTER_BAR);
        if (footerBar instanceof FooterBarContainer) {
            ((FooterBarContainer) footerBar).resume();
        }
    }

}
