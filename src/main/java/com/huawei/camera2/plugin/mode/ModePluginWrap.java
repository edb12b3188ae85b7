/*
 * Wraps one mode plugin and runs the functions attached to it through activation, refresh and
 * deactivation. init stores the camera environment, reads the mode configuration and fetches
 * services, and setFunctions supplies the function lists; both must run before active. active runs
 * three phases in order: activate the mode, attach and set the core functions, then attach and set
 * every other function, attach the extension plugins and push UI. It notifies the attach listener
 * after each phase. refreshFunctions then diffs extension plugins against loadedFunctions, and
 * deactive detaches them. uiElementsMap and isInitialized are shared across these paths and
 * guarded by this, and alreadyBeenSetValue suppresses repeated value pushes between the two
 * function passes.
 */
package com.huawei.camera2.plugin.mode;

import common.support.util.helper.LogHelper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration.MenuConfigurationChangeListener;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.ModeNameSetter;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiControllerUtil;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.platform.DefaultModeIndicatorService;
import com.huawei.camera2.plugin.function.FunctionEnvironment;
import com.huawei.camera2.plugin.function.FunctionPluginWrap;
import com.huawei.camera2.ui.render.MenuConfigurationRender;
import com.huawei.camera2.ui.render.RangeConfigurationRender;
import com.huawei.camera2.ui.render.RenderFactory;
import com.huawei.camera2.uiservice.FunctionConflictFilterInterface;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.util.UiServiceUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;
import com.huawei.layeredtest.LayeredTestManager;
import com.huawei.layeredtest.commands.CameraCharacteristicsCommand;
import com.huawei.util.IntegratedModeUtil;
import com.huawei.util.PerformanceDog;

import edu.umd.cs.findbugs.annotations.SuppressWarnings;

import org.osgi.framework.ServiceReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Contains the current Mode. */
public class ModePluginWrap {
    /**
     * Multiplier in hashCode, which folds the symbolicName, version and plugin hashes in that
     * order.
     */
    private static final int HASH_CODE_CONSTANT = 31;
    /**
     * Static, so prepareUi and rendering of function plugins are serialized across every
     * ModePluginWrap instance, not just within one.
     */
    private static final Object UI_ELEMENTS_LOCK = new Object();
    /**
     * Closes the bracketed millisecond figure in the removeOneTimeParam cost log line.
     */
    private static final String TIME_FLAG = "ms] ";
    private static final String TAG = ModePluginWrap.class.getSimpleName();
    /**
     * Defines which ui-service functions attach and get values in the first pass of active, and in
     * what order; any function whose id is absent here waits for the non-core pass.
     */
    private static final List<FeatureId> CORE_FUNCTIONS = Arrays.asList(FeatureId.PREFER_STORAGE, FeatureId.RAW,
            FeatureId.AUTO_WATERMARK, FeatureId.FLASH, FeatureId.RENRIREL_FLASH, FeatureId.FLASH_FRONT_SOFT,
            FeatureId.FLASH_FRONT_SOFT_LEVEL,
            FeatureId.EXTERNAL_CONFLICT, FeatureId.COLOR_MODE, FeatureId.FLASH_ASSIST_FOCUS,
            FeatureId.FILTER_EFFECT_TOGGLE, FeatureId.VIDEO_STABILIZER, FeatureId.OIS, FeatureId.SENSOR_HDR,
            FeatureId.TARGET_TRACKING,
            FeatureId.FRONT_LCD, FeatureId.BEAUTY_LEVEL, FeatureId.PORTRAIT_MODE, FeatureId.AI_MOVIE,
            FeatureId.LP_MODES_ENTRY, FeatureId.VIDEO_ENCODE, FeatureId.VIDEO_FPS, FeatureId.HIGH_QUALITY_MODE_CAPTURE,
            FeatureId.BEAUTY_LEVEL, FeatureId.BACK_SKIN_SMOOTH, FeatureId.FAIR_LIGHT_LIGHTSPOT,
            FeatureId.BEAUTY_PORTRAIT, FeatureId.PICTURE_IN_PICTURE,
                // Start Slow motion core functions
            FeatureId.SLOW_MOTION_RESOLUTION, FeatureId.SLOW_MOTION_SETTING_FPS, FeatureId.SLOW_MOTION_FPS,
                // End Slow motion core functions
            FeatureId.STORY_TEMPLATE, FeatureId.COMPOSITION_RAW_RESOLUTION, FeatureId.AR_RESOLUTION,
            FeatureId.PHOTO_RESOLUTION, FeatureId.VIDEO_RESOLUTION, FeatureId.TWINS_VIDEO_RESOLUTION,
            FeatureId.SUPER_RESOLUTION, FeatureId.BUTTON_BEST_MOMENT_ENTRY,
            FeatureId.AI_TRACKING_MODE_ENTRY,FeatureId.AI_TRACKING_RESOLUTION,
            FeatureId.SUPER_STABILIZER_ENTRY, FeatureId.COSPLAY_TEMPLATE, FeatureId.VLOG_TEMPLATE);

    /**
     * Subtracted from CORE_FUNCTIONS when the current mode class is the photo mode, so
     * PREFER_STORAGE is then attached in the non-core pass instead.
     */
    private static final List<FeatureId> NON_PHOTO_MODE_CORE_FUNCTIONS = Collections.singletonList(FeatureId.PREFER_STORAGE);

    private final ModePlugin plugin;
    private final String symbolicName;
    /**
     * The OSGi service reference through which a bundle registered this mode; null for a mode
     * built into the app.
     */
    public ServiceReference<ModePlugin> reference;
    /**
     * Together with symbolicName and plugin, decides equals and hashCode.
     */
    private final String version;
    /** List of all functions handled by the ui service. */
    private List<FunctionInterface> uiServiceFunctions;
    /** List of all functions which is unavailable for setting. */
    private List<FunctionInterface> unSupportSettingFunctions;
    /**
     * Attached in the non-core pass with everything else, but never passed to setFunctionValue, so
     * no preferred value is pushed to these functions during active.
     */
    private List<FunctionInterface> onlyPersistFunctions;
    /** Contains all functions already attached. */
    private List<FunctionPluginWrap> loadedFunctions;
    /**
     * Membership here, or isAlwaysAttach on the function configuration, decides whether a loaded
     * extension gets preAttach and attach or only changeMode during active.
     */
    private List<FunctionPluginWrap> newUniqueFunctions;

