/*
 * Wraps one camera mode plugin and drives its lifecycle. init binds the plugin to the camera
 * environment. activate attaches the mode's functions, applies conflict-resolved feature values
 * and builds a per-location map of UI elements; refreshFunctions later diffs the attached function
 * set, and deactivate detaches functions and clears that state. Core functions are picked through
 * a fixed feature-order list and are attached and valued before the rest, so the conflict filter
 * first sees only them and then the full set. The initialized flag, the UI element map and the
 * collected configuration are shared across these steps, and many methods rely on init having
 * stored the environment and mode configuration.
 */
package app.mode3;

import app.mode22.UiFunctionUtil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.ModeIndicatorService;
import com.huawei.camera2.api.plugin.ModePlugin;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.ModeNameSetter;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiControllerUtil;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.function.storage.StorageModeRequest;
import com.huawei.camera2.ui.render.MenuConfigurationRender;
import com.huawei.camera2.ui.render.RangeConfigurationRender;
import com.huawei.camera2.ui.render.RenderFactory;
import com.huawei.camera2.uiservice.FunctionConflictFilterInterface;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;
import com.huawei.emuicust.MetaBallLayout;
import com.huawei.layeredtest.LayeredTestManager;
import com.huawei.layeredtest.commands.CameraCharacteristicsCommand;

import app.shortcut.MivoViaModeConfig;

import app.mode2.FunctionPluginWrapper;
import app.mode2.ModeEnvironment;

import boottime.HardBootTracker;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import camera.service.ModeIndicatorImpl;

/**
 * The Mode Plugin wrapper
 */
public final class ModePluginWrap {
    /**
     * Static, so one lock is shared by every wrapper instance; it serializes prepareUiElements
     * across all modes, not just within this one.
     */
    private final static Object LOCK = new Object();
    /**
     * Subtracted from ALL_FEATURES for the photo mode, so there PREFER_STORAGE is attached with
     * the non-core functions instead of the core ones.
     */
    private static final List<FeatureId> PREFER_STORAGE_ONLY = Collections.singletonList(FeatureId.PREFER_STORAGE);
    /**
     * Feature ids whose functions count as core. The order of this list, not the order of the
     * given functions, decides the order in which selectCoreFunctions returns and attaches them.
     */
    private static final List<FeatureId> ALL_FEATURES = Arrays.asList(FeatureId.PREFER_STORAGE, FeatureId.RAW,
            FeatureId.AUTO_WATERMARK, FeatureId.FLASH, FeatureId.RENRIREL_FLASH, FeatureId.FLASH_FRONT_SOFT,
            FeatureId.FLASH_FRONT_SOFT_LEVEL, FeatureId.EXTERNAL_CONFLICT, FeatureId.COLOR_MODE, FeatureId.FLASH_ASSIST_FOCUS, FeatureId.FILTER_EFFECT_TOGGLE,
            FeatureId.VIDEO_STABILIZER, FeatureId.OIS, FeatureId.SENSOR_HDR, FeatureId.FRONT_LCD, FeatureId.BEAUTY_LEVEL,
            FeatureId.PORTRAIT_MODE, FeatureId.AI_MOVIE, FeatureId.LP_MODES_ENTRY, FeatureId.VIDEO_ENCODE,
            FeatureId.VIDEO_FPS, FeatureId.HIGH_QUALITY_MODE_CAPTURE, FeatureId.BEAUTY_LEVEL,
            FeatureId.BACK_SKIN_SMOOTH, FeatureId.FAIR_LIGHT_LIGHTSPOT, FeatureId.BEAUTY_PORTRAIT,
            FeatureId.PICTURE_IN_PICTURE, FeatureId.SLOW_MOTION_RESOLUTION, FeatureId.SLOW_MOTION_SETTING_FPS,
            FeatureId.SLOW_MOTION_FPS, FeatureId.STORY_TEMPLATE, FeatureId.COMPOSITION_RAW_RESOLUTION,
            FeatureId.AR_RESOLUTION, FeatureId.VIDEO_CUVA_HDR, FeatureId.PHOTO_RESOLUTION, FeatureId.VIDEO_RESOLUTION,
            FeatureId.TWINS_VIDEO_RESOLUTION, FeatureId.SUPER_RESOLUTION, FeatureId.BUTTON_BEST_MOMENT_ENTRY,
            FeatureId.AI_TRACKING_MODE_ENTRY, FeatureId.AI_TRACKING_RESOLUTION, FeatureId.SUPER_STABILIZER_ENTRY,
            FeatureId.COSPLAY_TEMPLATE, FeatureId.VLOG_TEMPLATE, FeatureId.VLOG_TOOLS,
            FeatureId.BUTTON_BACK_AS_FRONT_ENTRY, FeatureId.BUTTON_BACK_SELFIE_ENTRY);

    /**
     * modeName, modeTag and modePlugin together make up the identity used by equals and hashCode.
     */
    private final String modeName;
    private final String modeTag;
    private final ModePlugin modePlugin;
    /**
     * The core functions to be attached
     */
    private List<FunctionInterface> coreFunctions;

