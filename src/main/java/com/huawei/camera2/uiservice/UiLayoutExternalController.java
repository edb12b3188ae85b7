/*
 * Drives the camera UI's outer containers, such as the tab bar, effect bar, curve area, tip area,
 * footer, full-page area and setting menu, in response to platform events. The constructor
 * subscribes to the event bus and registers callbacks with the user-action, mode-switch and
 * camera-switch services. setMode adds capture-flow callbacks that fit the mode, and
 * setPageSwitcher adds the full-page listener. While a recording runs, fixed feature lists are
 * hidden by giving each one a hidden conflict param through the UI service, and those params are
 * cleared when the capture ends. A tab bar fade asked for during a camera switch is stored in
 * tabAlphaInfo and played on the next mode change.
 */
package com.huawei.camera2.uiservice;

import common.base.util.helper.LogHelper;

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

import com.huawei.camera.R;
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
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.modebase.Recorder;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.ui.page.PageSwitchListener;
import com.huawei.camera2.ui.page.PageSwitcher;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.container.CurveArea;
import com.huawei.camera2.uiservice.container.EffectBar;
import com.huawei.camera2.uiservice.container.FooterBarArea;
import com.huawei.camera2.uiservice.container.FullPageArea;
import com.huawei.camera2.uiservice.container.SettingMenu;
import app.ui.container.TabContainer;
import com.huawei.camera2.uiservice.container.TipScreenArea;
import com.huawei.camera2.uiservice.container.curvearea.CurveBarPositionManager;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarLayout;
import com.huawei.camera2.uiservice.container.settingmenu.SettingMenuPage;
import com.huawei.camera2.uiservice.renderer.RenderResult;
import com.huawei.camera2.uiservice.widget.ex.TouchInterceptorInterface;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.util.BalProductUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Represents a controller for UI layout (external layout) related logics.
 */