    private CameraEnvironment cameraEnvironment;
    /**
     * Set true only at the end of processAttachExtensions and reset in deactive. refreshFunctions
     * refuses to run while it is false. Reads and writes happen under this.
     */
    private boolean isInitialized = false;

    /**
     * Taken from the plugin after plugin.active(); extension configurations are then added to and
     * removed from it. It stays null until the first activation, which the refresh path relies on
     * having happened.
     */
    private Configuration configuration;
    /** Map for UiElement of all locations, including {@link UiElement} from plugin/functions. */
    private Map<Location, List<UiElement>> uiElementsMap;
    /**
     * Set in init and read by several getters without a null check, so those getters need init to
     * have run first. isVideo is the exception and tolerates null.
     */
    private ModeConfiguration modeConfiguration;
    /**
     * Created in init on the main looper. totalItemsChangeListener posts through it, and
     * clearHandlerMessage drops everything still queued.
     */
    private Handler mainThreadHandler;
    /**
     * Built by the plugin (and the dynamic group) in the core pass, then replaced in the non-core
     * pass by a merged copy that also disables unsupported setting functions.
     */
    private Map<FeatureId, ConflictParamInterface> featureConflicts;
    /**
     * When non-null, overrides the group name and reshapes both supported features and feature
     * conflicts; null falls back to the static group from modeConfiguration.
     */
    private DynamicModeGroup dynamicModeGroup;
    /**
     * Last value pushed per feature during one activation; cleared at the start of each core pass
     * so values are re-sent, while the non-core pass skips features whose value is unchanged.
     */
    private final Map<FeatureId, String> alreadyBeenSetValue;
    private String switchModeSource;
    /**
     * These three are fetched in init. active consults the lifecycle and camera services only when
     * they are non-null.
     */
    private PlatformService currentPlatformService;
    private ActivityLifeCycleService activityLifeCycleService;
    private CameraService cameraService;

    /**
     * One listener per location; registering again for the same location replaces the earlier one,
     * and deactive clears them all.
     */
    private final ConcurrentHashMap<Location, MenuConfigurationChangeListener> itemChangeListeners;
    /**
     * Registered on every option and range configuration passed to renderConfiguration; it
     * forwards each change to whichever listener is registered for that configuration's location.
     */
    private final MenuConfigurationChangeListener totalItemsChangeListener = new MenuConfigurationChangeListener() {
        @Override
        public void changed(@NonNull final MenuConfiguration configuration) {
            // Posting moves delivery to the main thread. The listener is looked up when the post
            // runs, so a location cleared by deactive in the meantime receives nothing.
            mainThreadHandler.post(() -> {
                MenuConfigurationChangeListener listener = itemChangeListeners.get(configuration.getLocation());
                if (listener != null) {
                    listener.changed(configuration);
                }
            });
        }
    };

    /**
     * Sole constructor.
     *
     * @param plugin mode plugin
     * @param symbolicName symbolic name
     * @param version version of mode plugin
     */
    public ModePluginWrap(@NonNull ModePlugin plugin, @NonNull String symbolicName, @NonNull String version) {
        // Collections start empty so getUiElements, getHintContents and onBackPressed work before
        // setFunctions; loadedFunctions is replaced wholesale by setFunctions.
        isInitialized = false;
        uiElementsMap = new ConcurrentHashMap<>(30);
        loadedFunctions = new CopyOnWriteArrayList<>();
        newUniqueFunctions = new CopyOnWriteArrayList<>();
        alreadyBeenSetValue = new HashMap<>(30);
        switchModeSource = "";
        itemChangeListeners = new ConcurrentHashMap<>(30);
        this.plugin = plugin;
        this.symbolicName = symbolicName;
        this.version = version;
    }

    /**
     * Runs the extension preAttach phase first, then attaches the core functions. Only after that
     * are conflicts computed and core values pushed with one-time conflict resolution off. The
     * pushes use isFirst true, so the filter may mark them for persistence.
     */
    private void activeCoreFunctions(@NonNull final FunctionEnvironmentInterface fei,
                             @NonNull final FunctionConflictFilterInterface conflictFilter) {
        Log beginAll = Log.begin(TAG, "activeCoreFunctions");
        Log processPreAttach = Log.begin(TAG, "deprecatedPluginPreAttach");
        processPreAttachExtensions();
        processPreAttach.end();

        Log beginCoreFunction = Log.begin(TAG, "activeCoreFunctions");
        // Needs uiServiceFunctions from setFunctions; the nested loop in getCoreFunctions iterates
        // it directly, so a null list would fail here.
        List<FunctionInterface> coreFunctions = getCoreFunctions(uiServiceFunctions);
        attachFunctions(fei, coreFunctions);

        featureConflicts = getFeatureConflicts(fei);
        conflictFilter.enableResolveOnceSetConflictParam(false);
        conflictFilter.update(featureConflicts, coreFunctions, fei);
        // Cleared before the first value pass so that every activation re-sends values even if a
        // previous activation set the same ones.
        alreadyBeenSetValue.clear();
        setFunctionValue(conflictFilter, coreFunctions, true);
        beginCoreFunction.end();

        beginAll.end();
    }

    /**
     * Hands the mode its name and dynamic group before plugin.active(), so the mode already has
     * both while it activates, then captures the resulting configuration.
     */
    private void activeMode() {
        Log activeBegin = Log.begin(TAG, plugin.getClass().getSimpleName() + " active");
        // Used only for the log line below; nothing else depends on it.
        boolean isBurstMode = LogHelper.isCurrentModeClass(this, "com.huawei.camera2.mode.burst.BurstMode");
        Log.info(TAG, "Is current mode burst mode=" + isBurstMode + " , current thread is " + Thread.currentThread());
        long modeActiveStartTime = System.currentTimeMillis();
        Mode mode = plugin.getMode();
        if (mode instanceof ModeNameSetter) {
            ModeNameSetter setter = (ModeNameSetter) mode;
            setter.setModeName(plugin.getConfiguration().getModeConfiguration().getName());
            setter.setDynamicModeGroup(getDynamicModeGroup());
        }
        plugin.active();
        // Read after active so later phases merge extension configurations into what the plugin
        // set up during activation.
        configuration = plugin.getConfiguration();
        PerformanceDog.modeActiveEnd(plugin.getClass().getSimpleName(), modeActiveStartTime);
        activeBegin.end();
    }