    /**
     * non-core functions to be attached
     */
    private List<FunctionInterface> nonCoreFunctions;
    /**
     * Functions merged into the full list during activate and attached as non-core. They get no
     * conflict entry from buildConflictParams and no applyFunctionValues pass.
     */
    private List<FunctionInterface> extraFunctions;
    /**
     * Conflict map from the mode (and its dynamic group) for the current activation, later
     * extended with a disable entry for each non-core function.
     */
    private Map<FeatureId, ConflictParamInterface> conflictParams;
    /**
     * True only between the end of activate and the next deactivate. Writes and reads happen under
     * this object's monitor; refreshFunctions refuses to run while it is false.
     */
    private boolean initialized = false;
    private ModeConfiguration modeConfiguration;
    private DynamicModeGroup dynamicModeGroup;
    /**
     * Location to UI elements for the active mode. activate replaces it, refreshFunctions adds and
     * removes entries, deactivate clears it, and getUiElements reads it, all under this object's
     * monitor.
     */
    private Map<Location, List<UiElement>> uiElementMap = new ConcurrentHashMap<>(30);
    private CameraEnvironment cameraEnvironment;
    private Configuration configuration;
    private Handler mainHandler;
    /**
     * Raw-typed list of FunctionPluginWrapper. setFunctionLists replaces it with a fresh copy, and
     * refreshFunctions edits it in place.
     */
    private CopyOnWriteArrayList attachedFunctions = new CopyOnWriteArrayList<>();
    private StartPreviewInterface startPreviewManager;

    /**
     * Wrappers in this list get preAttach and attach during activate, as do wrappers whose own
     * configuration says always attach; the others only get activate.
     */
    private List<FunctionPluginWrapper> alwaysAttachFunctions = new CopyOnWriteArrayList<>();
    private PlatformService platformService;
    private ActivityLifeCycleService lifeCycleService;
    private CameraService cameraService;
    /**
     * Last value pushed to each FeatureId, so applyFunctionValues skips a set when the value has
     * not changed. For example, if the core pass sets FLASH to "on" and the second pass also
     * yields "on", the second set is skipped. It is cleared before the first core pass of each
     * activate.
     */
    private final HashMap featureValueCache = new HashMap<>(30);
    private String selectedName = "";

    /**
     * Why the next switch to this mode happens (for example "fold_state_change"); set by the caller
     * just before the switch.
     */
    private String modeChangeReason;

    /**
     * Package-private so MenuConfigChangeRunnable can read it through ListenerMapOwner.outer;
     * deactivate clears it.
     */
    final ConcurrentHashMap<Location, MenuConfiguration.MenuConfigurationChangeListener> menuListenerMap = new ConcurrentHashMap<>(30);

    /**
     * One shared listener, registered by renderConfigurations on every option and range
     * configuration it walks, whether or not a renderer was found.
     */
    private final MenuConfiguration.MenuConfigurationChangeListener menuChangeListener = new
            ListenerMapOwner(this) {
                @Override
                public final void changed(@NonNull MenuConfiguration changeObj) {
                    // Runs the change on the main looper through mainHandler, which init creates,
                    // passing this listener so the runnable reaches the wrapper through outer.
                    // deactivate drops any posts still pending.
                    mainHandler.post(new MenuConfigChangeRunnable(this, changeObj));
                }
            };

    /**
     * Constructor
     *
     * @param plugin  the mode plugin
     * @param name    the mode name
     * @param modeTag the mode tag
     */
    public ModePluginWrap(@NonNull ModePlugin plugin, @NonNull String name, @NonNull String modeTag) {
        modePlugin = plugin;
        modeName = name;
        this.modeTag = modeTag;
    }

    /**
     * Builds a RenderFactory from the environment's Bus, PlatformService and UiController, so init
     * must have run. For each option and range configuration it looks up a renderer by location
     * and type. If a renderer exists, it reuses the configuration's existing UI element or renders
     * a new one, and skips null results.
     */
    private ArrayList<UiElement> renderConfigurations(final Configuration configuration) {
        final ArrayList<UiElement> uiElements = new ArrayList<>(10);
        MenuConfigurationRender renders;
        RenderFactory renderFactory = new RenderFactory(cameraEnvironment.get(Bus.class), cameraEnvironment.get
                (PlatformService.class), cameraEnvironment.get(UiController.class));
        for (OptionConfiguration option : configuration.getOptionConfigurations()) {
            renders = renderFactory.getMenuConfigurationRender(option.getLocation(), option.getType());
            if (renders != null) {
                UiElement uiElement = option.getUiElement();
                if (uiElement == null) {
                    uiElement = renders.render(getContext(), option);
                }
                if (uiElement != null) {
                    uiElements.add(uiElement);
                }
            }

            option.addConfigurationChangeListener(menuChangeListener);
        }
        for (RangeConfiguration rangeConfiguration : configuration.getRangeConfigurations()) {
            RangeConfigurationRender rangeConfigurationRender = renderFactory.getRangeConfigurationRender
                    (rangeConfiguration.getLocation(), rangeConfiguration.getType());
            if (rangeConfigurationRender != null) {
                UiElement uiElement = rangeConfiguration.getUiElement();
                if (uiElement == null) {
                    uiElement = rangeConfigurationRender.render(getContext(), rangeConfiguration);
                }
                if (uiElement != null) {
                    uiElements.add(uiElement);
                }
            }
            rangeConfiguration.addConfigurationChangeListener(menuChangeListener);
        }
        return uiElements;
    }

    /**
     * Pulls each function's value from the conflict filter and pushes it only when it is non-null
     * and differs from the cached value. A null list does nothing.
     */
    private void applyFunctionValues(FunctionConflictFilterInterface ruler, List<FunctionInterface> functions, boolean
            needFixedFeature) {
        if (functions == null) {
            return;
        }
        for (FunctionInterface function : functions) {
            String value = ruler.getValue(function.getFeatureId());
            if (value != null && !value.equals(featureValueCache.get(function.getFeatureId()))) {
                // Persisting is allowed only on passes that ask for it (the core and second core
                // passes in activate) and only for features the filter marks as needing
                // persistence; the non-core pass never persists.
                boolean needPersist = needFixedFeature && ruler.needPersist(function.getFeatureId());
                Log funSetLog = Log.beginTrace("f", "function.set " + function.getFeatureId());
                UiFunctionUtil.setFunctionValue(function, value, new UiFunctionUtil.FunctionSetParams(needPersist,
                        false, true), "attach");
                // Cache is updated after the set, so a repeated value in a later pass is skipped.
                featureValueCache.put(function.getFeatureId(), value);
                funSetLog.end();
            }
        }
    }

