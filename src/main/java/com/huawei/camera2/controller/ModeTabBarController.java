/*
 * Builds and drives the mode tab bar shown in the effect bar, letting the user pick among the
 * enabled modes listed by MivoViaModeConfig. init posts initTabData to the UI thread, which
 * registers for available-mode changes and mode switches, inflates the view and fills it through
 * refreshTabs (refreshData, then refreshTabTitleView). A tab click maps the tab index to a mode
 * name through a persisted "index:name," map, then queues the switch on the mode switch thread.
 * onSwitchModeBegin writes each switch target back into that same map. Capture callbacks remove
 * the bar from the effect bar during captures outside single-capture and story modes, and add it
 * back when the capture ends.
 */
package com.huawei.camera2.controller;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.ui.element.modetabbarview.ModeTabBarView;
import com.huawei.camera2.uiservice.renderer.RulerTabState;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SecurityUtil;

import app.shortcut.MivoViaModeConfig;
import app.shortcut.MivoViaModeConfig.ModeEntry2;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.mode3.ModePluginWrap;

public final class ModeTabBarController {
    /**
     * pluginManager and context are read directly by ModesChangedListener and RefreshTabsTask, not
     * only by this class.
     */
    PluginManagerInterface pluginManager;
    StartPreviewInterface startPreview;
    Context context;

    static final String TAG = "ModeTabBarController";
    private static final int DEFAULT_INDEX = 0;
    private ModeTabBarView tabBarView;
    private UiServiceInterface uiService;
    /**
     * Mode class names of the tabs, kept parallel to modeTitles: refreshData appends to both lists
     * together, and only for names not already present.
     */
    private CopyOnWriteArrayList modeNames = new CopyOnWriteArrayList();
    private CopyOnWriteArrayList modeTitles = new CopyOnWriteArrayList();
    /**
     * Set after the first initTabData, so later init calls neither register the listeners again
     * nor inflate a second view.
     */
    private boolean initialized = false;
    /**
     * Requested visibility, remembered so initTabData can apply it once the view exists, even when
     * showTabBar or hideTabBar ran before inflation.
     */
    private boolean visible = true;
    /**
     * Enabled entry of the story mode, captured by refreshData; its index overrides the stored tab
     * index when the target mode has a dynamic group.
     */
    private ModeEntry2 storyModeEntry;
    private PlatformService platformService;
    /**
     * Maps the clicked tab to a mode name and switches to it, unless it is already the current
     * mode.
     */
    private OnFunctionTabClickListener tabClickListener = new OnFunctionTabClickListener() {
        @Override
        public void onFunctionTabClicked(int tabIndex) {
            Log.debug(TAG, "onFunctionTabClicked, currentModeIndex = 0, targetTabIndex = " + tabIndex);
            ModePluginWrap currentMode = pluginManager.getCurrentMode();
            // Without a current mode configuration there is nothing to compare against, so the
            // click is ignored.
            if (currentMode == null || currentMode.getModeConfiguration2() == null) {
                return;
            }
            String currentModeName = resolveModeName(currentMode);
            ConcurrentHashMap<Integer, String> modeNameMap = loadModeNameMap();
            // A tab missing from the persisted map falls back to the first mode name; for example,
            // with the map {0→A, 1→B}, tab 4 gives that first name.
            String modeNameFromTab = modeNameMap.getOrDefault(tabIndex, MivoViaModeConfig.getFirstModeName());
            Log.debug(TAG, "onFunctionTabClicked:tab --- modeName in tab :" + modeNameFromTab);
            if (!Objects.equals(currentModeName, modeNameFromTab)) {
                // Group state is persisted before the switch is queued, using the clicked mode
                // name and the group of the mode being left.
                PreferencesUtil.persistIntegratedModeGroupState(modeNameFromTab, getModeGroupName(currentMode),
                        context);
                // The story mode is reached through its dynamic mode group name rather than as a
                // plain mode plugin.
                String targetModeName = "com.huawei.camera2.mode.story.StoryMode".equals(modeNameFromTab)
                        ? "DynamicStoryModeGroup" : modeNameFromTab;
                if (!"DynamicStoryModeGroup".equals(targetModeName)) {
                    // A mode the plugin manager cannot return yields null here, and the click is
                    // dropped without a switch.
                    ModePluginWrap targetModePlugin = pluginManager.getModePlugin(modeNameFromTab);
                    if (targetModePlugin == null) {
                        Log.debug(TAG, "mode " + modeNameFromTab + " is not available, just return");
                        return;
                    }
                    // The switch runs on the mode switch thread, not on the UI thread that
                    // delivered the click.
                    HandlerThreadUtil.runOnModeSwitchThread(new Runnable() {
                        @Override
                        public void run() {
                            pluginManager.setCurrentMode(targetModePlugin, true, true);
                        }
                    }, true);
                } else if (pluginManager instanceof PluginManagerController) {
                    HandlerThreadUtil.runOnModeSwitchThread(new Runnable() {
                        @Override
                        public void run() {
                            ((PluginManagerController) pluginManager).setCurrentModeGroup(targetModeName,
                                    true);
                        }
                    }, true);
                }
            }
        }
    };
    /**
     * Posts refreshTabs to the UI thread whenever the plugin manager reports a change in the
     * available modes.
     */
    private PluginManagerInterface.AvailableModesChangedListener availableModesListener =
            new ModesChangedListener(this);