    /**
     * Second phase of active, and its steps depend on their order. Conflicts are merged first,
     * then every function not attached as core is attached. The filter is refreshed with the full
     * list before values are pushed, and extensions attach after values are set. The UI is updated
     * last, once initUiElements has filled uiElementsMap.
     */
    private void activeNonCoreFunctions(@NonNull final FunctionEnvironmentInterface fei,
                                        @NonNull final FunctionConflictFilterInterface conflictFilter,
                                        @NonNull final UiServiceImpl uiService) {

        Log begin = Log.begin(TAG, "activeNonCoreFunctions");
        featureConflicts = updateUnsupportedSettingFunctionConflict(featureConflicts);
        List<FunctionInterface> functions = getAllFunctions();
        // Recomputing the core list from the same uiServiceFunctions gives the same set as the
        // core pass, so core functions are not attached a second time.
        attachFunctions(fei, CollectionUtil.subtraction(functions, getCoreFunctions(uiServiceFunctions)));
        conflictFilter.update(featureConflicts, functions, fei);
        conflictFilter.enableResolveOnceSetConflictParam(true);
        // Ui-service functions get isFirst true and may persist as user-set; unsupported setting
        // functions get false, so their values never persist. Unchanged values from the core pass
        // are skipped through alreadyBeenSetValue.
        setFunctionValue(conflictFilter, uiServiceFunctions, true);
        setFunctionValue(conflictFilter, unSupportSettingFunctions, false);
        // Removed one-time conflict parameters only once
        long filterStart = System.nanoTime();
        // Runs after both value passes, so one-time conflict parameters influence both before
        // being dropped.
        conflictFilter.removeOneTimeParam(uiServiceFunctions);
        long filterEnd = System.nanoTime();
        Log.info(TAG, LogHelper.startMessage("conflictFilter.removeOneTimeParam cost [")
            .append(Util.getMillSeconds(filterStart, filterEnd)).append(TIME_FLAG).toString());
        Log deprecatedPluginAttach = Log.begin(TAG, "deprecatedPluginAttach");
        processAttachExtensions();
        deprecatedPluginAttach.end();

        Log updateUi = Log.beginTrace(TAG, "updateUi");
        uiService.updateUiForMode(functions, plugin);
        // Passes a fresh copy of the effect-bar elements, as refreshFunctions also does after a
        // refresh.
        uiService.updateOldEffectBarUiElements(new ArrayList<>(getUiElements(Location.EFFECT_BAR)));
        updateUi.end();
        begin.end();
    }

    /**
     * Attaches in list order. An exception from one attach stops the loop, and later functions
     * stay unattached.
     */
    private void attachFunctions(FunctionEnvironmentInterface fei, List<FunctionInterface> functions) {
        StringBuilder logs = new StringBuilder("Attach functions:");
        for (FunctionInterface functionInterface : functions) {
            Log loopBegin = Log.beginTrace(TAG, LogHelper.startMessage("attach ")
                    .append(functionInterface.getFeatureId()).toString());
            functionInterface.attach(fei);
            loopBegin.end();
            logs.append(" ").append(functionInterface);
        }
        Log.info(TAG, Log.Domain.WKF, logs.toString());
    }