public class UiLayoutExternalController implements OnUiTypeChangedCallback,
        PluginManagerInterface.CurrentModeChangedListener {
    /**
     * Source tag passed with every more-menu container hide, show and tab bar alpha call; the
     * full-page listener passes the class's simple name instead.
     */
    private static final String FROM_TYPE_MORE_MENU = "MoreMenu";
    /**
     * Duration handed to UiUtil.startValueAnimator for every tab bar fade, whether it runs at once
     * or is replayed after a mode change.
     */
    private static final int TAB_BAR_COMMON_FADE_DURATION = 200;
    /**
     * Delay passed to HandlerThreadUtil.runOnMainThread before a deferred tab bar fade is replayed
     * in onCurrentModeChanged.
     */
    private static final int TAB_BAR_WAIT_UPDATE_DELAY = 30;
    /**
     * Features given a hidden conflict param as soon as a recording capture prepares, and also on
     * a record face switch; restoreHidedFeatures clears the param on each of them.
     */
    private static final List<FeatureId> HIDED_FEATURES_WHEN_PREPARE = Arrays.asList(
            FeatureId.DUAL_VIDEO_PICINPIC_ENTRY, FeatureId.DUAL_VIDEO_ENTRY,
            FeatureId.STORY_CREATER_ENTRY, FeatureId.VLOG_MUSIC,
            FeatureId.HI_VISION_ENTRY, FeatureId.COLOR_MODE,
            FeatureId.SETTING_ENTRY, FeatureId.AI_TRACKING_MODE_ENTRY, FeatureId.AI_MOVIE,
            FeatureId.GIF_ENTRY,
            FeatureId.SLOW_MOTION_FPS, FeatureId.SUPER_SLOW_MOTION_TRIGGER, FeatureId.AR_BAR,
            FeatureId.SENSOR_HDR, FeatureId.BEAUTY_LEVEL, FeatureId.BEAUTY_PORTRAIT,
            FeatureId.BACK_SKIN_SMOOTH, FeatureId.TIME_LAPSE_MANUAL_PARAMETER,
            FeatureId.STORY_TEMPLATE, FeatureId.SUPER_STABILIZER_ENTRY, FeatureId.FREEDOM_CREATION_VIDEO_MUSIC,
            FeatureId.FREEDOM_CREATION_VIDEO_SPEED);
    /**
     * Features hidden only once the recording has started, not at prepare; they are restored
     * together with the prepare list.
     */
    private static final List<FeatureId> HIDED_FEATURES_WHEN_START = Arrays.asList(
            FeatureId.MONO_VIDEO_MODES_ENTRY);
    private static final String TAG = UiLayoutExternalController.class.getSimpleName();
    /**
     * Main-looper handler; the capture callbacks post their UI work through it, except the
     * flash-options one, so that work runs on the UI thread whatever thread the capture flow calls
     * back on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private final UiServiceImpl uiService;
    private final UiLayoutManager uiLayoutManager;
    private final CurveBarPositionManager curveBarPositionManager;
    private Context context;
    /**
     * Last more-menu visibility received; it is used to drop a repeated "shown" notification.
     */
    private boolean lastMoreShown = false;
    /**
     * Set only through updateAllRendererResult and null until then; each reader returns or skips
     * its lookup when it is null.
     */
    private Map<FeatureId, RenderResult> allRendererResultInCurrentMode;
    /**
     * True between onCameraSwitchBegin and onCameraSwitchEnd; while it is set, the more-menu tab
     * bar fade is stored instead of started.
     */
    private boolean isCameraSwitching = false;
    /**
     * Pending tab bar fade recorded during a camera switch. onCurrentModeChanged replays and
     * clears it, and a fade that starts at once also resets it to null, so only the latest request
     * survives.
     */
    private TabAlphaInfo tabAlphaInfo = null;
    /**
     * Handles the more-menu show/hide and setting-button show actions; any other action or a
     * non-Boolean value is ignored.
     */
    private UserActionService.ActionCallback hideViewsWhenMoreShown = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object value) {
            if (action == UserActionService.UserAction.ACTION_MORE_MENU_SHOW && value instanceof Boolean) {
                // Only a repeated "shown" is dropped; a repeated "hidden" still runs. For example,
                // true after true returns here, while false after false restores everything again.
                if (lastMoreShown && (Boolean) value) {
                    return;
                }

                lastMoreShown = (Boolean) value;
                updateUiOnMoreShown(lastMoreShown);

                // The vlog panel background mask is the inverse of the menu: alpha 1 when the menu
                // closes and 0 when it opens.
                float maskAlpha = !lastMoreShown ? 1.0f : 0f;
                if (context instanceof Activity) {
                    View v = ((Activity) context).findViewById(R.id.bg_mask_vlog_panel);
                    if (v != null) {
                        v.setAlpha(maskAlpha);
                    }
                }

                boolean isMoreShown = (Boolean) value;
                Container tip = uiLayoutManager.getContainer(Location.TIP_AREA);
                if (tip instanceof TipScreenArea) {
                    ((TipScreenArea) tip).onMoreMenuShown(isMoreShown);
                }
                // Opening the menu fades the tab bar from 1 to 0, and closing it fades from 0 to
                // 1.
                final float startAlpha = isMoreShown ? 1.0f : 0.0f;
                final float endAlpha = isMoreShown ? 0.0f : 1.0f;
                Container tabBar = uiLayoutManager.getContainer(Location.TAB_BAR);
                if (tabBar instanceof TabContainer) {
                    ((TabContainer) tabBar).setPendingSwitch(isMoreShown);
                }

                // The tab view stops taking touches while the menu is shown and gets them back
                // when it closes.
                View tabView = tabBar.getView();
                if (tabView instanceof TouchInterceptorInterface) {
                    ((TouchInterceptorInterface) tabView).setTouchEnabled(!isMoreShown);
                }
                // During a camera switch only the endpoints are stored and onCurrentModeChanged
                // animates them later. Otherwise the fade starts now, and any older pending fade
                // is discarded.
                if (isCameraSwitching) {
                    tabAlphaInfo = new TabAlphaInfo(startAlpha, endAlpha);
                } else {
                    tabAlphaInfo = null;
                    UiUtil.startValueAnimator(startAlpha, endAlpha, TAB_BAR_COMMON_FADE_DURATION,
                            new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float animatedValue = (float) animation.getAnimatedValue();
                                    uiLayoutManager.setContainerAlphaOrVisibility(animatedValue, Location.TAB_BAR, FROM_TYPE_MORE_MENU);
                                }
                            });
                }
            } else if (action == UserActionService.UserAction.ACTION_SHOW_SETTING_BUTTON
                    && value instanceof Boolean) {
                // Only a true value is handled; false does nothing. Without renderer results there
                // is no setting entry view to reveal.
                if ((Boolean) value) {
                    if (allRendererResultInCurrentMode == null) {
                        return;
                    }
                    RenderResult settingEntryRenderResult = allRendererResultInCurrentMode.get(FeatureId.SETTING_ENTRY);
                    if (settingEntryRenderResult != null) {
                        settingEntryRenderResult.getView().setVisibility(View.VISIBLE);
                    }
                }
            } else {
                Log.pass();
            }
        }
    };
    /**
     * Hides main UI areas while a full-screen page is on and brings them back when it is switched
     * off, using the areas that the page itself asks to hide.
     */
    private PageSwitchListener hideContainersWhenFullPageShown = new PageSwitchListener() {
        // Hide areas of the page that was last switched on, kept so that onPageSwitchOff restores
        // the same set; it stays null until a page is switched on.
        private List<FullScreenView.MainUiAears> pageHideAreas;
        // Parallel to mainUiLocations: the area at index i maps to the Location at the same index,
        // so both lists must keep the same order and length.
        private List<FullScreenView.MainUiAears> mainUiAreaTypes = Arrays.asList(
                FullScreenView.MainUiAears.TAB_BAR,
                FullScreenView.MainUiAears.EFFECT_BAR,
                FullScreenView.MainUiAears.CURVE_BAR,
                FullScreenView.MainUiAears.INDICATOR_BAR,
                FullScreenView.MainUiAears.PREVIEW_AEARS,
                FullScreenView.MainUiAears.FOOTER_BAR);
        private List<Location> mainUiLocations = Arrays.asList(
                Location.TAB_BAR,
                Location.EFFECT_BAR,
                Location.CURVE_AREA,
                Location.INDICATOR_BAR,
                Location.PREVIEW_AREA,
                Location.FOOTER_BAR);

        // Visible means alpha 1.0 and hidden means alpha 0.0, applied to each location in turn
        // under this class's name.
        private void setLocationsVisible(List<Location> locations, boolean isVisible) {
            if (isVisible) {
                for (Location location : locations) {
                    uiLayoutManager.setContainerAlphaOrVisibility(1.0F, location, UiLayoutExternalController.class.getSimpleName());
                }
            } else {
                for (Location location : locations) {
                    uiLayoutManager.setContainerAlphaOrVisibility(0.0F, location, UiLayoutExternalController.class.getSimpleName());
                }
            }
        }

        // Checks the hide areas in priority order: MAIN_UI_AEARS, then
        // MAIN_UI_AEARS_EXCEPT_SHUTTER_BUTTON, then NONE, then single areas. Only the first match
        // is applied, and a null list toggles just the more-menu holder.
        private void applyHideAreas(boolean isVisible, List<FullScreenView.MainUiAears> hideAreas) {
            if (hideAreas != null) {
                // The whole main UI also covers the more-menu holder, the intelligence and
                // full-page areas, and the tip area's hint button.
                if (hideAreas.contains(FullScreenView.MainUiAears.MAIN_UI_AEARS)) {
                    setMoreMenuHolderAlpha(isVisible);
                    setLocationsVisible(Arrays.asList(
                            Location.TAB_BAR,
                            Location.EFFECT_BAR,
                            Location.CURVE_AREA,
                            Location.INDICATOR_BAR,
                            Location.INTELLIGENCE_AREA,
                            Location.FULL_PAGE_AREA,
                            Location.FOOTER_BAR), isVisible);
                    Container hint = uiLayoutManager.getContainer(Location.TIP_AREA);
                    if (hint instanceof TipScreenArea) {
                        float hintAlpha = isVisible ? 1.0f : 0.0f;
                        ((TipScreenArea) hint).setShowHintBtnAlpha(hintAlpha);
                    }
                } else if (hideAreas.contains(FullScreenView.MainUiAears.MAIN_UI_AEARS_EXCEPT_SHUTTER_BUTTON)) {
                    // Same set as above, but without the footer and the more-menu holder; the
                    // footer then gets the hint alpha on everything except its shutter button.
                    setLocationsVisible(Arrays.asList(
                            Location.TAB_BAR,
                            Location.EFFECT_BAR,
                            Location.CURVE_AREA,
                            Location.INDICATOR_BAR,
                            Location.INTELLIGENCE_AREA,
                            Location.FULL_PAGE_AREA), isVisible);

                    Container hint = uiLayoutManager.getContainer(Location.TIP_AREA);
                    float hintAlpha = isVisible ? 1.0f : 0.0f;
                    if (hint instanceof TipScreenArea) {
                        ((TipScreenArea) hint).setShowHintBtnAlpha(hintAlpha);
                    }
                    Container footer = uiLayoutManager.getContainer(Location.FOOTER_BAR);
                    if (footer instanceof FooterBarArea) {
                        ((FooterBarArea) footer).setUiAlphaExceptShutterButton(hintAlpha);
                    }
                } else if (hideAreas.contains(FullScreenView.MainUiAears.NONE)) {
                    Log.debug(TAG, "No need to hide or show main ui.");
                } else if (mainUiAreaTypes.size() == mainUiLocations.size()) {
                    for (int i = 0; i < mainUiAreaTypes.size(); i++) {
                        if (hideAreas.contains(mainUiAreaTypes.get(i))) {
                            setLocationsVisible(Collections.singletonList(mainUiLocations.get(i)), isVisible);
                        }
                    }
                }
            } else {
                setMoreMenuHolderAlpha(isVisible);
            }
        }

        // Looks the holder up through the activity on each call; it does nothing when the context
        // is not an Activity or the view is missing.
        private void setMoreMenuHolderAlpha(boolean moreMenuHolderShown) {
            float moreMenuAlpha = moreMenuHolderShown ? 1.0f : 0f;

            if (context instanceof Activity) {
                View moreMenuHolder = ((Activity) context).findViewById(R.id.more_menu_holder);
                if (moreMenuHolder != null) {
                    moreMenuHolder.setAlpha(moreMenuAlpha);
                }
            }
        }

        @Override
        public void onPageSwitchOff() {
            // Reuses the areas saved at switch-on, so exactly the hidden set becomes visible
            // again.
            applyHideAreas(true, pageHideAreas);
        }

        @Override
        public void onPageSwitchOn(@NonNull FullScreenView page) {
            // Any page other than the setting menu page first hides the setting menu at once, so
            // the menu does not stay under or over the new page.
            if (!(page instanceof SettingMenuPage)) {
                View view = uiLayoutManager.getContainer(Location.SETTING_MENU).getView();
                if (view instanceof SettingMenuPage) {
                    ((SettingMenuPage) view).hideImmediately();
                }
            }

            if (page == null) {
                Log.warn(TAG, "onPage is null");
                return;
            }
            // Saved before it is applied, because onPageSwitchOff reverses this same list.
            pageHideAreas = page.needHideAreas();
            applyHideAreas(false, pageHideAreas);
        }
    };
    /**
     * Added for every mode in setMode; on capture prepare it posts a request that hides the effect
     * bar's transient bar.
     */
    private Mode.CaptureFlow.CaptureProcessCallback hideEffectTransientBarOnCaptureStart = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessPrepare() {
            if (uiLayoutManager.getContainer(Location.EFFECT_BAR) instanceof EffectBar) {
                handler.post(() -> ((EffectBar) uiLayoutManager.getContainer(Location.EFFECT_BAR)).hideTransientBar());
            }
        }
    };
    /**
     * Added only for capture flows that are not a Recorder; it hides the flash options directly on
     * the callback's thread, without posting.
     */
    private Mode.CaptureFlow.CaptureProcessCallback hideFlashOptionsOnCaptureStart = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessPrepare() {
            if (uiLayoutManager.getContainer(Location.TAB_BAR) instanceof TabContainer) {
                ((TabContainer) uiLayoutManager.getContainer(Location.TAB_BAR)).hideFlashOptions2();
            }
        }
    };
    /**
     * Registered only for Recorder flows on a BAL second display. It hides the round video layout
     * on prepare and on start, and shows it again on cancel, completion or failure.
     */
    private Mode.CaptureFlow.CaptureProcessCallback hideRoundVideoLayoutDuringRecording = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessCanceled() {
            showRoundVideoLayout();
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult) {
            showRoundVideoLayout();
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure captureFailure) {
            showRoundVideoLayout();
        }

        @Override
        public void onCaptureProcessPrepare() {
            hideRoundVideoLayout();
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType eventType) {
            hideRoundVideoLayout();
        }
    };
    /**
     * Registered only for Recorder flows. Prepare saves the UI type and hides the prepare list,
     * start hides the start list, and every way a capture ends restores both lists.
     */
    private Mode.CaptureFlow.CaptureProcessCallback hideFeaturesDuringRecording = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessCanceled() {
            restoreHidedFeatures();
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult) {
            restoreHidedFeatures();
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure captureFailure) {
            restoreHidedFeatures();
        }

        @Override
        public void onCaptureProcessPrepare() {
            // UI type when the recording begins; updateLocationTabBar compares it with the type
            // after the recording.
            uiTypeStartRecord = uiService.getUiType();
            hideFeaturesWhenCapturePrepare();
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType type) {
            hideFeaturesWhenCaptureStart();
        }
    };
    private UiType uiTypeStartRecord;
    /**
     * In the record switch face state it hides the story creator entry and vlog music, and also
     * the filter toggle when the current mode passes isIxdeZoMode and the target passes
     * isVlogSingleCameraMode. These three calls are made directly, and then the prepare list is
     * posted.
     */
    private ModeSwitchService.ModeSwitchCallback hideFeaturesWhenRecordSwitchFace = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String curModeName, @Nullable String curSubModeName, @NonNull String targetModeName, @Nullable String targetSubModeName) {
            if (AppUtil.isRecordSwitchFaceState()) {
                Log.debug(TAG, "hide features when record switch face");
                if (ModeUtil.isIxdeZoMode(curModeName) && ModeUtil.isVlogSingleCameraMode(targetModeName)) {
                    uiService.setConflictParam(FeatureId.FILTER_EFFECT_TOGGLE,
                            LogHelper.createHiddenConflictParam(),
                            FeatureId.UI_LAYOUT_PROCESSOR);
                }
                uiService.setConflictParam(FeatureId.STORY_CREATER_ENTRY,
                        LogHelper.createHiddenConflictParam(),
                        FeatureId.UI_LAYOUT_PROCESSOR);
                uiService.setConflictParam(FeatureId.VLOG_MUSIC,
                        LogHelper.createHiddenConflictParam(),
                        FeatureId.UI_LAYOUT_PROCESSOR);
                hideFeaturesWhenCapturePrepare();
            }
        }

        // Nothing is undone here; the hidden features come back only through restoreHidedFeatures
        // in the recording callbacks.
        @Override
        public void onSwitchModeEnd() {
        }
    };
    /**
     * Keeps isCameraSwitching current, which decides whether a more-menu tab bar fade is deferred.
     */
    private CameraSwitchService.CameraSwitchCallback cameraSwitchCallback = new CameraSwitchService.CameraSwitchCallback() {
        @Override
        public void onCameraSwitchBegin(String cameraId) {
            isCameraSwitching = true;
        }

        @Override
        public void onCameraSwitchEnd(String cameraId) {
            isCameraSwitching = false;
        }
    };

    /**
     * The user-action and mode-switch services must be available; the camera-switch service may be
     * absent, in which case isCameraSwitching stays false and tab bar fades are never deferred.
     */
    public UiLayoutExternalController(@NonNull Context context, @NonNull UiLayoutManager uiLayoutManager,
                                      @NonNull UiServiceImpl uiService, @NonNull PlatformService platformService,
                                      @NonNull Bus bus) {
        this.context = context;
        this.uiLayoutManager = uiLayoutManager;
        this.uiService = uiService;
        this.curveBarPositionManager = new CurveBarPositionManager(platformService);
        // With greenrobot sticky subscribers, registering also delivers the latest sticky
        // FullScreenNarrowEvent and PortraitMovieEvent at once, so the margins are applied right
        // away.
        bus.register(this);
        platformService.getService(UserActionService.class).addActionCallback(hideViewsWhenMoreShown);

        ModeSwitchService modeSwitchService = (platformService.getService(ModeSwitchService.class));
        modeSwitchService.addModeSwitchCallback(hideFeaturesWhenRecordSwitchFace);

        CameraSwitchService cameraSwitchService = (platformService.getService(CameraSwitchService.class));
        if (cameraSwitchService != null) {
            cameraSwitchService.addCameraSwitchCallback(cameraSwitchCallback);
        }
    }

    /**
     * Hides the prepare list in one posted runnable. The last argument is true only on the final
     * call: with the 22 listed features, calls 1 to 21 pass false and call 22 passes true.
     */
    private void hideFeaturesWhenCapturePrepare() {
        handler.post(() -> {
            for (int i = 0, size = HIDED_FEATURES_WHEN_PREPARE.size(); i < size; i++) {
                uiService.setConflictParam(
                        HIDED_FEATURES_WHEN_PREPARE.get(i),
                        LogHelper.createHiddenConflictParam(),
                        FeatureId.UI_LAYOUT_PROCESSOR,
                        i == size - 1);
            }

            // The persistent effect bar is hidden only when the filter toggle has supported values
            // and the effect bar view is an EffectBarLayout.
            if (uiService.getSupportedValues(FeatureId.FILTER_EFFECT_TOGGLE) != null) {
                View persistentBar = uiLayoutManager.getContainer(Location.EFFECT_BAR).getView();
                if (persistentBar instanceof EffectBarLayout) {
                    Log.debug(TAG, "NORMAL_VIDEO hide PersistentBar when start recording.");
                    ((EffectBarLayout) persistentBar).hidePersistentView(false);
                }
            }

            // Car products also hide the water drop timer and mute, and each of these calls passes
            // true.
            if (ProductTypeUtil.isCarProduct()) {
                uiService.setConflictParam(
                        FeatureId.WATER_DROP_TIMER_CAPTURE,
                        LogHelper.createHiddenConflictParam(),
                        FeatureId.UI_LAYOUT_PROCESSOR,
                        true);
                uiService.setConflictParam(
                        FeatureId.MUTE,
                        LogHelper.createHiddenConflictParam(),
                        FeatureId.UI_LAYOUT_PROCESSOR,
                        true);
            }
        });
    }

    /**
     * The start list has one entry, so its single call passes true.
     */
    private void hideFeaturesWhenCaptureStart() {
        handler.post(() -> {
            for (int i = 0, size = HIDED_FEATURES_WHEN_START.size(); i < size; i++) {
                uiService.setConflictParam(
                        HIDED_FEATURES_WHEN_START.get(i),
                        LogHelper.createHiddenConflictParam(),
                        FeatureId.UI_LAYOUT_PROCESSOR,
                        i == size - 1);
            }
        });
    }

    /**
     * Reads the container now and posts only the hide call; it does nothing when the container is
     * not a FullPageArea.
     */
    private void hideRoundVideoLayout() {
        Container fullPage = uiLayoutManager.getContainer(Location.FULL_PAGE_AREA);
        if (fullPage instanceof FullPageArea) {
            handler.post(() -> ((FullPageArea) fullPage).hideRoundVideoLayout());
        }
    }

    /**
     * Acts only when the activity was started with the store-show color-mode action and AppUtil
     * reports store show as supported; the support flag is checked after the intent action is
     * read.
     */
    private void processStoreShowAction(Context context) {
        Intent intent = null;
        if (context instanceof Activity) {
            intent = ((Activity) context).getIntent();
        }

        if (intent == null) {
            return;
        }

        String action = new SafeIntent(intent).getAction();
        if (!AppUtil.isStoreShowSupport()) {
            return;
        }

        if ("com.huawei.camera.store.show.COLOR_MODE_EXTENSION".equals(action)) {
            // The lookup runs 500 ms later against whatever renderer results exist then. If there
            // is no color mode result, nothing is clicked and the support flag stays set, so a
            // later setMode can try again.
            handler.postDelayed(() -> {
                RenderResult filterEffectRenderResult = null;
                if (allRendererResultInCurrentMode != null) {
                    filterEffectRenderResult = allRendererResultInCurrentMode.get(FeatureId.COLOR_MODE);
                }
                if (filterEffectRenderResult != null) {
                    View view = filterEffectRenderResult.getView();
                    if (view != null) {
                        view.performClick();
                    }
                    // Clearing the flag after a successful lookup keeps later setMode calls from
                    // clicking again.
                    AppUtil.setIsStoreShowSupport(false);
                }
            }, 500L);
        }
    }

    /**
     * Clears the conflict param, by passing null, for every feature in both lists and for the
     * car-only extras, using the same rule of true on the last call of each list.
     */
    private void restoreHidedFeatures() {
        handler.post(() -> {
            for (int i = 0, size = HIDED_FEATURES_WHEN_PREPARE.size(); i < size; i++) {
                uiService.setConflictParam(HIDED_FEATURES_WHEN_PREPARE.get(i),
                        null,
                        FeatureId.UI_LAYOUT_PROCESSOR,
                        i == size - 1);
            }

            for (int i = 0, size = HIDED_FEATURES_WHEN_START.size(); i < size; i++) {
                uiService.setConflictParam(HIDED_FEATURES_WHEN_START.get(i),
                        null,
                        FeatureId.UI_LAYOUT_PROCESSOR,
                        i == size - 1);
            }
            if (ProductTypeUtil.isCarProduct()) {
                uiService.setConflictParam(
                        FeatureId.WATER_DROP_TIMER_CAPTURE,
                        null,
                        FeatureId.UI_LAYOUT_PROCESSOR,
                        true);
                uiService.setConflictParam(
                        FeatureId.MUTE,
                        null,
                        FeatureId.UI_LAYOUT_PROCESSOR,
                        true);
            }
            // Posted from inside this runnable, so the tab bar comparison runs after the conflict
            // params above have been applied.
            updateLocationTabBar();
        });
    }

    private void showRoundVideoLayout() {
        Container fullPage = uiLayoutManager.getContainer(Location.FULL_PAGE_AREA);
        if (fullPage instanceof FullPageArea) {
            handler.post(() -> ((FullPageArea) fullPage).showRoundVideoLayout());
        }
    }

    /**
     * Refreshes the tab bar anti color only when both UI types are known and differ, for example
     * when the UI type changed while recording; equal types or a null type leave it alone.
     */
    private void updateLocationTabBar() {
        handler.post(() -> {
            UiType uiTypeStopRecord = uiService.getUiType();
            if (uiTypeStartRecord != null && uiTypeStopRecord != null && !uiTypeStartRecord.equals(uiTypeStopRecord)
                    && uiLayoutManager.getContainer(Location.TAB_BAR) instanceof TabContainer) {
                ((TabContainer) uiLayoutManager.getContainer(Location.TAB_BAR)).updateAntiColor(uiTypeStopRecord);
            }
        });
    }

    /**
     * true (menu open) hides four containers and the preview overlay; false shows the same
     * containers and the views on preview again, each under the more-menu source tag.
     */
    private void updateUiOnMoreShown(boolean show) {
        if (show) {
            uiService.hideContainer(Location.EFFECT_BAR, FROM_TYPE_MORE_MENU);
            uiService.hideContainer(Location.CURVE_AREA, FROM_TYPE_MORE_MENU);
            uiService.hideContainer(Location.INTELLIGENCE_AREA, FROM_TYPE_MORE_MENU);
            uiService.hideContainer(Location.FULL_PAGE_AREA, FROM_TYPE_MORE_MENU);
            uiLayoutManager.hidePreviewOverlay(true);
        } else {
            uiService.showContainer(Location.EFFECT_BAR, FROM_TYPE_MORE_MENU);
            uiService.showContainer(Location.CURVE_AREA, FROM_TYPE_MORE_MENU);
            uiService.showContainer(Location.INTELLIGENCE_AREA, FROM_TYPE_MORE_MENU);
            uiService.showContainer(Location.FULL_PAGE_AREA, FROM_TYPE_MORE_MENU);
            uiLayoutManager.showViewsOnPreview();
        }
    }

    /**
     * Passes the pause on to the curve bar position manager, and to the tip area and the footer
     * when they have the expected types.
     */
    public void onActivityPause() {
        curveBarPositionManager.onActivityPause();

        Container tip = uiLayoutManager.getContainer(Location.TIP_AREA);
        if (tip instanceof TipScreenArea) {
            ((TipScreenArea) tip).onPause();
        }

        Container footer = uiLayoutManager.getContainer(Location.FOOTER_BAR);
        if (footer instanceof FooterBarArea) {
            ((FooterBarArea) footer).onPause();
        }
    }

    /**
     * Resumes the setting menu's hide handling, then the tip area and the footer, when each has
     * the expected type.
     */
    public void onActivityResume() {
        View view = uiLayoutManager.getContainer(Location.SETTING_MENU).getView();
        if (view instanceof SettingMenuPage) {
            ((SettingMenuPage) view).resumeHideSettingMenu();
        }

        Container tip = uiLayoutManager.getContainer(Location.TIP_AREA);
        if (tip instanceof TipScreenArea) {
            ((TipScreenArea) tip).onResume();
        }

        Container footer = uiLayoutManager.getContainer(Location.FOOTER_BAR);
        if (footer instanceof FooterBarArea) {
            ((FooterBarArea) footer).onResume();
        }
    }

    /**
     * Replays a fade that was deferred during a camera switch, on the main thread after
     * TAB_BAR_WAIT_UPDATE_DELAY, and clears it so it plays once. With nothing pending the runnable
     * does nothing.
     */
    @Override
    public void onCurrentModeChanged(@NonNull ModePluginWrap modePluginWrap) {
        HandlerThreadUtil.runOnMainThread(true, () -> {
            if (tabAlphaInfo != null) {
                UiUtil.startValueAnimator(tabAlphaInfo.startAlpha, tabAlphaInfo.endAlpha, TAB_BAR_COMMON_FADE_DURATION,
                        new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float animatedValue = (float) animation.getAnimatedValue();
                                uiLayoutManager.setContainerAlphaOrVisibility(animatedValue, Location.TAB_BAR, FROM_TYPE_MORE_MENU);
                            }
                        });
                tabAlphaInfo = null;
            }
        }, TAB_BAR_WAIT_UPDATE_DELAY);
    }

    /**
     * Also delivered at registration because it is sticky. The tab bar and effect bar take the
     * event's margin width, and the curve area handles the event itself.
     */
    @Subscribe(sticky = true)
    public void onFullScreenNarrowEvent(@NonNull GlobalChangeEvent.FullScreenNarrowEvent event) {
        Container tab = uiLayoutManager.getContainer(Location.TAB_BAR);
        if (tab instanceof TabContainer) {
            TabContainer.applyMargin((TabContainer) tab, event.getMarginWidth());
        }

        Container effect = uiLayoutManager.getContainer(Location.EFFECT_BAR);
        if (effect instanceof EffectBar) {
            ((EffectBar) effect).setMargin(event.getMarginWidth());
        }

        Container curbeAera = uiLayoutManager.getContainer(Location.CURVE_AREA);
        if (curbeAera instanceof CurveArea) {
            ((CurveArea) curbeAera).doWhenFullScreenNarrowEvent(event);
        }
    }

    /**
     * When the event is disabled, the effect bar's toggle and transient margins drop to 0, while
     * the tab bar still gets the event's margin width.
     */
    @Subscribe(sticky = true)
    public void onPortraitMovieModeSwitch(@NonNull GlobalChangeEvent.PortraitMovieEvent event) {
        Container tab = uiLayoutManager.getContainer(Location.TAB_BAR);
        if (tab instanceof TabContainer) {
            TabContainer.applyMargin((TabContainer) tab, event.getMarginWidth());
        }

        Container effect = uiLayoutManager.getContainer(Location.EFFECT_BAR);
        if (effect instanceof EffectBar) {
            ((EffectBar) effect).setToggleMargin(event.isEnable() ? event.getMarginWidth() : 0);
            ((EffectBar) effect).setTransientMargin(event.isEnable() ? event.getMarginWidth() : 0);
        }

        Container curbeAera = uiLayoutManager.getContainer(Location.CURVE_AREA);
        if (curbeAera instanceof CurveArea) {
            ((CurveArea) curbeAera).doWhenPortraitMovieModeSwitch(event);
        }
    }

    @Override
    public void onUiType(UiType newType, boolean changed) {
        // Only the curve bar position manager follows UI type changes here.
        curveBarPositionManager.onUiType(newType, changed);
    }

    /**
     * A null mode is ignored. Every mode gets the effect-bar callback; a Recorder flow also gets
     * the recording callbacks, plus the round-video one on a BAL second display, and any other
     * flow gets the flash-options callback. The store-show launch action is checked last.
     */
    public void setMode(Mode mode, boolean prepareForPreview) {
        if (mode == null) {
            return;
        }
        curveBarPositionManager.setMode(context, mode, prepareForPreview);
        mode.getCaptureFlow().addCaptureProcessCallback(hideEffectTransientBarOnCaptureStart);
        if (mode.getCaptureFlow() instanceof Recorder) {
            mode.getCaptureFlow().addCaptureProcessCallback(hideFeaturesDuringRecording);
            if (BalProductUtil.isBalSecondDisplay()) {
                mode.getCaptureFlow().addCaptureProcessCallback(hideRoundVideoLayoutDuringRecording);
            }
        } else {
            mode.getCaptureFlow().addCaptureProcessCallback(hideFlashOptionsOnCaptureStart);
        }
        processStoreShowAction(context);
    }

    /**
     * A null switcher is ignored, and then the full-page listener is never attached.
     */
    public void setPageSwitcher(PageSwitcher pageSwitcher) {
        if (pageSwitcher != null) {
            pageSwitcher.addListener(hideContainersWhenFullPageShown);
        }
    }

    /**Judge whether to intercept key events while the setting menu is shown
     * @return true : key event is not dispatched
     *         false: key event is dispatched further
     */
    public boolean shouldInterceptKeyEvent() {
        // Intercepts only when the setting menu container is a SettingMenu whose view exists and
        // is VISIBLE; otherwise key events continue.
        Container container = uiLayoutManager.getContainer(Location.SETTING_MENU);
        if (container instanceof SettingMenu && container.getView() != null && container.getView().getVisibility() == View.VISIBLE) {
            Log.debug(TAG, "When setting menu show, do not dispatch key event");
            return true;
        }
        return false;
    }

    /**
     * Replaces the map reference; the setting-entry and color-mode lookups read from whatever map
     * was stored last.
     */
    public void updateAllRendererResult(Map<FeatureId, RenderResult> result) {
        this.allRendererResultInCurrentMode = result;
    }

    /**
     * Endpoints of a tab bar fade deferred during a camera switch, replayed by
     * onCurrentModeChanged.
     */
    private static class TabAlphaInfo {
        float startAlpha;
        float endAlpha;

        TabAlphaInfo(float startAlpha, float endAlpha) {
            this.startAlpha = startAlpha;
            this.endAlpha = endAlpha;
        }
    }
}