    /**
     * Builds and modifies conflict parameters for the given functions.
     *
     * @param functions       the given functions
     * @param conflictParams  the given conflict parameters
     * @return modified conflict parameters
     */
    public static Map buildConflictParams(List functions, Map conflictParams) {
        if (functions == null) {
            return conflictParams;
        }
        Map params = new HashMap(30);
        if (conflictParams != null) {
            params.putAll(conflictParams);
        }

        FunctionInterface function;

        for (Object value : functions) {
            function = (FunctionInterface) value;
            params.put(function.getFeatureId(), function.getFeatureId() == FeatureId.MIRROR ? new ConflictParam().restoreDefault().disable
                    (CameraUtil.getFrontMirrorDisabledStringId())
                    : new ConflictParam().restoreDefault().disable());
        }

        return params;
    }

    /**
     * Short-circuits. When MivoViaModeConfig is enabled for the mode, it returns false without
     * asking the mode plugin; otherwise it returns the plugin's answer.
     */
    public static boolean handleBackPressed(ModePluginWrap plugin) {
        return !MivoViaModeConfig.isEnabledForMode(plugin) && plugin.modePlugin.onBackPressed();

    }

    /**
     * Attaches in list order, each inside its own trace, then logs all attached functions in one
     * line.
     */
    private static void attachFunctions(List functions, ModeEnvironment env) {
        StringBuilder sb = new StringBuilder("Attach functions:");
        FunctionInterface function;
        Log functionTraceLog;
        for (Object value : functions) {
            function = (FunctionInterface) value;
            functionTraceLog = Log.beginTrace("f", "attach " + function.getFeatureId());
            function.attach(env);
            functionTraceLog.end();
            sb.append(" ").append(function);
        }
        Log.info("f", Log.Domain.WKF, sb.toString());
    }

    /**
     * Walks the core feature list in its own order and, for each feature, takes the first function
     * carrying that id. Functions whose id is not in the list are left out. Needs
     * modeConfiguration, so init must have run.
     */
    private ArrayList selectCoreFunctions(List functions) {
        List coreFeatures;
        if ("com.huawei.camera2.mode.photo.PhotoMode".equals(modeConfiguration.getName())) {
            coreFeatures = CollectionUtil.subtraction(ALL_FEATURES, PREFER_STORAGE_ONLY);
        } else {
            coreFeatures = ALL_FEATURES;
        }
        ArrayList coreFunctions = new ArrayList(10);
        for (Object coreFeature : coreFeatures) {
            for (Object function : functions) {
                if (((FeatureId) coreFeature).equals(((FunctionInterface) function).getFeatureId())) {
                    coreFunctions.add(function);
                    break;
                }
            }
        }
        return coreFunctions;
    }

    /**
     * Returns the hint of the first tip configuration that has one, or null for a null
     * configuration or when no tip has a hint.
     */
    private static TipConfiguration.HintContent findHintContent(Configuration config) {
        if (config == null) {
            return null;
        }
        for (TipConfiguration tipConfiguration : config.getTipConfigurations()) {
            if (tipConfiguration != null && tipConfiguration.getHintContent() != null) {
                return tipConfiguration.getHintContent();
            }
        }
        return null;
    }

    /**
     * Gets plugin simple name.
     *
     * @param plugin the plugin wrapper
     * @return the plugin simple name
     */
    public static String getPluginSimpleName(ModePluginWrap plugin) {
        if (plugin != null && plugin.modePlugin != null) {
            return plugin.modePlugin.getClass().getSimpleName();
        }
        return "";
    }

    /**
     * Calls prepareUi before reading the configuration and UI elements, since those reads follow
     * it. A prepare step over 10 ms is logged as a warning. The result holds the rendered
     * configuration elements first, then the plugin's own elements.
     */
    private ArrayList<UiElement> prepareUiElements(FunctionPluginWrapper wrapper) {
        synchronized (LOCK) {
            long startTime = System.currentTimeMillis();
            wrapper.getPlugin().prepareUi();
            String className = wrapper.getPlugin().getClass().getSimpleName();
            long prepareCost = System.currentTimeMillis() - startTime;
            if (prepareCost > 10L) {
                Log.warn("d", className + ".prepareUI() cost " + prepareCost + "ms");
            }
            ArrayList<UiElement> uiElements = new ArrayList<>(10);
            Configuration configuration = wrapper.getPlugin().getConfiguration();
            if (configuration != null) {
                uiElements.addAll(renderConfigurations(configuration));
            }
            List<UiElement> uiElementList = wrapper.getPlugin().getUiElements();
            if (uiElementList != null) {
                uiElements.addAll(uiElementList);
            }
            return uiElements;
        }
    }