    /**
     * Order matters: refreshData must add any new titles to the view before refreshTabTitleView
     * hands the title list and click listener to it.
     */
    final void refreshTabs() {
        Log.debug(TAG, "refresh");
        refreshData();
        refreshTabTitleView();
    }

    public ModeTabBarController(Activity activity) {
        this.context = activity;
    }

    /**
     * Fetches services from the camera environment, then posts initTabData to the UI thread. This
     * can run repeatedly, because addModeTabBar calls it for every enabled mode.
     */
    public void init(@NonNull PluginManagerInterface pluginManager, @NonNull PlatformService service) {
        final Log builder = Log.begin(TAG, "init");
        this.pluginManager = pluginManager;
        this.platformService = service;
        startPreview = ActivityUtil.getCameraEnvironment(context).get(StartPreviewManager.class);
        uiService = ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class);
        // A context that is not an Activity cannot post to the UI thread here, so the tab data is
        // never initialised in that case.
        if (!(context instanceof Activity)) {
            return;
        }
        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                initTabData();
            }
        });
        builder.end();
    }

    /**
     * Marks the tab bar as visible and shows its view if it exists.
     */
    public static void showTabBar(ModeTabBarController controller) {
        controller.visible = true;
        View tabBarView = controller.tabBarView;
        if (tabBarView != null) {
            tabBarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the tab bar as hidden and hides its view if it exists.
     */
    public static void hideTabBar(ModeTabBarController controller) {
        controller.visible = false;
        View tabBarView = controller.tabBarView;
        if (tabBarView != null) {
            tabBarView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the UI thread. The initialized guard makes listener registration, inflation and the
     * first refresh happen once per controller.
     */
    private void initTabData() {
        if (!initialized) {
            pluginManager.addAvailableModesChangedListener(availableModesListener);
            ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
            if (modeSwitchService != null) {
                modeSwitchService.addModeSwitchCallback2(modeSwitchCallback);
            } else {
                Log.warn(TAG, "mModeSwitchService is null!");
            }
            final Log builder = Log.begin(TAG, "initTabData");
            // mode tab bar layout
            View tabBarRootView = View.inflate(context, 2131558623, null);
            // If the inflated root is not a ModeTabBarView, tabBarView stays null and the view
            // calls guarded below are skipped.
            if (tabBarRootView instanceof ModeTabBarView) {
                tabBarView = (ModeTabBarView) tabBarRootView;
            }
            FrameLayout.LayoutParams tabBarViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            if (tabBarView != null) {
                tabBarView.setLayoutParams(tabBarViewParams);
                tabBarView.initTabView();
            }
            refreshTabs();
            builder.end();
            if (tabBarView != null) {
                // Applies any show or hide request made before the view existed.
                tabBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
        initialized = true;
    }

    /**
     * Called for a mode being set up. It registers or unregisters the aperture ruler on the bus
     * according to the mode, then either removes the bar or installs it for modes whose group is
     * enabled.
     */
    public void addModeTabBar(@NonNull final ModePluginWrap modePlugin, @NonNull PluginManagerInterface pmi,
            @NonNull PlatformService service) {
        final Log builder = Log.begin(TAG, "Add mode tab bar");
        uiService = ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class);

        String modeGroupName = modePlugin.getModeGroupId();
        String currentModeName = "";
        if (modePlugin.getModePlugin() != null && modePlugin.getModePlugin().getMode() != null) {
            currentModeName = modePlugin.getModePlugin().getMode().getModeName();
        }
        // Only the aperture photo and aperture video modes keep the aperture-level ruler's mode
        // tab bar registered on the event bus; every other mode unregisters it.
        if ("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode".equals(currentModeName)
                || "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode".equals(currentModeName)) {
            RulerTabState.findByFeature(FeatureId.APERTURE_LEVEL)
                    .ifPresent(state -> dealWithBusRegisterForAperture(state));
        } else {
            RulerTabState.findByFeature(FeatureId.APERTURE_LEVEL).ifPresent(state -> unregisterApertureBus(state));
        }

        // The bar is kept only for mode groups that MivoViaModeConfig marks as enabled.
        if (!MivoViaModeConfig.isModeEnabled(modeGroupName)) {
            uiService.removeViewIn(tabBarView, Location.EFFECT_BAR);
        } else {
            init(pmi, service);
            Log.info(TAG, "Current modeGroupName " + modeGroupName);
            // Hooks the mode's capture flow so the bar is hidden during captures and restored
            // afterwards.
            modePlugin.getModePlugin().getMode().getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
            // The status update touches views, so it is posted to the UI thread.
            ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                @Override
                public void run() {
                    updateCurrentStatus(modePlugin);
                }
            });
        }
        builder.end();
    }

    /**
     * Registers the ruler's mode tab bar with the activity bus; logs and returns when there is no
     * bus.
     */
    private void dealWithBusRegisterForAperture(RulerTabState state) {
        Bus bus = ActivityUtil.getBus(context);
        if (bus == null) {
            Log.error(TAG, "dealWithBusRegisterForAperture, bus is null");
            return;
        }
        bus.register(state.getModeTabBar());
    }

    /**
     * Static form of {@link #unregisterApertureBus(RulerTabState)} for the outlined callbacks.
     */
    public static void unregisterApertureBus(ModeTabBarController controller, RulerTabState state) {
        controller.unregisterApertureBus(state);
    }

    private void unregisterApertureBus(RulerTabState state) {
        Bus bus = ActivityUtil.getBus(context);
        if (bus == null) {
            Log.error(TAG, "dealWithBusRegisterForAperture, bus is null");
            return;
        }
        bus.unregister(state.getModeTabBar());
    }

    /**
     * Static form of {@link #updateCurrentStatus(ModePluginWrap)} for the outlined callbacks.
     */
    public static void updateCurrentStatus(ModeTabBarController controller, ModePluginWrap modePlugin) {
        controller.updateCurrentStatus(modePlugin);
    }

    /**
     * Adds the bar to the effect bar and selects a tab: the stored index (default "0"), or the
     * story entry's index when the mode has a dynamic group. For example, stored "2" with story
     * index 3 and a group present gives 3, which is written back as the stored index.
     */
    private void updateCurrentStatus(ModePluginWrap modePlugin) {
        uiService.addViewIn(tabBarView, Location.EFFECT_BAR);
        if (modePlugin != null) {
            boolean storyModeEnable = modePlugin.getModeGroup() != null;
            String defaultModeTabBarIndex = PreferencesUtil.readModeTabBarIndex(String.valueOf(DEFAULT_INDEX));
            int index = SecurityUtil.parseInt(defaultModeTabBarIndex);
            if (storyModeEntry != null && storyModeEnable) {
                index = storyModeEntry.getIndex();
                PreferencesUtil.writeModeTabBarIndex(Integer.toString(index));
            }
            Log.debug(TAG, "updateCurrentStatus index " + index);
            if (tabBarView != null) {
                tabBarView.handleOneTabClick(index);
            }
        }
    }

    public void pause() {
        if (tabBarView != null) {
            tabBarView.onPause();
        }
    }

    /**
     * The lists are cleared only when MivoViaModeConfig reports its config as available; otherwise
     * destroy leaves them untouched.
     */
    public void destroy() {
        if (!MivoViaModeConfig.isConfigAvailable()) {
            return;
        }
        modeNames.clear();
        modeTitles.clear();
        Log.info(TAG, "Mode TAB bar onDestroy");
    }

    /**
     * For each enabled entry the plugin manager supports, adds the name, the title and a material
     * view once. Unsupported entries are skipped, and repeated calls add nothing for names already
     * listed.
     */
    private void refreshData() {
        Log.debug(TAG, "refreshData, going");
        CopyOnWriteArrayList<ModeEntry2> enabledModes = MivoViaModeConfig.getEnabledEntries();
        for (ModeEntry2 modeItem : enabledModes) {
            String modeName = modeItem.getName();
            if (!pluginManager.isModeSupported(modeName)) {
                Log.debug(TAG, "modeName = " + modeName + " is not available, just return");
            } else {
                if (!modeNames.contains(modeName)) {
                    Log.debug(TAG, "add " + modeName);
                    modeNames.add(modeName);
                    // The title comes from the entry's string resource, so modeTitles holds
                    // display text in the same order as modeNames.
                    String title = context.getString(modeItem.getResId());
                    modeTitles.add(title);
                    tabBarView.addToMaterialViewList(title);
                } else {
                    Log.debug(TAG, "mode " + modeName + " already in list, no need to add title or view");
                }
                // Assigned even when the name was already listed, so each refresh keeps the latest
                // story entry.
                if ("com.huawei.camera2.mode.story.StoryMode".equals(modeName)) {
                    storyModeEntry = modeItem;
                }
            }
        }
    }

    private void refreshTabTitleView() {
        final Log builder = Log.begin(TAG, "refreshTabTitleView");
        // Gives the view the shared title list and attaches the click listener.
        tabBarView.setDataLists(modeTitles);
        tabBarView.setOnFunctionTabClickListener(tabClickListener);
        builder.end();
    }

    public ModeTabBarView getTabBarView() {
        return tabBarView;
    }

    /**
     * Hides the bar while a capture runs and restores it when the capture completes, fails or is
     * cancelled.
     */
    private CameraCaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessPrepare() {
            super.onCaptureProcessPrepare();
            // Preparation is handled as a capture start with no user event.
            onCaptureProcessStarted(null);
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType event) {
            Log.debug(TAG, "onCaptureProcessStarted");
            if (uiService == null) {
                return;
            }
            // Only captures outside the single-capture mode type and outside the story mode remove
            // the bar, and only when the mode group is enabled.
            if (!ModeType.SINGLE_CAPTURE.equals(pluginManager.getCurrentMode().getModeConfiguration2()
                            .getModeType())
                    && !"com.huawei.camera2.mode.story.StoryMode".equals(
                            resolveModeName(pluginManager.getCurrentMode()))) {
                String modeConfigId = pluginManager.getCurrentMode() == null ? null
                        : pluginManager.getCurrentMode().getModeGroupId();
                if (MivoViaModeConfig.isModeEnabled(modeConfigId)) {
                    uiService.removeViewIn(tabBarView, Location.EFFECT_BAR);
                }
            }
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult result) {
            updateEffectBarVisibility();
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure captureFailure) {
            super.onCaptureProcessFailed(captureFailure);
            updateEffectBarVisibility();
        }

        @Override
        public void onCaptureProcessCanceled() {
            super.onCaptureProcessCanceled();
            updateEffectBarVisibility();
        }

        // Shared by completion, failure and cancellation. The story mode is left alone; any other
        // mode gets the bar back if its group is enabled.
        private void updateEffectBarVisibility() {
            String tempStoryModeName = resolveModeName(pluginManager.getCurrentMode());
            if ("com.huawei.camera2.mode.story.StoryMode".equals(tempStoryModeName)) {
                return;
            }
            String modeConfigId = getModeGroupName(pluginManager.getCurrentMode());
            if (MivoViaModeConfig.isModeEnabled(modeConfigId)) {
                uiService.addViewIn(tabBarView, Location.EFFECT_BAR);
            }
        }
    };

    /**
     * Keeps the persisted tab map in step with every mode switch, not only with switches started
     * by tab clicks.
     */
    private ModeSwitchService.ModeSwitchCallback2 modeSwitchCallback =
            new ModeSwitchService.ModeSwitchCallback2() {
                @Override
                public void onSwitchModeBegin(@NonNull ModeSwitchService.ModeParam currentMode,
                        @NonNull ModeSwitchService.ModeParam targetMode) {
                    Log.debug(TAG, "onSwitchModeBegin targetMode is " + targetMode.name);
                    // A dynamic group's name is resolved through MivoViaModeConfig; otherwise the
                    // static group name decides whether the bar applies.
                    String curModeName = targetMode.dynamicGroup != null
                            ? MivoViaModeConfig.resolveModeName(targetMode.dynamicGroup.getName())
                            : targetMode.staticGroupName;
                    uiService = ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class);
                    if (MivoViaModeConfig.isModeEnabled(curModeName)) {
                        // The index is the stored tab index, or the story entry's index when the
                        // target has a dynamic group.
                        int index = getTabIndex(!(targetMode.dynamicGroup == null));
                        String modeName = targetMode.dynamicGroup != null
                                ? MivoViaModeConfig.resolveModeName(targetMode.dynamicGroup.getName())
                                : targetMode.name;
                        Log.debug(TAG, "onSwitchModeBegin targetMode  modeName is " + modeName);
                        // Example: the stored map {0→A, 1→B} and index 1 switching to C give {0→A,
                        // 1→C}, serialised as "k:v," pairs in map iteration order.
                        ConcurrentHashMap<Integer, String> map = loadModeNameMap();
                        map.put(index, modeName);
                        StringBuilder result = new StringBuilder();
                        for (Map.Entry<Integer, String> entry : map.entrySet()) {
                            result.append(entry.getKey()).append(":").append(entry.getValue()).append(",");
                        }
                        Log.info(TAG, "Write index." + result.toString());
                        PreferencesUtil.writeModeTabBarMapIndex(result.toString());
                        PreferencesUtil.persistIntegratedModeGroupState(modeName, curModeName, context);
                    } else {
                        Log.debug(TAG, "removeViewIn {}", "mode bar");
                        // Modes whose group is not enabled lose the bar from the effect bar.
                        uiService.removeViewIn(getTabBarView(), Location.EFFECT_BAR);
                    }
                }

                @Override
                public void onSwitchModeEnd() {
                    Log.debug(TAG, "targetMode is onSwitchModeEnd");
                }
            };

    /**
     * Uses the same index rule as updateCurrentStatus; the story override is also persisted as the
     * new stored tab index.
     */
    private int getTabIndex(boolean hasDynamicGroup) {
        int index;
        String defaultModeTabBarIndex = PreferencesUtil.readModeTabBarIndex(String.valueOf(DEFAULT_INDEX));
        index = SecurityUtil.parseInt(defaultModeTabBarIndex);
        if (storyModeEntry != null && hasDynamicGroup) {
            index = storyModeEntry.getIndex();
            PreferencesUtil.writeModeTabBarIndex(Integer.toString(index));
        }
        return index;
    }

    private String getModeGroupName(ModePluginWrap currentMode) {
        return (currentMode == null ? null : currentMode.getModeGroupId());
    }

    public static interface OnFunctionTabClickListener {
        void onFunctionTabClicked(int tabIndex);
    }

    /**
     * Builds the tab-to-mode map from the persisted "index:name," string. The default string is
     * made from the enabled entries, numbered from 0 in list order. For example, enabled A and B
     * give the default "0:A,1:B,", while a stored "2:C," yields {2→C} alone.
     */
    private static ConcurrentHashMap<Integer, String> loadModeNameMap() {
        ConcurrentHashMap<Integer, String> map = new ConcurrentHashMap<>();
        CopyOnWriteArrayList<ModeEntry2> enabledModes = MivoViaModeConfig.getEnabledEntries();
        int defaultIndex = 0;
        ConcurrentHashMap<Integer, String> defaultModeNameMap = new ConcurrentHashMap<>();
        for (ModeEntry2 entry : enabledModes) {
            String defaultModeName = entry.getName();
            defaultModeNameMap.put(defaultIndex, defaultModeName);
            defaultIndex += 1;
        }
        StringBuilder result = new StringBuilder();
        for (Map.Entry<Integer, String> entry : defaultModeNameMap.entrySet()) {
            result.append(entry.getKey()).append(":").append(entry.getValue()).append(",");
        }
        Log.info(TAG, "default map info." + result.toString());
        String tab = PreferencesUtil.readModeTabMapIndex(result.toString());
        String[] pairs = tab.split(",");
        for (String pair : pairs) {
            String[] parts = pair.split(":");
            // Pieces without exactly one colon, such as an empty string, are skipped.
            if (parts.length == 2) {
                map.put(SecurityUtil.parseInt(parts[0]), parts[1]);
            }
        }
        return map;
    }

    /**
     * Returns the resolved dynamic group name when the mode has a group, else the configuration
     * name, or null when neither is available.
     */
    private static String resolveModeName(ModePluginWrap currentMode) {
        if (currentMode == null) {
            return null;
        }
        DynamicModeGroup dynamicModeGroup = currentMode.getModeGroup();
        if (dynamicModeGroup != null) {
            return MivoViaModeConfig.resolveModeName(dynamicModeGroup.getName());
        }
        String name = null;
        if (currentMode.getModeConfiguration2() != null) {
            name = currentMode.getModeConfiguration2().getName();
        }
        return name;
    }
}