    private void clearHandlerMessage() {
        // A null token removes every pending callback and message, including any queued
        // totalItemsChangeListener deliveries.
        if (mainThreadHandler != null) {
            mainThreadHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Copies uiServiceFunctions and appends the unsupported, then persist-only, functions in that
     * order. Only the two appended lists are null-checked.
     */
    private List<FunctionInterface> getAllFunctions() {
        List<FunctionInterface> functions = CollectionUtil.copyArray(uiServiceFunctions);
        if (unSupportSettingFunctions != null) {
            functions.addAll(unSupportSettingFunctions);
        }
        if (onlyPersistFunctions != null) {
            functions.addAll(onlyPersistFunctions);
        }
        return functions;
    }

    private List<FunctionInterface> getCoreFunctions(List<FunctionInterface> functions) {
        List<FeatureId> preInstalledCoreFunction = CORE_FUNCTIONS;
        // Example: in the photo mode the list becomes CORE_FUNCTIONS minus [PREFER_STORAGE]; in
        // any other mode the full list is used.
        if (LogHelper.isCurrentModeClass(this, "com.huawei.camera2.mode.photo.PhotoMode")) {
            preInstalledCoreFunction = CollectionUtil.subtraction(preInstalledCoreFunction, NON_PHOTO_MODE_CORE_FUNCTIONS);
        }
        ArrayList<FunctionInterface> availableCoreFunctions = new ArrayList<>(10);
        // The result follows CORE_FUNCTIONS order, not the order of the given list; only the first
        // function with each feature id is taken, and ids with no match are skipped. BEAUTY_LEVEL
        // appears twice in CORE_FUNCTIONS, but its function is added only once.
        for (FeatureId featureId : preInstalledCoreFunction) {
            for (FunctionInterface function : functions) {
                // Example: given [VIDEO_FPS fn, FLASH fn, unrelated fn], the result is [FLASH fn,
                // VIDEO_FPS fn], because FLASH precedes VIDEO_FPS in CORE_FUNCTIONS and the
                // unrelated id is not core.
                if (featureId.equals(function.getFeatureId())) {
                    if (!availableCoreFunctions.contains(function)) {
                        availableCoreFunctions.add(function);
                    }
                    break;
                }
            }
        }
        return availableCoreFunctions;
    }

    /**
     * Starts from the plugin's own conflicts and, when a dynamic group is set, returns the group's
     * reshaped map for this mode's name instead of the plugin's map.
     */
    private Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface fei) {
        Map<FeatureId, ConflictParamInterface> conflicts = plugin.getFeatureConflicts(fei);
        if (dynamicModeGroup != null) {
            Map<FeatureId, ConflictParamInterface> newConflicts = dynamicModeGroup.
                    processFeatureConflicts(getModeConfiguration().getName(), conflicts, false);
            return newConflicts;
        }
        return conflicts;
    }

    /**
     * Returns the hint of the first tip configuration that has one, in list order; later hints in
     * the same configuration are ignored, and null results when none has a hint.
     */
    private TipConfiguration.HintContent getHintContent(Configuration configuration) {
        if (configuration == null) {
            return null;
        }
        List<TipConfiguration> tipConfigurations = configuration.getTipConfigurations();
        for (TipConfiguration tipConfiguration : tipConfigurations) {
            if (tipConfiguration == null || tipConfiguration.getHintContent() == null) {
                continue;
            }
            return tipConfiguration.getHintContent();
        }
        return null;
    }

    /**
     * The method is used for getting the simple name of the ModePlugin.
     *
     * @param modePluginWrap the ModePluginWrap instance for getting its simple name
     * @return the simple name of the ModePlugin.
     */
    public static String getModeName(ModePluginWrap modePluginWrap) {
        // Returns the empty string rather than null for a null wrapper or a wrapper without a
        // plugin, so it can be concatenated directly into log text.
        if (modePluginWrap == null || modePluginWrap.plugin == null) {
            return "";
        }
        return modePluginWrap.plugin.getClass().getSimpleName();
    }

    /**
     * Unlike getUiElements(FunctionPluginWrap), calls neither prepareUi nor any renderer. It
     * gathers only elements already held by option and range configurations, plus those the plugin
     * returns from getUiElements.
     */
    private List<UiElement> getUiElementsToRemove(FunctionPluginWrap functionPluginWrap) {
        List<UiElement> uiElements = new ArrayList<>(10);
        Configuration configuration = functionPluginWrap.getFunctionPlugin().getConfiguration();
        Iterator optionConfigurationIterator = configuration.getOptionConfigurations().iterator();
        while (optionConfigurationIterator.hasNext()) {
            OptionConfiguration optionConfiguration = (OptionConfiguration) optionConfigurationIterator.next();
            UiElement uiElement = optionConfiguration.getUiElement();
            if (uiElement != null) {
                uiElements.add(uiElement);
            }
        }

        Iterator rangeConfigurationIterator = configuration.getRangeConfigurations().iterator();
        while (rangeConfigurationIterator.hasNext()) {
            RangeConfiguration rangeConfiguration = (RangeConfiguration) rangeConfigurationIterator.next();
            UiElement uiElement = rangeConfiguration.getUiElement();
            if (uiElement != null) {
                uiElements.add(uiElement);
            }
        }

        List<UiElement> uiElementsFromPlugin = functionPluginWrap.getFunctionPlugin().getUiElements();
        if (uiElementsFromPlugin != null) {
            uiElements.addAll(uiElementsFromPlugin);
        }
        return uiElements;
    }

    /**
     * Rebuilds the element map from scratch, taking the mode's own elements, then its rendered
     * configuration, then each loaded extension's elements. That last step calls prepareUi on
     * every extension. Readers under this see either the old map or the complete new one.
     */
    private void initUiElements() {
        Log beginAll = Log.begin(TAG, "initUiElements");
        List<UiElement> uiElements = new ArrayList<>(10);
        List<UiElement> modeUiElements = plugin.getUiElements();
        if (modeUiElements != null) {
            uiElements.addAll(modeUiElements);
        }

        Log beginGetPluginConfig = Log.begin(TAG, plugin.getClass().getSimpleName()
            + "getConfiguration");
        Configuration pluginConfig = plugin.getConfiguration();
        if (pluginConfig != null) {
            uiElements.addAll(renderConfiguration(pluginConfig));
        }
        beginGetPluginConfig.end();

        StringBuilder functionName = new StringBuilder();
        Log beginGetFunctionUiElement = Log.begin(TAG, Log.Domain.WKF,
                " getUiElements");
        for (FunctionPluginWrap functionPluginWrap : loadedFunctions) {
            functionName.append(functionPluginWrap.getFunctionPlugin().getClass().getSimpleName()).append(" ");
            uiElements.addAll(getUiElements(functionPluginWrap));
        }
        Log.info(TAG, "getUiElement of " + functionName);
        beginGetFunctionUiElement.end();

        synchronized (this) {
            uiElementsMap = UiControllerUtil.uiElementListToMap(uiElements);
        }
        beginAll.end();
    }

    /**
     * For each added extension the order is preAttach, then UI collection (prepareUi and
     * rendering), then attach and configuration merge. The map is updated once for the whole
     * batch, and the extensions join loadedFunctions last.
     */
    private void processAddedFunctions(List<FunctionPluginWrap> added) {
        if (added.size() <= 0) {
            Log.debug(TAG, "refreshFunctions with no function added");
            return;
        }
        Log beginProcessAdd = Log.begin(TAG, "processAddedFunctions");
        List<UiElement> uiElementList = new ArrayList<>(10);
        for (FunctionPluginWrap functionPluginWrap : added) {
            long preAttachStart = System.currentTimeMillis();
            functionPluginWrap.preAttach(plugin.getMode());
            PerformanceDog.pluginPreAttachEnd(functionPluginWrap.getFunctionPlugin().getClass().getSimpleName(),
                    preAttachStart);

            uiElementList.addAll(getUiElements(functionPluginWrap));

            long attachStart = System.currentTimeMillis();
            functionPluginWrap.attach(plugin.getMode());
            PerformanceDog.pluginAttachEnd(functionPluginWrap.getFunctionPlugin().getClass().getSimpleName(),
                    attachStart);
            // configuration is non-null here because refresh only runs after
            // processAttachExtensions, which follows activeMode.
            configuration.add(functionPluginWrap.getFunctionPlugin().getConfiguration());
        }
        synchronized (this) {
            UiControllerUtil.addUiElementListToMap(uiElementsMap, uiElementList);
        }
        loadedFunctions.addAll(added);
        beginProcessAdd.end();
    }

    private void processAttachExtensions() {
        // Builds uiElementsMap before any extension attaches, so the UI update at the end of
        // activeNonCoreFunctions finds it populated.
        initUiElements();

        for (FunctionPluginWrap pluginWrap : loadedFunctions) {
            // Extensions that are new for this mode, or always attached, get a full attach; the
            // rest were kept from the previous mode and only learn of the new mode through
            // changeMode.
            if (CollectionUtil.contains(newUniqueFunctions, pluginWrap)
                    || pluginWrap.getFunctionConfiguration().isAlwaysAttach()) {
                long functionAttachStart = System.currentTimeMillis();
                Log attach = Log.beginTrace(TAG, LogHelper.startMessage("attach ")
                        .append(pluginWrap.getSymbolicName()).toString());
                pluginWrap.attach(plugin.getMode());
                attach.end();
                PerformanceDog.pluginAttachEnd(pluginWrap.getFunctionPlugin().getClass().getSimpleName(),
                        functionAttachStart);
            } else {
                pluginWrap.changeMode(plugin.getMode());
            }

            // Every loaded extension's configuration is merged, whether it attached or only
            // changed mode.
            configuration.add(pluginWrap.getFunctionPlugin().getConfiguration());
        }

        synchronized (this) {
            // Opens the way for refreshFunctions; setting it only after every extension has been
            // processed keeps refreshes from interleaving with activation.
            isInitialized = true;
        }
    }

    /**
     * Uses the same selection rule as processAttachExtensions; extensions that will only change
     * mode get no preAttach call.
     */
    private void processPreAttachExtensions() {
        for (FunctionPluginWrap pluginWrap : loadedFunctions) {
            if (CollectionUtil.contains(newUniqueFunctions, pluginWrap)
                    || pluginWrap.getFunctionConfiguration().isAlwaysAttach()) {
                long functionPreAttachStart = System.currentTimeMillis();
                Log preAttach = Log.beginTrace(TAG, LogHelper.startMessage("preAttach ")
                        .append(pluginWrap.getSymbolicName()).toString());
                pluginWrap.preAttach(plugin.getMode());
                preAttach.end();
                PerformanceDog.pluginPreAttachEnd(pluginWrap.getFunctionPlugin().getClass().getSimpleName(),
                        functionPreAttachStart);
            }
        }
    }

    private void processRefreshFunctions(List<FunctionPluginWrap> functions,
                                         PluginManagerInterface.CurrentModeRefreshListener onRefreshCompletedListener) {
        Log beginRefresh = Log.begin(TAG, "processRefreshFunctions");
        List<FunctionPluginWrap> newRefreshFunctions = functions;
        // Example: loaded [A, B], refreshed [B, C] gives added [C]. C is appended before the
        // removal diff, so removed is [A, B, C] minus [B, C] = [A], and a just-added extension is
        // never removed.
        List<FunctionPluginWrap> added = CollectionUtil.subtraction(newRefreshFunctions, loadedFunctions);
        if (added.size() > 0) {
            processAddedFunctions(added);
        } else {
            Log.error(TAG, "refreshFunctions with no function added");
        }
        List<FunctionPluginWrap> removed = CollectionUtil.subtraction(loadedFunctions, newRefreshFunctions);
        if (removed.size() > 0) {
            processRemovedFunctions(removed);
        } else {
            Log.error(TAG, "refreshFunctions with no function removed");
        }
        // The listener is called only after both the additions and the removals are fully
        // processed.
        if (onRefreshCompletedListener != null) {
            Log.info(TAG, "invoke onCurrentModeRefreshCompleted()");
            onRefreshCompletedListener.onCurrentModeRefreshCompleted();
        } else {
            Log.error(TAG, "refreshFunctions onRefreshCompletedListener is null, "
                + "onCurrentModeChanged notifying may lose");
        }
        beginRefresh.end();
    }

    /**
     * Element removal from the map happens before any detach, so readers under this stop seeing an
     * extension's elements before it detaches. Detach goes straight to the function plugin, and
     * loadedFunctions drops the batch last.
     */
    private void processRemovedFunctions(List<FunctionPluginWrap> removed) {
        if (removed.size() <= 0) {
            Log.debug(TAG, "refreshFunctions with no function removed");
            return;
        }
        Log beginRemove = Log.begin(TAG, "processRemovedFunctions");
        List<UiElement> uiElementList = new ArrayList<>(10);
        for (FunctionPluginWrap functionPluginWrap : removed) {
            uiElementList.addAll(getUiElementsToRemove(functionPluginWrap));
        }
        synchronized (this) {
            UiControllerUtil.removeUiElementListFromMap(uiElementsMap, uiElementList);
        }
        for (FunctionPluginWrap functionPluginWrap : removed) {
            long detachStart = System.currentTimeMillis();
            functionPluginWrap.getFunctionPlugin().detach();
            PerformanceDog.pluginDetachEnd(functionPluginWrap.getFunctionPlugin().getClass().getSimpleName(),
                    detachStart);
            configuration.remove(functionPluginWrap.getFunctionPlugin().getConfiguration());
        }
        loadedFunctions.removeAll(removed);
        beginRemove.end();
    }

    /**
     * A new RenderFactory is built per call from the environment's Bus, PlatformService and
     * UiController, so init must have run. For each configuration a renderer is picked by location
     * and type. An element the configuration already holds is preferred over a rendered one. With
     * no renderer, the configuration contributes nothing even if it holds an element.
     */
    private List<UiElement> renderConfiguration(Configuration configuration) {
        List<UiElement> uiElements = new ArrayList<>(10);

        RenderFactory renderFactory = new RenderFactory(cameraEnvironment.get(Bus.class),
                cameraEnvironment.get(PlatformService.class), cameraEnvironment.get(UiController.class));

        Iterator optionConfigurationIterator = configuration.getOptionConfigurations().iterator();
        while (optionConfigurationIterator.hasNext()) {
            OptionConfiguration optionConfiguration = (OptionConfiguration)optionConfigurationIterator.next();
            MenuConfigurationRender menuConfigurationRender = renderFactory.getMenuConfigurationRender(optionConfiguration.getLocation(), optionConfiguration.getType());
            if (menuConfigurationRender != null) {
                UiElement uiElement = optionConfiguration.getUiElement();
                if (uiElement == null) {
                    uiElement = menuConfigurationRender.render(this.getContext(), optionConfiguration);
                }

                if (uiElement != null) {
                    uiElements.add(uiElement);
                }
            }

            // Registered whether or not a renderer was found, so location listeners still hear
            // about changes to unrendered configurations.
            optionConfiguration.addConfigurationChangeListener(this.totalItemsChangeListener);
        }

        Iterator rangeConfigurationIterator = configuration.getRangeConfigurations().iterator();

        while(rangeConfigurationIterator.hasNext()) {
            RangeConfiguration rangeConfiguration = (RangeConfiguration)rangeConfigurationIterator.next();
            RangeConfigurationRender rangeConfigurationRender = renderFactory.getRangeConfigurationRender(rangeConfiguration.getLocation(), rangeConfiguration.getType());
            if (rangeConfigurationRender != null) {
                UiElement uiElement = rangeConfiguration.getUiElement();
                if (uiElement == null) {
                    uiElement = rangeConfigurationRender.render(this.getContext(), rangeConfiguration);
                }

                if (uiElement != null) {
                    uiElements.add(uiElement);
                }
            }

            rangeConfiguration.addConfigurationChangeListener(this.totalItemsChangeListener);
        }

        return uiElements;
    }

    /**
     * Pushes the filter's preferred value per function unless it is null or equals the last value
     * sent this activation. Example: the core pass sends FLASH "off"; if the non-core pass again
     * prefers "off" it is skipped, but "auto" would be sent and recorded. A null list is a no-op.
     */
    private void setFunctionValue(FunctionConflictFilterInterface conflictFilter,
                                  List<FunctionInterface> functions, boolean isFirst) {
        if (functions == null) {
            return;
        }
        for (FunctionInterface functionInterface : functions) {
            String preferredValue = conflictFilter.getValue(functionInterface.getFeatureId());
            if (preferredValue != null && !preferredValue.equals(alreadyBeenSetValue.get(functionInterface.getFeatureId()))) {
                // Marked as user-set only in a first-style pass and only when the filter asks for
                // persistence.
                boolean isUserSetValue = isFirst && conflictFilter.needPersist(functionInterface.getFeatureId());
                Log begin = Log.beginTrace(TAG, LogHelper.startMessage("function.set ")
                        .append(functionInterface.getFeatureId()).toString());
                UiServiceUtil.functionSet(functionInterface, preferredValue, new UiServiceUtil.Condition(isUserSetValue, false, true), "attach");
                alreadyBeenSetValue.put(functionInterface.getFeatureId(), preferredValue);
                begin.end();
            }
        }
    }

    private Map<FeatureId, ConflictParamInterface> updateUnsupportedSettingFunctionConflict(Map<FeatureId, ConflictParamInterface> initConflicts) {
        // Returns the given map itself when there is no unsupported list; otherwise a copy, so the
        // map obtained from the plugin or group is left as it was.
        if (unSupportSettingFunctions == null) {
            return initConflicts;
        }
        Map<FeatureId, ConflictParamInterface> mergedConflicts = new HashMap<>(30);
        if (initConflicts != null) {
            mergedConflicts.putAll(initConflicts);
        }
        // Each unsupported feature's entry overrides any conflict already present, restoring the
        // default and disabling it. Mirror additionally carries the front-mirror disabled string
        // id; every other feature is disabled without one.
        for (FunctionInterface function : unSupportSettingFunctions) {
            if (function.getFeatureId() == FeatureId.MIRROR) {
                mergedConflicts.put(function.getFeatureId(), new ConflictParam().restoreDefault().
                        disable(CameraUtil.getFrontMirrorDisabledStringId()));
            } else {
                mergedConflicts.put(function.getFeatureId(), new ConflictParam().restoreDefault().disable());
            }
        }
        return mergedConflicts;
    }

    /**
     * 执行active过程
     *
     * @param uiService uiService
     * @param conflictFilter conflict filter
     * @param featureEnvironment feature environment interface
     * @param listener listener to active
     */
    public void active(@NonNull final UiServiceImpl uiService,
                       @NonNull final FunctionConflictFilterInterface conflictFilter,
                       @NonNull final FunctionEnvironmentInterface featureEnvironment,
                       @NonNull PluginManagerInterface.CurrentModeAttachListener listener) {
        // A paused activity or a closed camera ends the call before any phase runs, and the
        // listener then receives no callbacks at all.
        if (activityLifeCycleService != null && activityLifeCycleService.isActivityPaused()) {
            Log.warn(TAG, "CameraActivity is paused,just return.");
            return;
        }
        if (cameraService != null && cameraService.isCloseState()) {
            Log.warn(TAG, "Camera is closed,just return.");
            return;
        }
        // Listener callbacks bracket the phases: attach started after the mode is active, core
        // attached after the core pass, and attach completed after the UI update.
        activeMode();
        listener.onCurrentModeAttachStarted();
        activeCoreFunctions(featureEnvironment, conflictFilter);
        listener.onCoreFunctionsAttached();
        activeNonCoreFunctions(featureEnvironment, conflictFilter, uiService);
        listener.onCurrentModeAttachCompleted();
    }

    /**
     * Runs only after a completed activation, but the handler queue is cleared even when not
     * initialized. Extensions that are neither in newFunctions nor always attached are skipped
     * here and stay attached.
     */
    public synchronized void deactive(@NonNull List<FunctionPluginWrap> newFunctions,
                                      @NonNull List<FunctionInterface> functionList) {
        if (isInitialized) {
            Log begin = Log.begin(TAG, plugin.getClass().getSimpleName() + " deactive");
            for (FunctionPluginWrap functionPluginWrap : loadedFunctions) {
                if (!CollectionUtil.contains(newFunctions, functionPluginWrap)
                        && !functionPluginWrap.getFunctionConfiguration().isAlwaysAttach()) {
                    continue;
                }
                long functionDetachStart = System.currentTimeMillis();
                functionPluginWrap.detach();
                PerformanceDog.pluginDetachEnd(functionPluginWrap.getFunctionPlugin().getClass().getSimpleName(),
                        functionDetachStart);
            }

            for (FunctionInterface functionInterface : uiServiceFunctions) {
                // Each ui-service function is told whether it is absent from functionList, the
                // flag being true when it is not carried over.
                functionInterface.detach(!functionList.contains(functionInterface));
            }
            plugin.deactive();
            isInitialized = false;
            // Emptying the map and the location listeners means getUiElements returns empty lists
            // and posted changes find no listener until the next activation.
            if (!CollectionUtil.isEmptyCollection(uiElementsMap)) {
                uiElementsMap.clear();
            }
            itemChangeListeners.clear();
            begin.end();
        }
        clearHandlerMessage();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ModePluginWrap)) {
            return false;
        }
        ModePluginWrap mode = (ModePluginWrap) object;
        // Compares the same three fields that hashCode combines, keeping equal wrappers on equal
        // hashes.
        if (!symbolicName.equals(mode.symbolicName)) {
            return false;
        }
        if (!version.equals(mode.version)) {
            return false;
        }
        return plugin.equals(mode.plugin);
    }

    public int getCameraMode() {
        return plugin.getCameraMode();
    }

    @SuppressWarnings("IS2_INCONSISTENT_SYNC")
    public synchronized Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Return the context from the camera environment.
     *
     * @return context
     */
    @SuppressWarnings("IS2_INCONSISTENT_SYNC")
    public Context getContext() {
        // Depends on init having stored cameraEnvironment; renderConfiguration calls this for
        // every rendered element.
        return cameraEnvironment.get(Context.class);
    }

    /**
     * Get mode group
     *
     * @return mode group
     */
    @Nullable
    public DynamicModeGroup getDynamicModeGroup() {
        return dynamicModeGroup;
    }

    /**
     * get hint object from mode and functions
     *
     * @return A hint object list of mode and functions
     */
    public List<TipConfiguration.HintContent> getHintContents() {
        List<TipConfiguration.HintContent> hintList = new ArrayList<>(10);
        TipConfiguration.HintContent modeHint = getHintContent(plugin.getConfiguration());
        if (modeHint != null) {
            hintList.add(modeHint);
        }
        for (FunctionPluginWrap functionPluginWrap : loadedFunctions) {
            TipConfiguration.HintContent functionHint = getHintContent(functionPluginWrap.getFunctionPlugin().getConfiguration());
            if (functionHint != null) {
                hintList.add(functionHint);
            }
        }
        return hintList;
    }

    public ModeConfiguration getModeConfiguration() {
        return modeConfiguration;
    }

    public ModePlugin getModePlugin() {
        return plugin;
    }

    /**
     * 获取ModeSwitcher此次切换Mode分组名称
     *
     * @see IntegratedModeUtil#getSubModeName
     * @return the current mode group name
     */
    @NonNull
    public String getModeSwitcherGroupName() {
        // Derives the switcher's group name from getPreferredGroupName, so a set dynamic group
        // wins here too.
        return IntegratedModeUtil.getSubModeName(getPreferredGroupName());
    }

    public PlatformService getPlatformService() {
        return currentPlatformService;
    }

    /**
     * 获取Mode实际选中的分组名，没有动态分组则为静态分组的名字
     * <p>当动态分组失效时，自动返回静态分组的名称
     *
     * @return the name of dynamic mode group
     */
    @NonNull
    public String getPreferredGroupName() {
        // Precedence is dynamic group name, then the static group name, then the mode's own name.
        // Example: with no dynamic group and no static group, a mode named "X" returns "X".
        if (dynamicModeGroup != null) {
            return dynamicModeGroup.getName();
        }
        String groupName = modeConfiguration.getStaticModeGroupName();
        return groupName != null ? groupName : modeConfiguration.getName();
    }

    /**
     * 获取Mode配置中的静态分组名称(不关心那边动态分组是否生效)
     *
     * @return the name of static mode group
     */
    @Nullable
    public String getStaticModeGroupName() {
        // Ignores any dynamic group; needs init because modeConfiguration is dereferenced
        // directly.
        return modeConfiguration.getStaticModeGroupName();
    }

    /**
     * get supported feature list.
     *
     * @param featureEnvironment feature environment
     * @return supported feature list
     */
    public List<FeatureId> getSupportedFeatures(final FunctionEnvironment featureEnvironment) {
        // Asks the plugin, then lets the dynamic group filter the result when one is set.
        List<FeatureId> supportedFeatures = this.getModePlugin().getSupportedFeatures(featureEnvironment);
        if (dynamicModeGroup != null) {
            List<FeatureId> newSupportedFeatures = dynamicModeGroup.processFeatures(supportedFeatures);
            return newSupportedFeatures;
        }
        return supportedFeatures;
    }

    /**
     * get switch mode source
     *
     * @return switch mode source
     */
    public String getSwitchModeSource() {
        return switchModeSource;
    }

    public String getSymbolicName() {
        return symbolicName;
    }

    @NonNull
    public synchronized List<UiElement> getUiElements(Location location) {
        // Always returns a new list the caller may modify. An empty map or an unknown location
        // yields an empty list, never null.
        if (CollectionUtil.isEmptyCollection(uiElementsMap)) {
            return new ArrayList<>(10);
        }
        List<UiElement> uiElements = new ArrayList<>(10);
        List<UiElement> cachedUiElements = uiElementsMap.get(location);
        if (cachedUiElements == null) {
            return uiElements;
        }
        uiElements.addAll(cachedUiElements);
        return uiElements;
    }

    @Override
    public int hashCode() {
        int hash = symbolicName.hashCode();
        // Computes 31 * (31 * hash(symbolicName) + hash(version)) + hash(plugin), using int
        // arithmetic that wraps on overflow.
        hash = HASH_CODE_CONSTANT * hash + version.hashCode();
        hash = HASH_CODE_CONSTANT * hash + plugin.hashCode();
        return hash;
    }

    public void init(@NonNull CameraEnvironment cameraEnvironment, @NonNull PluginManagerController pluginManagerController) {
        long initStartTime = System.currentTimeMillis();
        // Stored before plugin.init so anything reached during that call can use getContext;
        // modeConfiguration is read only after the plugin has initialized.
        this.cameraEnvironment = cameraEnvironment;
        plugin.init(cameraEnvironment, pluginManagerController);
        PerformanceDog.pluginInitEnd(plugin.getClass().getSimpleName(), initStartTime);
        modeConfiguration = plugin.getConfiguration().getModeConfiguration();
        mainThreadHandler = new Handler(Looper.getMainLooper());
        currentPlatformService = cameraEnvironment.get(PlatformService.class);
        activityLifeCycleService = currentPlatformService.getService(ActivityLifeCycleService.class);
        cameraService = cameraEnvironment.get(CameraService.class);
    }

    public boolean isAvailable(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        // The characteristics are dispatched to the layered test manager first; the answer itself
        // comes solely from the plugin.
        LayeredTestManager.dispatch(silentCameraCharacteristics, CameraCharacteristicsCommand.CameraCharacteristicsFlag.MODE_IS_AVAILABLE);
        return plugin.isAvailable(silentCameraCharacteristics);
    }

    /**
     * Tells whether the mode is built into the app rather than registered by an OSGi bundle.
     *
     * @return true when no service reference is held
     */
    public boolean isBuiltin() {
        return reference == null;
    }

    public boolean isSupportCamera(int cameraId) {
        // Bitmask test. Example: supported 0b011 with cameraId 0b010 gives 0b010, which is true,
        // while cameraId 0b100 gives 0, which is false. Any mask also matches cameraId 0.
        return (getModeConfiguration().getSupportedCamera() & cameraId) == cameraId;
    }

    public boolean isVideo() {
        // Tolerates a missing configuration by reporting false, unlike the other configuration
        // getters.
        if (null == modeConfiguration) {
            return false;
        }
        return modeConfiguration.getModeType() == ModeType.VIDEO_CAPTURE;
    }

    /**
     * if up has function plugin consume the back key, return true, function plugin
     * will process the click back key. if no function plugin consume the, return false.
     * Back key will be propagated to the Mode
     * @return  if up has function plugin consume the back key, return true, return false by polling.
     */
    @SuppressWarnings("IS2_INCONSISTENT_SYNC")
    public boolean onBackPressed() {
        // Extensions are asked first in loaded order, and the first that consumes the key ends the
        // search. If a default indicator service holds an exit barrier, the plugin's answer goes
        // through the barrier's check. For an integrated mode that callback returns false without
        // asking the plugin.
        for (FunctionPluginWrap function : loadedFunctions) {
            if (function.getFunctionPlugin().onBackPressed()) {
                return true;
            }
        }
        PlatformService platformService = currentPlatformService;
        ModeIndicatorService modeIndicatorService = platformService.getService(ModeIndicatorService.class);
        if (modeIndicatorService instanceof DefaultModeIndicatorService) {
            ModeIndicatorService.ExitBarrier mExitBarrier = ((DefaultModeIndicatorService) modeIndicatorService).getExitModeBarrier();
            if (null != mExitBarrier) {
                return mExitBarrier.check(() -> {
                    if (IntegratedModeUtil.isIntegratedMode(this)) {
                        return false;
                    }
                    return plugin.onBackPressed();
                });
            }
        }
        return plugin.onBackPressed();
    }

    public void refreshFunctions(UiServiceImpl uiService, List<FunctionPluginWrap> newRefreshFunctions,
                                 PluginManagerInterface.CurrentModeRefreshListener onRefreshCompletedListener) {
        // Only the initialization check holds the lock; the diff and the attach and detach calls
        // run outside it.
        synchronized (this) {
            if (!isInitialized) {
                Log.error(TAG, "refreshFunctions must after isInitialized");
                return;
            }
        }
        processRefreshFunctions(newRefreshFunctions, onRefreshCompletedListener);
        // A null uiService skips the effect-bar update but still performs the refresh itself.
        if (uiService != null) {
            uiService.updateOldEffectBarUiElements(new ArrayList<>(getUiElements(Location.EFFECT_BAR)));
        }
    }

    /**
     * Sets mode group
     *
     * @param group mode group
     */
    public void setDynamicModeGroup(DynamicModeGroup group) {
        String modeGroupName = group != null ? group.getName() : null;
        Log.debug(TAG, getModeName(this) + " setModeGroup " + modeGroupName);
        Mode mode = plugin.getMode();
        // The mode hears of the new group before the wrapper stores it. Passing null clears it, so
        // group lookups fall back to the static group.
        if (mode instanceof ModeNameSetter) {
            ModeNameSetter setter = (ModeNameSetter) mode;
            setter.setDynamicModeGroup(group);
        }
        this.dynamicModeGroup = group;
    }

    /**
     * Sets function list.
     *
     * @param uiServiceFunctions all features handled by the ui service.
     * @param unSupportSettingFunctions all features not supported by setting.
     * @param loadedFunctions loaded function list
     * @param newUniqueFunctions unloaded function list
     * @param onlyPersistFunctions all features only persists the stored values.
     */
    public void setFunctions(List<FunctionInterface> uiServiceFunctions,
                              List<FunctionInterface> unSupportSettingFunctions, List<FunctionPluginWrap> loadedFunctions,
                              List<FunctionPluginWrap> newUniqueFunctions, List<FunctionInterface> onlyPersistFunctions) {
        // Only loadedFunctions is copied. The copy-on-write list lets refresh add and remove
        // entries without touching the caller's list, while iterations elsewhere read a stable
        // snapshot. The other lists are kept by reference.
        this.uiServiceFunctions = uiServiceFunctions;
        this.unSupportSettingFunctions = unSupportSettingFunctions;
        this.onlyPersistFunctions = onlyPersistFunctions;
        this.loadedFunctions = new CopyOnWriteArrayList<>(loadedFunctions);
        this.newUniqueFunctions = newUniqueFunctions;
    }

    /**
     * Sets the listener of uiElement event.
     * @param location the uiElement location
     * @param listener the listener
     */
    public void setOnItemChangeListener(Location location, MenuConfigurationChangeListener listener) {
        // Replaces any listener already registered for this location; totalItemsChangeListener
        // looks it up when a change is delivered.
        itemChangeListeners.put(location, listener);
    }

    /**
     * set switch mode source
     *
     * @param modeSource switch mode source
     */
    public void setSwitchModeSource(String modeSource) {
        this.switchModeSource = modeSource;
    }

    @Override
    public String toString() {
        // Shows only the plugin, not the symbolic name or version that equality also uses.
        return LogHelper.startMessage("ModePluginWrap{plugin=").append(plugin).append('}').toString();
    }

    private List<UiElement> getUiElements(FunctionPluginWrap functionPluginWrap) {
        synchronized (UI_ELEMENTS_LOCK) {
            long functionPrepareUiStart = System.currentTimeMillis();
            // prepareUi runs before the configuration is read, so the plugin can build its
            // configuration first. Rendered configuration elements come before the plugin's own
            // elements in the result.
            functionPluginWrap.getFunctionPlugin().prepareUi();
            PerformanceDog.pluginPrepareUiEnd(functionPluginWrap.getFunctionPlugin().getClass().getSimpleName(),
                    functionPrepareUiStart);
            List<UiElement> uiElements = new ArrayList<>(10);
            Configuration configuration = functionPluginWrap.getFunctionPlugin().getConfiguration();
            if (configuration != null) {
                uiElements.addAll(this.renderConfiguration(configuration));
            }
            List<UiElement> elements = functionPluginWrap.getFunctionPlugin().getUiElements();
            if (elements != null) {
                uiElements.addAll(elements);
            }
            return uiElements;
        }
    }
}