    /**
     * Initializes the mode plugin
     *
     * @param environment  the camera environment
     * @param pluginManagerController the plugin manager controller
     */
    public final void init(@NonNull CameraEnvironment environment, @NonNull PluginManagerController
            pluginManagerController) {
        long startTime = System.currentTimeMillis();
        cameraEnvironment = environment;
        modePlugin.init(environment, pluginManagerController);
        HardBootTracker.logInitCost(startTime, modePlugin.getClass().getSimpleName());
        modeConfiguration = modePlugin.getConfiguration().getModeConfiguration();
        mainHandler = new Handler(Looper.getMainLooper());
        platformService = environment.get(PlatformService.class);
        lifeCycleService = platformService.getService(ActivityLifeCycleService.class);
        cameraService = environment.get(CameraService.class);
    }

    /**
     * Checks if this mode is available
     *
     * @param silentCameraCharacteristics the camera characteristics of current camera
     * @return the mode plugin availability
     */
    public final boolean checkAvailable(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        LayeredTestManager.dispatch(silentCameraCharacteristics,
                CameraCharacteristicsCommand.CameraCharacteristicsFlag.MODE_IS_AVAILABLE);
        return modePlugin.isAvailable(silentCameraCharacteristics);
    }

    /**
     * Test if the given camera id is supported by this mode.
     *
     * @param cameraId the given camera id
     * @return the supported state
     */
    public final boolean supportsCamera(int cameraId) {
        return (modeConfiguration.getSupportedCamera() & cameraId) == cameraId;
    }

    /**
     * if the mode is Video mode, return true, else return false
     *
     * @return the mode Type
     */
    public final boolean isVideoMode() {
        return modeConfiguration != null && modeConfiguration.getModeType() == ModeType.VIDEO_CAPTURE;
    }

    /**
     * 返回键处理。
     * 1、若有功能拦截返回键，则返回true。
     * 2、若存在退出屏障，由其检查。
     * 3、否则，由mode处理返回键。
     *
     * @return 是否处理返回键
     */
    @SuppressFBWarnings("IS2_INCONSISTENT_SYNC")
    public final boolean onBackPressed() {
        for (Object functionPluginWrapper : attachedFunctions) {
            if (((FunctionPluginWrapper) functionPluginWrapper).getPlugin().onBackPressed()) {
                return true;
            }
        }

        // The exit barrier is consulted only when the indicator service is a ModeIndicatorImpl and
        // the barrier is set; its answer is returned and the mode plugin is not asked.
        ModeIndicatorService modeIndicatorService = platformService.getService(ModeIndicatorService.class);
        if (modeIndicatorService instanceof ModeIndicatorImpl) {
            ModeIndicatorService.ExitBarrier exitBarrier = ((ModeIndicatorImpl) modeIndicatorService).getExitModeBarrier();
            if (exitBarrier != null) {
                return exitBarrier.check(new UiCallbackAdapter(this));
            }
        }

        return modePlugin.onBackPressed();
    }

    /**
     * 刷新已附加的功能
     *
     * @param uiService          the UiServiceImpl
     * @param function           the functions to keep attached
     * @param storageModeRequest the StorageModeRequest
     */
    public final void refreshFunctions(final UiServiceImpl uiService, final ArrayList<FunctionPluginWrapper> function,
                                       final StorageModeRequest storageModeRequest) {
        synchronized (this) {
            // The initialized check also ensures activate has set configuration, which both
            // branches below write to.
            if (!initialized) {
                Log.error("f", "refreshFunctions must after isInitialized");
                return;
            }
        }
        Log log;
        log = Log.begin("f", "processRefreshFunctions");
        // Computed before attachedFunctions changes, so only wrappers not yet attached are added.
        List<FunctionPluginWrapper> added = CollectionUtil.subtraction(function, attachedFunctions);
        List<FunctionPluginWrapper> removed;

        ArrayList<UiElement> addedUiElements;
        if (added.size() > 0) {
            if (added.size() <= 0) {
                Log.debug("f", "refreshFunctions with no function added");
            } else {
                Log processAdded = Log.begin("f", "processAddedFunctions");
                addedUiElements = new ArrayList<>(10);

                long preAttachStart;
                long attachStart;
                String addSimpleName;
                for (FunctionPluginWrapper wrapper : added) {

                    preAttachStart = System.currentTimeMillis();
                    wrapper.preAttach(modePlugin.getMode());
                    addSimpleName = wrapper.getPlugin().getClass().getSimpleName();
                    HardBootTracker.logPreAttachCost(preAttachStart, addSimpleName);

                    ArrayList<UiElement> uiElements = prepareUiElements(wrapper);
                    addedUiElements.addAll(uiElements);

                    attachStart = System.currentTimeMillis();
                    // attach comes after prepareUiElements, so UI is prepared from the preAttach
                    // state, in the same order activate uses.
                    wrapper.attach(modePlugin.getMode());
                    addSimpleName = wrapper.getPlugin().getClass().getSimpleName();
                    HardBootTracker.logAttachCost(attachStart, addSimpleName);

                    Configuration functionConfiguration = wrapper.getPlugin().getConfiguration();
                    configuration.add(functionConfiguration);
                }

                // All new elements go into the shared map in one locked step, so getUiElements
                // never sees a partial batch.
                synchronized (this) {
                    UiControllerUtil.addUiElementListToMap(uiElementMap, addedUiElements);
                }
                attachedFunctions.addAll(added);
                processAdded.end();

            }
        } else {
            Log.error("f", "refreshFunctions with no function added");
        }

        // Computed after the added wrappers joined attachedFunctions. They are in the wanted list
        // too, so they never show up here.
        removed = CollectionUtil.subtraction(attachedFunctions, function);
        if (removed.size() > 0) {
            if (removed.size() <= 0) {
                Log.debug("f", "refreshFunctions with no function removed");
            } else {
                Log processRemoves = Log.begin("f", "processRemovedFunctions");
                long detachStart;
                String removeSimpleName;
                Configuration configuration;
                List<UiElement> uiElementList;
                ArrayList<UiElement> removeUiElements = new ArrayList<>(10);
                for (FunctionPluginWrapper wrapper : removed) {
                    //get uiElements
                    ArrayList<UiElement> uiElementsTemp = new ArrayList<>(10);
                    // Collects only UI elements the configurations already hold; nothing is
                    // rendered here, so removal matches the elements stored at prepare time.
                    configuration = wrapper.getPlugin().getConfiguration();
                    for (OptionConfiguration option : configuration.getOptionConfigurations()) {
                        UiElement uiElement = option.getUiElement();
                        if (uiElement != null) {
                            uiElementsTemp.add(uiElement);
                        }
                    }
                    for (RangeConfiguration rangeConfiguration : configuration.getRangeConfigurations()) {
                        UiElement uiElement = rangeConfiguration.getUiElement();
                        if (uiElement != null) {
                            uiElementsTemp.add(uiElement);
                        }
                    }
                    uiElementList = wrapper.getPlugin().getUiElements();
                    if (uiElementList != null) {
                        uiElementsTemp.addAll(uiElementList);
                    }
                    removeUiElements.addAll(uiElementsTemp);
                }
                synchronized (this) {
                    // Elements leave the map before any detach runs, so readers stop getting them
                    // first.
                    UiControllerUtil.removeUiElementListFromMap(uiElementMap, removeUiElements);
                }
                for (FunctionPluginWrapper wrapper : removed) {
                    detachStart = System.currentTimeMillis();
                    wrapper.getPlugin().detach();
                    removeSimpleName = wrapper.getPlugin().getClass().getSimpleName();
                    HardBootTracker.logDetachCost(detachStart, removeSimpleName);

                    Configuration detachConfiguration = wrapper.getPlugin().getConfiguration();
                    // Writes the field, not the local configuration variable used in the loop
                    // above.
                    this.configuration.remove(detachConfiguration);
                }
                attachedFunctions.removeAll(removed);
                processRemoves.end();
            }
        } else {
            Log.error("f", "refreshFunctions with no function removed");
        }
        Log.info("f", "invoke onCurrentModeRefreshCompleted()");
        storageModeRequest.onCurrentModeRefreshCompleted();
        log.end();
        // A null uiService skips the effect bar refresh, but the storage callback above has
        // already run.
        if (uiService != null) {
            uiService.updateOldEffectBarUiElements(getUiElements(Location.EFFECT_BAR));
        }
    }

    /**
     * Records why this mode is being switched to, so listeners of the switch can tell a fold
     * transition from an ordinary change.
     *
     * @param reason the change reason, for example "fold_state_change"
     */
    public final void setModeChangeReason(String reason) {
        // Only stores the reason; callers set it before the switch to this mode.
        this.modeChangeReason = reason;
    }

    /**
     * Set mode group
     *
     * @param dynamicModeGroup mode group
     */
    public final void setModeGroup(DynamicModeGroup dynamicModeGroup) {
        String groupName = dynamicModeGroup != null ? dynamicModeGroup.getName() : null;
        Log.debug("f", getPluginSimpleName(this) + " setModeGroup " + groupName);

        Mode plugin = modePlugin.getMode();
        if (plugin instanceof ModeNameSetter) {
            ((ModeNameSetter) plugin).setDynamicModeGroup(dynamicModeGroup);
        }
        this.dynamicModeGroup = dynamicModeGroup;
    }

    /**
     * 功能列表
     */
    public final void setFunctionLists(List coreFunctions, ArrayList nonCoreFunctions, ArrayList attachedFunctions,
                                       List alwaysAttachFunctions, ArrayList extraFunctions) {
        this.coreFunctions = coreFunctions;
        this.nonCoreFunctions = nonCoreFunctions;
        this.extraFunctions = extraFunctions;
        this.attachedFunctions = new CopyOnWriteArrayList(attachedFunctions);
        this.alwaysAttachFunctions = alwaysAttachFunctions;
    }

    /**
     * 设置modeName
     */
    public final void applyModeName() {
        Mode plugin = modePlugin.getMode();
        if (plugin instanceof ModeNameSetter) {
            String name = "";
            if ((modePlugin.getConfiguration() != null) && (modePlugin.getConfiguration().getModeConfiguration() !=
                    null)) {
                name = modePlugin.getConfiguration().getModeConfiguration().getName();
            }
            Log.debug("f", "setModeNameAndGroup modeName = {} , dynamicModeGroup = {}", name, dynamicModeGroup);

            ((ModeNameSetter) plugin).setModeName(name);
            ((ModeNameSetter) plugin).setDynamicModeGroup(dynamicModeGroup);
        }
    }

    /**
     * 设置当前选择的modeName
     */
    public final void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }

    /**
     * 激活自身
     *
     * @param uiService         the UiServiceImpl
     * @param modeChangeRequest the conflict filter
     * @param environment       ModeEnvironment
     * @param modeCallBack      the CurrentModeAttachListener
     */
    public final void activate(@NonNull UiServiceImpl uiService, @NonNull FunctionConflictFilterInterface
            modeChangeRequest, @NonNull ModeEnvironment environment,
                               @NonNull PluginManagerInterface.CurrentModeAttachListener modeCallBack) {
        if (lifeCycleService != null && lifeCycleService.isActivityPaused()) {
            Log.warn("f", "CameraActivity is paused,just return.");
            return;
        }
        if (cameraService != null && cameraService.isCloseState()) {
            Log.warn("f", "Camera is closed,just return.");
            if (startPreviewManager == null) {
                startPreviewManager = cameraEnvironment.get(StartPreviewManager.class);
            }
            startPreviewManager.cancelExecutingTask();

            return;
        }

        ModePlugin plugin = modePlugin;
        final Log activateFunctionLog;
        String pluginSimpleName = plugin.getClass().getSimpleName();
        activateFunctionLog = Log.begin("f", pluginSimpleName + " active");

        Log.info("f", "Is current mode burst mode=" + "com.huawei.camera2.mode.burst.BurstMode".equals(modeConfiguration.getName())
                + " , current thread is " + Thread.currentThread());
        long activeStart = System.currentTimeMillis();
        // The name and group are pushed into the mode before active() so the plugin sees them.
        applyModeName();
        plugin.active();
        // The configuration is captured after active(), so function configurations merged later
        // land in this object.
        configuration = plugin.getConfiguration();
        long activeCost = System.currentTimeMillis() - activeStart;
        if (activeCost > 10L) {
            Log.warn("d", pluginSimpleName + ".active() cost " + activeCost + "ms");
        }
        activateFunctionLog.end();

        modeCallBack.onCurrentModeAttachStarted();
        Log throwPreAttach = Log.begin("f", "activeCoreFunctions");
        Log deprecatedPluginPreAttach = Log.begin("f", "deprecatedPluginPreAttach");
        // Only always-attach wrappers are pre-attached here; their attach happens after the UI map
        // is built.
        for (Object wrapperObj : attachedFunctions) {
            FunctionPluginWrapper wrapper = (FunctionPluginWrapper) wrapperObj;
            if (CollectionUtil.contains(alwaysAttachFunctions, wrapper) || wrapper.getFunctionConfiguration2().isAlwaysAttach()) {

                long preAttachStart = System.currentTimeMillis();
                Log preAttach = Log.beginTrace("f", "preAttach " + wrapper.getId());
                wrapper.preAttach(modePlugin.getMode());
                preAttach.end();
                HardBootTracker.logPreAttachCost(preAttachStart, wrapper.getPlugin().getClass().getSimpleName());
            }
        }
        deprecatedPluginPreAttach.end();

        final Log coreFunctionToAttach;
        coreFunctionToAttach = Log.begin("f", "activeCoreFunctions");
        List coreFunctionsTemp = selectCoreFunctions(coreFunctions);
        attachFunctions(coreFunctionsTemp, environment);
        // Conflicts are fetched after core functions attach and before the filter update.
        // Resolve-once is off for this first pass and turned on after the full pass.
        conflictParams = getFeatureConflicts(environment);
        modeChangeRequest.enableResolveOnceSetConflictParam(false);
        modeChangeRequest.update(conflictParams, coreFunctionsTemp, environment);
        // Clearing the cache makes the core pass push every resolved value, even one equal to the
        // previous activation's value.
        featureValueCache.clear();
        applyFunctionValues(modeChangeRequest, coreFunctionsTemp, true);
        coreFunctionToAttach.end();
        throwPreAttach.end();

        modeCallBack.onCoreFunctionsAttached();

        if (AppUtil.isShouldShowSettingMenu()) {
            uiService.setFeatureEnabled(false);
            AppUtil.setIsShouldShowSettingMenu(false);

            ViewGroup moveButton = uiService.getMoveCaptureButton();
            if (moveButton instanceof MetaBallLayout) {
                ((MetaBallLayout) moveButton).skipNextModeUpdate();
            }
        }
        Log nonCoreLog = Log.begin("f", "activeNonCoreFunctions");

        // Adds restore-default-and-disable entries for each non-core function on top of the mode's
        // conflicts.
        conflictParams = buildConflictParams(nonCoreFunctions, conflictParams);

        // Full list of core, non-core and extra functions. Subtracting the selected core functions
        // leaves the rest to attach now, including core-list functions whose feature is not in
        // ALL_FEATURES.
        List functionsTemp = CollectionUtil.copyArray(coreFunctions);
        if (nonCoreFunctions != null) {
            functionsTemp.addAll(nonCoreFunctions);
        }

        if (extraFunctions != null) {
            functionsTemp.addAll(extraFunctions);
        }

        List nonCoreFunctionsTemp = CollectionUtil.subtraction(functionsTemp, selectCoreFunctions(coreFunctions));

        attachFunctions(nonCoreFunctionsTemp, environment);

        modeChangeRequest.update(conflictParams, functionsTemp, environment);
        modeChangeRequest.enableResolveOnceSetConflictParam(true);

        // Core values are applied again after the full update with persistence allowed, and
        // non-core values without it. Values unchanged since the core pass are skipped by the
        // cache.
        applyFunctionValues(modeChangeRequest, coreFunctions, true);
        applyFunctionValues(modeChangeRequest, nonCoreFunctions, false);

        long startTime = System.nanoTime();
        // Runs after both value passes, and only for the core function list.
        modeChangeRequest.removeOneTimeParam(coreFunctions);
        long endTime = System.nanoTime();
        Log.info("f", "conflictFilter.removeOneTimeParam cost [" + Util.getMillSeconds(startTime, endTime) +
                "ms] ");

        final Log deprecatedAttachLog = Log.begin("f", "deprecatedPluginAttach");
        final Log initUiElements = Log.begin("f", "initUiElements");
        // The map is built from the mode's own elements, its rendered configuration, and each
        // attached wrapper's prepared elements, in that order, then replaces the previous map in
        // one locked write.
        ArrayList<UiElement> uiElements = new ArrayList<>(10);
        List<UiElement> elements = modePlugin.getUiElements();
        if (elements != null) {
            uiElements.addAll(elements);
        }
        Log configurationLog = Log.begin("f", modePlugin.getClass().getSimpleName().concat("getConfiguration"));
        Configuration configuration = modePlugin.getConfiguration();
        if (configuration != null) {
            uiElements.addAll(renderConfigurations(configuration));
        }
        configurationLog.end();
        StringBuilder functionList = new StringBuilder();
        Log getUIElementLog = Log.begin("f", Log.Domain.MISC, " getUiElements");
        for (Object wrapperObj : attachedFunctions) {
            FunctionPluginWrapper wrapper = (FunctionPluginWrapper) wrapperObj;
            functionList.append(wrapper.getPlugin().getClass().getSimpleName()).append(" ");
            uiElements.addAll(prepareUiElements(wrapper));
        }
        Log.info("f", "getUiElement of " + functionList);
        getUIElementLog.end();
        synchronized (this) {
            uiElementMap = UiControllerUtil.uiElementListToMap(uiElements);
        }
        initUiElements.end();
        // Always-attach wrappers are attached, the others are activated, and every wrapper's
        // configuration is merged into the field captured after active().
        for (Object wrapperObj : attachedFunctions) {
            final FunctionPluginWrapper wrapper = (FunctionPluginWrapper) wrapperObj;
            if (CollectionUtil.contains(alwaysAttachFunctions, wrapper) || wrapper.getFunctionConfiguration2().isAlwaysAttach()) {
                long attachStart = System.currentTimeMillis();
                Log attachLog = Log.beginTrace("f", "attach " + wrapper.getId());
                wrapper.attach(modePlugin.getMode());
                attachLog.end();
                HardBootTracker.logAttachCost(attachStart, wrapper.getPlugin().getClass().getSimpleName());
            } else {
                wrapper.activate(modePlugin.getMode());
            }

            Configuration detachConfiguration = wrapper.getPlugin().getConfiguration();
            this.configuration.add(detachConfiguration);
        }
        synchronized (this) {
            // Set before the UI update and completion callback, so refreshFunctions called from
            // them passes its guard.
            initialized = true;
        }
        deprecatedAttachLog.end();
        Log updateUIForMode = Log.beginTrace("f", "updateUi");
        // Effect bar elements are read from the map built above.
        uiService.updateUiForMode(functionsTemp, modePlugin);
        uiService.updateOldEffectBarUiElements(getUiElements(Location.EFFECT_BAR));
        updateUIForMode.end();
        nonCoreLog.end();

        modeCallBack.onCurrentModeAttachCompleted();
    }

    /**
     * equals with plugin
     *
     * @param obj the compare plugin
     * @return equals
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ModePluginWrap)) {
            return false;
        }

        return modeName.equals(((ModePluginWrap) obj).modeName) && modeTag.equals(((ModePluginWrap) obj).modeTag) &&
                modePlugin.equals(((ModePluginWrap) obj).modePlugin);
    }

    /**
     * 反激活自身
     *
     * @param stayedFunctions    the stayedFunctions
     * @param alwaysAttachedList the alway attached function list
     */
    public final synchronized void deactivate(@NonNull List<FunctionPluginWrapper> stayedFunctions,
                                              @NonNull List<FunctionInterface> alwaysAttachedList) {
        if (initialized) {
            final Log deactivateFunctionLog;
            deactivateFunctionLog = Log.begin("f", modePlugin.getClass().getSimpleName().concat(" deactive"));
            for (Object wrapperObj : attachedFunctions) {
                FunctionPluginWrapper wrapper = (FunctionPluginWrapper) wrapperObj;
                if (CollectionUtil.contains(stayedFunctions, wrapper) || wrapper.getFunctionConfiguration2().isAlwaysAttach()) {

                    long detachStart = System.currentTimeMillis();
                    wrapper.detach();
                    HardBootTracker.logDetachCost(detachStart, wrapper.getPlugin().getClass().getSimpleName());
                }
            }
            for (FunctionInterface function : coreFunctions) {
                function.detach(!alwaysAttachedList.contains(function));
            }
            modePlugin.deactive();
            initialized = false;
            if (!CollectionUtil.isEmptyCollection(uiElementMap)) {
                uiElementMap.clear();
            }
            menuListenerMap.clear();
            deactivateFunctionLog.end();
        }

        if (mainHandler != null) {
            // A null token removes every pending post on this wrapper's own handler, including
            // queued menu-change runnables.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Returns the camera mode supported in this plugin
     *
     * @return camera mode
     */
    public final int getCameraMode() {
        return modePlugin.getCameraMode();
    }

    /**
     * 获取configuration
     *
     * @return Configuration
     */
    @SuppressFBWarnings("IS2_INCONSISTENT_SYNC")
    public final synchronized Configuration getConfiguration() {
        return configuration;
    }

    /**
     * 当equal比较返回true时,则getHashCode方法的返回值必须相同,即代表同一个结果
     */
    @Override
    public final int hashCode() {
        return ((modeName.hashCode() * 31 + modeTag.hashCode()) * 31) + modePlugin.hashCode();
    }

    @SuppressFBWarnings("IS2_INCONSISTENT_SYNC")
    public final Context getContext() {
        return cameraEnvironment.get(Context.class);
    }

    /**
     * Gets dynamic mode group instance.
     *
     * @return the dynamic mode group instance.
     */
    @Nullable
    public final DynamicModeGroup getModeGroup() {
        return dynamicModeGroup;
    }

    /**
     * Gets the conflict parameters of this mode plugin
     *
     * @param functionEnvironment The function environment.
     * @return the feature conflict map. 1) modify means fix the feature. 2) disable means disable the feature's UI (
     * no keys).
     */
    public final Map getFeatureConflicts(ModeEnvironment functionEnvironment) {
        if (null == functionEnvironment) {
            Log.error("f", "getFeatureConflicts, functionEnv is null");
            return new HashMap(0);
        }
        Map conflicts = modePlugin.getFeatureConflicts(functionEnvironment);
        if (dynamicModeGroup != null) {
            conflicts = dynamicModeGroup.processFeatureConflicts
                    (modeConfiguration.getName(), conflicts, functionEnvironment.isFrontCamera());
        }
        return conflicts;
    }

    /**
     * The mode's hint comes first, then at most one hint per attached function, in attached order.
     */
    public final ArrayList<TipConfiguration.HintContent> getHintContents() {
        ArrayList<TipConfiguration.HintContent> toastContents = new ArrayList<>(10);
        TipConfiguration.HintContent hint = findHintContent(modePlugin.getConfiguration());
        if (hint != null) {
            toastContents.add(hint);
        }
        for (Object wrapperObj : attachedFunctions) {
            FunctionPluginWrapper wrapper = (FunctionPluginWrapper) wrapperObj;
            hint = findHintContent(wrapper.getPlugin().getConfiguration());
            if (hint != null) {
                toastContents.add(hint);
            }
        }
        return toastContents;
    }

    /**
     * Gets mode configuration.
     *
     * @return the mode configuration.
     */
    public final ModeConfiguration getModeConfiguration() {
        return modeConfiguration;
    }

    /**
     * Gets mode configuration; the name most callers use for {@link #getModeConfiguration()}.
     *
     * @return the mode configuration.
     */
    public final ModeConfiguration getModeConfiguration2() {
        return modeConfiguration;
    }

    /**
     * 获取modePlugin
     *
     * @return ModePlugin
     */
    public final ModePlugin getModePlugin() {
        return modePlugin;
    }

    /**
     * Gets the mode of the wrapped plugin.
     *
     * @return the mode, or null before the plugin has one
     */
    public final Mode getMode() {
        return modePlugin.getMode();
    }

    /**
     * Tells whether activate has finished and deactivate has not run since.
     *
     * @return true while the mode is activated
     */
    public final synchronized boolean isActivated() {
        return initialized;
    }

    /**
     * Gets mode group id.
     *
     * @return the mode group id.
     */
    @NonNull
    public final String getModeGroupId() {
        return MivoViaModeConfig.resolveModeName(getModeGroupName());
    }

    /**
     * Null until init has run.
     */
    public final PlatformService getPlatformService() {
        return platformService;
    }

    /**
     * Gets mode group name.
     *
     * @return the mode group name.
     */
    @NonNull
    public final String getModeGroupName() {
        String modeGroupName;
        if (dynamicModeGroup != null) {
            modeGroupName = dynamicModeGroup.getName();
            return modeGroupName;
        }

        modeGroupName = modeConfiguration.getStaticModeGroupName();
        if (null != modeGroupName) {
            return modeGroupName;
        }

        return modeConfiguration.getName();
    }

    @Override
    public final String toString() {
        return "ModePluginWrap{" + "plugin=" + modePlugin + '}';
    }

    /**
     * Gets static mode group name.
     *
     * @return the static mode group name. Returns null if this mode is not in a static group.
     */
    @Nullable
    public final String getStaticModeGroupName() {
        return modeConfiguration.getStaticModeGroupName();
    }

    /**
     * Returns the feature supported in this plugin
     *
     * @param environment The function environment.
     * @return supported features
     */
    public final List<FeatureId> getSupportedFeatures(ModeEnvironment environment) {
        List<FeatureId> features;
        if (null == modePlugin) {
            Log.error("f", "getSupportedFeatures, modePlugin is null");
            return new ArrayList<>(0);
        }
        features = modePlugin.getSupportedFeatures(environment);
        if (dynamicModeGroup != null) {
            features = dynamicModeGroup.processFeatures(features);
        } else if (CameraUtil.isSupportSaveAndRestore()) {
            List<FeatureId> supportFeatures = new ArrayList<>(features);
            supportFeatures.add(FeatureId.SAVE_RESTORE);
            return supportFeatures;
        }
        return features;
    }

    /**
     * Empty string until setSelectedName is called.
     */
    public final String getSelectedName() {
        return selectedName;
    }

    public final String getModeName() {
        return modeName;
    }

    /**
     * 获取指定位置的uiElement
     *
     * @return ArrayList<UiElement>
     */
    @NonNull
    public final synchronized ArrayList<UiElement> getUiElements(Location location) {
        if (CollectionUtil.isEmptyCollection(uiElementMap)) {
            return new ArrayList<>(10);
        }

        ArrayList<UiElement> elements = new ArrayList<>(10);
        List<UiElement> elementsInLocation = uiElementMap.get(location);
        if (elementsInLocation == null) {
            return elements;
        }
        elements.addAll(elementsInLocation);
        return elements;
    }

    /**
     * A menu change listener that keeps the ModePluginWrap whose menuListenerMap
     * MenuConfigChangeRunnable reads when the posted change runs.
     */
    abstract static class ListenerMapOwner implements MenuConfiguration.MenuConfigurationChangeListener {
        /**
         * The wrapper whose menuListenerMap the posted runnable uses; set once at construction.
         */
        final ModePluginWrap outer;

        ListenerMapOwner(ModePluginWrap outer) {
            this.outer = outer;
        }
    }
}
