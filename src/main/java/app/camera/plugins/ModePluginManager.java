/*
 * Keeps the loaded mode plugins and function plugins, decides which mode is current, and carries
 * out the switch from one mode to another. Camera events from the bus update the shared
 * characteristics, camera type and camera id. They then queue a refresh on the mode-switch thread
 * under switchLock, which tells plugins not yet notified that the camera opened, rebuilds the mode
 * summaries and selects a mode again. setCurrentMode asks CameraModeSwitcher for a verdict.
 * switchModeInternal then detaches the outgoing mode's functions, persists the new mode and
 * activates it with its compatible functions, all under modeLock. Registered listeners and
 * callbacks hear of available-mode changes, mode switch begin and end, and camera switch begin and
 * end, while a CPU boost is re-armed on a handler until the switch ends.
 */
package app.camera.plugins;

import app.belmetra.CameraLogHelper;
import app.belmetra.StoryModeGroup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraQuickStarterManager;
import com.huawei.camera.controller.CaptureFlowUtil;
import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera.controller.flipcontroller.FlipController;
import com.huawei.camera.controller.pluginmanager.PluginLoaderStatusListener;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.CameraSwitchService;
import com.huawei.camera2.api.platform.service.FpsSizeShowService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.SmartAssistantService;
import com.huawei.camera2.api.plugin.ModePlugin;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.plugin.mode.ModeEntry;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.storage.StorageModeRequest;
import com.huawei.camera2.modebase.CaptureMode;
import com.huawei.camera2.shared.story.StoryTemplateFunction;
import com.huawei.camera2.ui.container.SlideTipView;
import com.huawei.camera2.ui.container.modeswitch.receiver.GalleryInOutReceiver;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.CustomModeRankUtil;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.uiservice.FunctionConflictFilterInterface;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraScene;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MemoryScene;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.SmartAssistantUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.layeredtest.LayeredTestManager;
import com.huawei.layeredtest.commands.CameraCharacteristicsCommand;
import com.huawei.util.FlipDirection;

import boottime.HardBootTracker;
import debuglog.DebugLogger;
import app.environment.CameraEnvironmentImpl;
import mivovia.material.HwCameraAdapterWrap;
import app.mode3.ModePluginWrap;
import app.mode3.PluginMarketManager;
import app.plugin.cache.ModeRegistry;
import app.shortcut.MivoViaModeConfig;
import app.shortcut.CameraModeSwitcher;
import app.shortcut.ViewAnimUtil;
import performance.UiStartupReport;
import app.mode2.FunctionPluginWrapper;
import app.mode2.ModeEnvironment;
import app.ui.layout.FunctionalStartupUpdater;
import unnamed.PipelineConfigUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;

public final class ModePluginManager implements PluginManagerInterface, PluginManagerController {
    /**
     * Guards currentModePlugin while a mode is destroyed, switched or checked. setCurrentMode,
     * getAvailableMode, refreshMode and the smart assistant callback's read all hold it.
     */
    private static final Object modeLock = new Object();
    /**
     * Guards restoredModePlugin, cameraController and pluginsLoadedListener. setCurrentMode and
     * restoreMode read the first two together with cameraType under it, as one snapshot.
     */
    private static final Object pluginLock = new Object();
    /**
     * Static, so it serialises whole-mode refreshes and camera-opened refreshes across every
     * instance, whether they run queued on the mode-switch thread or directly on the caller's
     * thread.
     */
    private static final Object switchLock = new Object();
    public static final int initialState = 0;
    private StartPreviewInterface startPreviewManager;
    private OnPluginsLoadedListener pluginsLoadedListener;
    private UiServiceImpl uiService;
    private FunctionConflictFilterInterface conflictFilter;
    private String entryName;
    private int cameraEntryType;
    ModePluginWrap currentModePlugin;
    private StagedPluginLoader pluginLoader;
    private ModePluginWrap restoredModePlugin;
    private final SharedPreferences sharedPreferences;
    private String twinsFrontBackSwitchScene;
    /**
     * Every added mode whose supported entry type shares a bit with cameraEntryType. Because it is
     * copy-on-write, loops over it see a snapshot while modes are added or removed.
     */
    CopyOnWriteArrayList modePlugins = new CopyOnWriteArrayList();
    /**
     * Function plugins that passed the entry-type check in addFunctionPlugin and were initialised
     * with the camera environment.
     */
    private CopyOnWriteArrayList functionPluginWraps = new CopyOnWriteArrayList();
    /**
     * Starts open. It is closed when a camera switch begins and opened again on camera open, on
     * pause and when a switch stops. On the isAlgoArch1 path, switchModeInternal blocks on it just
     * before activating a mode, so activation waits for the new camera.
     */
    private ConditionVariable modeSwitchBlock = new ConditionVariable(true);
    private SilentCameraCharacteristics characteristics;
    /**
     * Camera id passed with time-in-mode reports. It stays -1 until setCurrentMode derives it from
     * the characteristics and the current mode name.
     */
    private int lastCameraId = -1;
    /**
     * -1 until characteristics are read. isFrontCamera tests for 1 and isBackCamera for 2. It is
     * also masked against plugins' supported-camera fields.
     */
    private int cameraType = -1;
    private String cameraId = "";
    private Bus eventBus = null;
    /**
     * Functions already told that the current camera opened. doRefreshAll subtracts these from
     * functionPluginWraps so that each function is notified once per camera. bindActivity and
     * doOnCameraOpened clear it so that all of them are told again.
     */
    private List<FunctionPluginWrapper> attachedFunctions = new CopyOnWriteArrayList();
    /**
     * Mode plugins already told that the current camera opened, kept the same way as
     * attachedFunctions so that doRefreshAll notifies each one only once per camera.
     */
    private CopyOnWriteArrayList openedModePlugins = new CopyOnWriteArrayList();
    private CopyOnWriteArrayList availableModesListeners = new CopyOnWriteArrayList();
    private CopyOnWriteArrayList currentModeChangedListeners = new CopyOnWriteArrayList();
    private CopyOnWriteArrayList currentModeDestroyedListeners = new CopyOnWriteArrayList();
    CopyOnWriteArrayList<CurrentModeActiveListener> currentModeActiveListeners = new CopyOnWriteArrayList<>();
    /**
     * Set by onPluginsLoaded and never reset here. refreshAllModes does nothing until it is set,
     * and tryLoadPlugins uses it to choose between loading the startup mode and loading the other
     * plugins.
     */
    private boolean pluginsLoaded = false;
    /**
     * True from onBeforeCloseCameraForSwitch until the next camera open or pause. The next
     * onCameraOpened consumes it and skips its own refresh once.
     */
    private boolean cameraSwitching = false;
    /**
     * Set by onUiCreated. Until then doOnCameraOpened returns early, and refreshAllModes returns
     * early when waitForUi is requested.
     */
    private boolean uiCreated = false;
    private CopyOnWriteArrayList modeSwitchCallbacks = new CopyOnWriteArrayList();
    private CopyOnWriteArrayList modeSwitchCallbacks2 = new CopyOnWriteArrayList();
    private CopyOnWriteArrayList cameraSwitchCallbacks = new CopyOnWriteArrayList();
    private PlatformService platformService = null;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the mode-switch looper. Message 0 carries the boost step number as an Integer and
     * drives cpuBoostStep, which queues the next step.
     */
    private Handler modeSwitchHandler = new Handler(HandlerThreadUtil.getLooper()) {
        @Override
        public final void handleMessage(Message message) {
            Object step = message.obj;
            // Messages of any other kind, or without an Integer step, are ignored.
            if (message.what == 0 && (step instanceof Integer)) {
                ModePluginManager.cpuBoostStep(ModePluginManager.this, ((Integer) step).intValue());
            }
        }
    };
    private long lastPauseTime;
    private ActivityLifeCycleService lifeCycleService;
    /**
     * On pause, drops any camera switch in progress and opens modeSwitchBlock, so a switch waiting
     * for the new camera is released instead of waiting on a paused activity.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public final void onPause() {
            ModePluginManager.this.cameraSwitching = false;
            ModePluginManager.this.modeSwitchBlock.open();
        }
    };
    private final ModeRegistry modeConfigManager;
    /**
     * Separate from cameraSwitching: it spans onCameraSwitchBegin to onCameraSwitchEnd. While it
     * is set, notifyModeSwitchEnd finishes the camera switch and picks the vertical slide tip.
     */
    private boolean isCameraSwitching = false;
    /**
     * Set on pause and on a warm start. The next switchModeInternal skips its hand_exit time
     * report once and clears it, because the pause already reported that time.
     */
    private boolean skipExitReport = false;
    /**
     * Cleared when chooseDefaultMode could not find the default mode and fell back to the first
     * available one. addMode then switches to the default mode as soon as that mode arrives.
     */
    private boolean modeSelected = true;
    /**
     * True between a camera open and the next pause. Plugin loading and onPluginsLoaded refuse to
     * act while it is false.
     */
    private boolean firstCameraOpened = false;
    /**
     * Set when the restarted preview's first frame arrives, and cleared when a mode becomes
     * active. Together with firstSdkResult it decides when a mode switch ends.
     */
    boolean firstHalResult = false;
    /**
     * Set by the first surface update after a mode's surface callback is added, and cleared when
     * that callback is added.
     */
    boolean firstSdkResult = false;
    private long cameraSwitchStartTime;
    private boolean needShowFlipAnim = false;
    private FlipDirection flipAnimDirection = null;
    private final SmartAssistantService.SmartAssistantCallback smartAssistantCallback = new SmartAssistantService.SmartAssistantCallback() {
        @Override
        public final void onAutoSwitchEnter(int i) {
            // The current mode is read under modeLock; the switch decision below works on this
            // snapshot.
            ModePluginWrap currentMode;
            synchronized (modeLock) {
                currentMode = ModePluginManager.this.currentModePlugin;
            }
            // The assistant only acts while no mode is current or the current mode belongs to the
            // photo group; inside any other group its events are ignored.
            if (currentMode != null && !"com.huawei.camera2.mode.photo.PhotoMode".equals(currentMode.getModeGroupName())) {
                return;
            }
            boolean isPhotoMode = currentMode != null && DebugLogger.isModeName(currentMode, "com.huawei.camera2.mode.photo.PhotoMode");
            // Function and general-assist statuses, like disabled ones, lead back to plain photo
            // mode. If photo mode is already current, nothing happens.
            boolean isFunctionAction = SmartAssistantUtil.isFunctionActionStatus(i)
                    || SmartAssistantUtil.isGeneralTypeAssistActionStatus(i);
            boolean isSwitchToPhoto = SmartAssistantUtil.isDisabledActionStatus(i) || isFunctionAction;
            if (isSwitchToPhoto && isPhotoMode) {
                Log.info("l", "onAutoSwitchEnter in photo, just return");
            } else if (isSwitchToPhoto) {
                Log.debug("l", "onAutoSwitchEnter change to = {} ", "com.huawei.camera2.mode.photo.PhotoMode");
                ModePluginWrap modePlugin = ModePluginManager.this.getModePlugin("com.huawei.camera2.mode.photo.PhotoMode");
                // The switch is handed to the start-preview manager. getModePlugin returns null if
                // the photo mode cannot be found or loaded.
                ModePluginManager.this.getStartPreviewManager().setCurrentMode(null, modePlugin, true, false);
            } else if (SmartAssistantUtil.isModeActionStatus(i)) {
                // A mode status is turned into a mode name. When no plugin exists for that name,
                // there is no switch.
                ModePluginWrap modePlugin = ModePluginManager.this.getModePlugin(SmartAssistantUtil.actionStatusToModeName(i));
                if (modePlugin != null) {
                    Log.debug("l", "onAutoSwitchEnter change to = {}", Integer.valueOf(i));
                    ModePluginManager.this.getStartPreviewManager().setCurrentMode(null, modePlugin, true, false);
                }
            } else {
                Log.pass();
            }
        }

        @Override
        public final void onManualSwitchExit(int i) {
            // Leaving a mode the assistant entered by mode status returns to photo mode; disabled
            // statuses cause no switch.
            if (!SmartAssistantUtil.isDisabledActionStatus(i) && SmartAssistantUtil.isModeActionStatus(i)) {
                ModePluginManager modePluginManager = ModePluginManager.this;
                ModePluginWrap modePlugin = modePluginManager.getModePlugin("com.huawei.camera2.mode.photo.PhotoMode");
                modePluginManager.getStartPreviewManager().setCurrentMode(null, modePlugin, true, false);
            }
        }

        @Override
        public final void onScenePositionConflict(boolean z) {
        }
    };
    /**
     * Bound in the constructor so other components can subscribe to mode switches. Adding a
     * callback that is already registered changes nothing.
     */
    private ModeSwitchService modeSwitchService = new ModeSwitchService() {
        @Override
        public final void addModeSwitchCallback(ModeSwitchService.ModeSwitchCallback modeSwitchCallback) {
            if (!ModePluginManager.this.modeSwitchCallbacks.contains(modeSwitchCallback)) {
                ModePluginManager.this.modeSwitchCallbacks.add(modeSwitchCallback);
            }
        }

        @Override
        public final void removeModeSwitchCallback(ModeSwitchService.ModeSwitchCallback modeSwitchCallback) {
            ModePluginManager.this.modeSwitchCallbacks.remove(modeSwitchCallback);
        }

        @Override
        public final void addModeSwitchCallback2(ModeSwitchService.ModeSwitchCallback2 modeSwitchCallback2) {
            if (!ModePluginManager.this.modeSwitchCallbacks2.contains(modeSwitchCallback2)) {
                ModePluginManager.this.modeSwitchCallbacks2.add(modeSwitchCallback2);
            }
        }

        @Override
        public final void removeModeSwitchCallback2(ModeSwitchService.ModeSwitchCallback2 modeSwitchCallback2) {
            ModePluginManager.this.modeSwitchCallbacks2.remove(modeSwitchCallback2);
        }

        @Override
        public final void setCurrentMode(String modeName) {
            ModePluginManager modePluginManager = ModePluginManager.this;
            // getModePlugin returns null for an unknown name; the null is passed on to the
            // start-preview manager unchanged.
            modePluginManager.getStartPreviewManager().setCurrentMode(null, modePluginManager.getModePlugin(modeName), true);
        }

        @Override
        public final void setCurrentModeGroup(String modeName, boolean withAnimation) {
            ModePluginManager.this.getStartPreviewManager().setCurrentModeGroup(null, modeName, withAnimation);
        }

        @Override
        public final String getActualPersistedMode() {
            // Null unless the mode context is an Activity. The mode persisted for that activity's
            // entry type is read, and when it names a dynamic group, the group's current member is
            // returned instead of the group name.
            Context context = ModePluginManager.this.modeContext.getContext();
            if (!(context instanceof Activity)) {
                return null;
            }
            int cameraEntryType = ActivityUtil.getCameraEntryType((Activity) context);
            String readPersistMode = PreferencesUtil.readPersistMode(cameraEntryType, null);
            DynamicModeGroup modeGroup = ModePluginManager.this.getModeGroup(readPersistMode);
            return modeGroup != null ? modeGroup.getCurrent().getModeName() : readPersistMode;
        }

        @Override
        public final DynamicModeGroup getDynamicModeGroup() {
            // Null unless the mode context is an Activity; otherwise the group of the persisted
            // mode, or null when the persisted mode is not a group.
            Context context = ModePluginManager.this.modeContext.getContext();
            if (!(context instanceof Activity)) {
                return null;
            }
            return ModePluginManager.this.getModeGroup(PreferencesUtil.readPersistMode(ActivityUtil.getCameraEntryType((Activity) context), null));
        }

        @Override
        public final String getCurrentModeName() {
            ModePluginWrap currentMode = ModePluginManager.this.getCurrentMode();
            // Null while no mode is current.
            if (currentMode != null) {
                return currentMode.getModeConfiguration2().getName();
            }
            return null;
        }
    };
    /**
     * Bound in the constructor. Its callbacks hear onCameraSwitchBegin and onCameraSwitchEnd
     * together with the cameraType of that moment. Adding a callback that is already registered
     * changes nothing.
     */
    private CameraSwitchService cameraSwitchService = new CameraSwitchService() {
        @Override
        public final void addCameraSwitchCallback(CameraSwitchService.CameraSwitchCallback cameraSwitchCallback) {
            if (!ModePluginManager.this.cameraSwitchCallbacks.contains(cameraSwitchCallback)) {
                ModePluginManager.this.cameraSwitchCallbacks.add(cameraSwitchCallback);
            }
        }

        @Override
        public final void removeCameraSwitchCallback(CameraSwitchService.CameraSwitchCallback cameraSwitchCallback) {
            ModePluginManager.this.cameraSwitchCallbacks.remove(cameraSwitchCallback);
        }
    };
    private final ModeEnvironment modeContext;
    /**
     * FunctionInterface objects from the UI service, plus the story template function that
     * initModeGroups adds. switchModeInternal derives its function lists and persist-only features
     * from it.
     */
    private CopyOnWriteArrayList functionsList = new CopyOnWriteArrayList();
    private SmartAssistantService smartAssistantService;
    private CameraEnvironment cameraEnvironment;
    private FpsSizeShowService fpsSizeShowService;
    private MenuConfigurationService menuConfigurationService;
    /**
     * Opened by the first onCameraOpened; no code in this class closes it again.
     * waitFirstCameraOpened waits on it with a timeout.
     */
    private ConditionVariable cameraOpenedSignal = new ConditionVariable(false);
    /**
     * waitUiReady and waitFirstFrame block on it, at most for their timeout.
     */
    ConditionVariable uiReadySignal = new ConditionVariable(false);
    private final FunctionalStartupUpdater startupUiManager;
    CameraController cameraController;
    /**
     * Dynamic mode groups by key. initModeGroups puts the story group under DynamicStoryModeGroup,
     * and getModeGroup follows these entries.
     */
    private HashMap modeGroups = new HashMap();
    /**
     * Together with previousModeName and previousModeState, describes the outgoing mode after
     * destroyCurrentMode(boolean, ...) has cleared currentModePlugin. switchModeInternal can then
     * still report where a switch began.
     */
    private DynamicModeGroup previousModeGroup;
    /**
     * Set by setCurrentModeGroup only while it performs a switch that changes group. It makes the
     * switch-begin callbacks report the group that was left.
     */
    private DynamicModeGroup targetModeGroup;
    private String previousModeName;
    private String previousModeState;
    /**
     * Forces setCurrentMode to do a full switch even when the mode does not change.
     * switchModeInternal sets it to true before activating a mode.
     */
    boolean needAttachFunctions = true;
    Runnable coreFunctionsAttachedListener;

    public ModePluginManager(@NonNull PlatformService platformService2, @NonNull SharedPreferences sharedPreferences2, @NonNull CameraEnvironmentImpl cameraEnvironment2, boolean isSecure, @NonNull ModeEnvironment modeEnvironment) {
        this.sharedPreferences = sharedPreferences2;
        this.cameraEnvironment = cameraEnvironment2;
        this.platformService = platformService2;
        // Both services are bound as soon as the manager exists, before bindActivity, so
        // components created during startup can register their callbacks.
        this.platformService.bindService(ModeSwitchService.class, this.modeSwitchService);
        this.platformService.bindService(CameraSwitchService.class, this.cameraSwitchService);
        this.menuConfigurationService = this.platformService.getService(MenuConfigurationService.class);
        this.fpsSizeShowService = platformService2.getService(FpsSizeShowService.class);
        // The mode environment's context is cast to Activity here, so it must be one when the
        // manager is built.
        this.modeConfigManager = new ModeRegistry((Activity) modeEnvironment.getContext());
        this.pluginLoader = new StagedPluginLoader(AppUtil.getApplicationContext(), this, this.platformService, isSecure, this.modeConfigManager);
        // With plugin support enabled, the plugin market instance is created and the loader
        // receives its status changes.
        if (AppUtil.isCameraPluginSupport()) {
            Log.debug("l", "This is not secure camera, set pluginLoader = " + this.pluginLoader.hashCode());
            PluginMarketManager.getInstance(AppUtil.getApplicationContext());
            PluginMarketManager.setStatusListener(this.pluginLoader);
        }
        this.smartAssistantService = this.platformService.getService(SmartAssistantService.class);
        this.modeContext = modeEnvironment;
        this.startupUiManager = new FunctionalStartupUpdater();
    }

    private boolean tryLoadPlugins() {
        // Nothing is loaded before a camera opens, because plugins are first notified with that
        // camera's characteristics.
        if (!this.firstCameraOpened) {
            return false;
        }
        // The first successful call loads the startup mode. Once pluginsLoaded is set, later calls
        // load the remaining plugins if the loader allows it. A true result tells onCameraOpened
        // that a load started, and onCameraOpened then skips its own refresh.
        if (!this.pluginsLoaded) {
            this.pluginLoader.loadStartupMode(false);
        } else if (this.pluginLoader.canLoadOtherPlugins()) {
            this.pluginLoader.loadOtherPlugins();
        } else {
            Log.pass();
            return false;
        }
        return true;
    }

    private void checkSmartAssistantMode(ModePluginWrap modePluginWrap) {
        CameraEnvironment cameraEnvironment2 = this.cameraEnvironment;
        ModePluginWrap modePluginWrap2 = this.currentModePlugin;
        // A null target or configuration, an empty name or a missing Context ends the check with
        // no effect.
        if (modePluginWrap == null || modePluginWrap.getModeConfiguration2() == null) {
            return;
        }
        String name = modePluginWrap.getModeConfiguration2().getName();
        if (StringUtil.isEmptyString(name)) {
            return;
        }
        Context context = cameraEnvironment2.get(Context.class);
        if (context == null) {
            return;
        }
        String currentModeName = modePluginWrap2 != null ? modePluginWrap2.getModeConfiguration2().getName() : null;
        // Switching to photo mode from a mode that the assistant does not need to jump into resets
        // the stored assistant zoom to "0".
        if ("com.huawei.camera2.mode.photo.PhotoMode".equals(name) && !SmartAssistantUtil.isSmartModeNeedToJumpInto(currentModeName)) {
            PreferencesUtil.writeSmartAssistantZoom((Activity) context, "0");
        }
        if (context instanceof Activity) {
            Log.debug("o", "checkSmartAssistantMode AssistantActionName:newModeName = {}, targetModeName = {}", PreferencesUtil.readSmartAssistantAction((Activity) context), name);
        }
    }

    private void doOnCameraOpened() {
        Log begin = Log.begin("l", "doOnCameraOpened");
        // Before the UI exists there is nothing to refresh. onUiCreated queues its own refresh
        // later.
        if (!this.uiCreated) {
            Log.debug("l", "doOnCameraOpened ignored, isUiCreated = false");
            begin.end();
            return;
        }
        this.cameraType = CameraUtil.getCurrentCameraType(this.characteristics);
        Log.debug("l", "doOnCameraOpened cameraType = {}", Integer.valueOf(this.cameraType));
        // Only after all other plugins are loaded: clearing both records makes the queued refresh
        // tell every mode and function about the new camera, not just the ones that are new.
        if (this.pluginLoader.isOtherPluginsLoaded()) {
            this.openedModePlugins.clear();
            this.attachedFunctions.clear();
            // runNow is false, so the refresh is queued on the mode-switch thread and runs after
            // this call releases switchLock.
            refreshAllModes(true, false, false);
        }
        begin.end();
    }

    private void postOpenedRefresh() {
        // Opening while paused does not refresh; the refresh is queued only while the activity is
        // resumed.
        if (!isActivityResumed()) {
            Log.debug("l", "onCameraOpened ignored, isNeedRefreshMode is false");
        } else {
            HandlerThreadUtil.runOnModeSwitchThread(() -> {
                synchronized (switchLock) {
                    doOnCameraOpened();
                }
            });
        }
    }

    private void refreshAllModes(boolean withAnimation, boolean runNow, boolean waitForUi) {
        // With waitForUi set, the refresh waits until the UI exists; without characteristics it never
        // runs.
        if (this.characteristics != null && (!waitForUi || this.uiCreated)) {
            // Before onPluginsLoaded has set pluginsLoaded nothing refreshes; onPluginsLoaded
            // calls back into this method once the plugins are in.
            if (this.pluginsLoaded) {
                // runNow runs the refresh on the calling thread; otherwise it is queued on the
                // mode-switch thread. Both paths hold switchLock, so two refreshes never
                // interleave.
                if (runNow) {
                    synchronized (switchLock) {
                        doRefreshAll(withAnimation);
                    }
                    return;
                }
                HandlerThreadUtil.runOnModeSwitchThread(() -> {
                    synchronized (switchLock) {
                        doRefreshAll(withAnimation);
                    }
                });
            }
        }
    }

    /**
     * Refreshes all modes under the switch lock, as the queued refresh of refreshAllModes does.
     */
    public static void doRefreshAllLocked(ModePluginManager manager, boolean withAnimation) {
        synchronized (switchLock) {
            manager.doRefreshAll(withAnimation);
        }
    }

    private void doRefreshAll(boolean withAnimation) {
        // A refresh that was queued before a pause finds the activity paused and does nothing.
        if (!isActivityResumed()) {
            Log.debug("l", "refreshAll ignored, isNeedRefreshMode is false");
            return;
        }
        DebugLogger.logConcatenated(new StringBuilder("doRefreshAll cameraId : "), this.cameraId, "l");
        // The mode environment receives the latest characteristics and camera id before any plugin
        // is notified.
        this.modeContext.setCharacteristics(this.characteristics);
        this.modeContext.setCameraId(this.cameraId);
        Log begin = Log.begin("l", "refreshAll");
        SilentCameraCharacteristics silentCameraCharacteristics = this.characteristics;
        Log begin2 = Log.begin("l", "notifyCameraOpened");
        LayeredTestManager.dispatch(silentCameraCharacteristics, CameraCharacteristicsCommand.CameraCharacteristicsFlag.ON_CAMERA_OPENED);
        // Only modes not yet in openedModePlugins get onCameraOpened. notifyCameraOpenedForMode
        // adds them, so a second refresh for the same camera notifies nobody twice. A mode whose
        // supported camera does not match stays unrecorded and is tried again on every refresh.
        for (Object modePluginWrap : CollectionUtil.subtraction(this.modePlugins, this.openedModePlugins)) {
            notifyCameraOpenedForMode((ModePluginWrap) modePluginWrap, silentCameraCharacteristics);
        }
        // The same subtraction for functions; attachCameraOpenedFunction records each function it
        // notifies.
        for (Object functionPluginWrapper : CollectionUtil.subtraction(this.functionPluginWraps, this.attachedFunctions)) {
            attachCameraOpenedFunction((FunctionPluginWrapper) functionPluginWrapper, silentCameraCharacteristics);
        }
        begin2.end();
        // After notification, available-mode listeners hear of the change, a mode is chosen and
        // the mode summaries are stored again.
        refreshModeGroups(withAnimation);
        begin.end();
    }

    private DynamicModeGroup getModeGroup(String modeName) {
        // For modes MivoViaModeConfig enables, the stored integrated group state replaces the name
        // when one exists, and the story mode name becomes the story group key.
        int cameraEntryType2 = this.cameraEntryType;
        if (MivoViaModeConfig.isModeEnabled(modeName)) {
            String integratedModeGroupState = PreferencesUtil.getIntegratedModeGroupState(modeName, cameraEntryType2);
            if (integratedModeGroupState != null) {
                modeName = integratedModeGroupState;
            }
            if ("com.huawei.camera2.mode.story.StoryMode".equals(modeName)) {
                modeName = "DynamicStoryModeGroup";
            }
        }
        // When the found group's current member is itself a key of modeGroups, the lookup goes on
        // with that inner group's current member, so nested groups resolve from the inside. An
        // unknown key gives null.
        DynamicModeGroup dynamicModeGroup = (DynamicModeGroup) this.modeGroups.get(modeName);
        if (dynamicModeGroup != null) {
            // a group may point to another group; follow it to the innermost one
            DynamicModeGroup dynamicModeGroup2 = (DynamicModeGroup) this.modeGroups.get(dynamicModeGroup.getCurrent().getModeName());
            if (dynamicModeGroup2 != null) {
                return getModeGroup(dynamicModeGroup2.getCurrent().getModeName());
            }
            return dynamicModeGroup;
        }
        return null;
    }

    private ArrayList getAvailableFunctions(List<FunctionPluginWrapper> list) {
        Log begin = Log.begin("l", "getAvailableFunctions");
        ArrayList arrayList = new ArrayList(10);
        // A function is kept only when its supported-camera mask covers every bit of cameraType
        // and it reports itself available for the current characteristics. For example, cameraType
        // 2 with mask 3 gives 3 & 2 = 2 and the function is kept if available; mask 1 gives 0 and
        // it is dropped. Null entries, and all entries when there are no characteristics, are
        // dropped.
        for (FunctionPluginWrapper next : list) {
            int i = this.cameraType;
            SilentCameraCharacteristics silentCameraCharacteristics = this.characteristics;
            boolean isAvailable = false;
            if (next != null && (next.getFunctionConfiguration2().getSupportedCamera() & i) == i && silentCameraCharacteristics != null) {
                LayeredTestManager.dispatch(silentCameraCharacteristics, CameraCharacteristicsCommand.CameraCharacteristicsFlag.FUNCTION_IS_AVAILABLE);
                isAvailable = next.isAvailableFor(silentCameraCharacteristics);
            }
            if (isAvailable) {
                arrayList.add(next);
            }
        }
        begin.end();
        return arrayList;
    }

    private static ArrayList getCompatibleFunctions(ModePluginWrap modePluginWrap, ArrayList<FunctionPluginWrapper> arrayList) {
        Log begin = Log.begin("l", "getCompatibleFunctions");
        ArrayList arrayList2 = new ArrayList(10);
        HashSet hashSet = new HashSet(30);
        // No mode means no compatible functions.
        if (modePluginWrap == null) {
            begin.end();
            return arrayList2;
        }
        // First pass: collect the ids of functions that list this mode by name among their
        // specific modes.
        for (FunctionPluginWrapper next : arrayList) {
            String[] specificSupportedMode = next.getFunctionConfiguration2().getSpecificSupportedMode();
            if (specificSupportedMode != null && CollectionUtil.contains(Arrays.asList(specificSupportedMode), modePluginWrap.getModeConfiguration2().getName())) {
                hashSet.add(next.getId());
            }
        }
        // Second pass: a function that names this mode is kept. Any other function is kept only
        // when its supported mode types include this mode's type and its id is not in the set from
        // the first pass. So, of two wrappers with the same id, the one bound to this mode by name
        // wins over the one matched by type.
        for (FunctionPluginWrapper next2 : arrayList) {
            String[] specificSupportedMode2 = next2.getFunctionConfiguration2().getSpecificSupportedMode();
            if (specificSupportedMode2 == null || !CollectionUtil.contains(Arrays.asList(specificSupportedMode2), modePluginWrap.getModeConfiguration2().getName())) {
                // functions bound to a specific mode are not attached to other modes by type
                Set<ModeType> supportedModeTypes = next2.getFunctionConfiguration2().getSupportedModeTypes();
                if (supportedModeTypes == null || !supportedModeTypes.contains(modePluginWrap.getModeConfiguration2().getModeType()) || hashSet.contains(next2.getId())) {
                    continue;
                }
            }
            arrayList2.add(next2);
        }
        begin.end();
        return arrayList2;
    }

    private ModePluginWrap getModeGroupPersistMode(ModePluginWrap modePluginWrap, String modeName, int i) {
        // A known dynamic group wins: its current member is loaded and tagged with the group.
        DynamicModeGroup modeGroup = getModeGroup(modeName);
        if (modeGroup != null) {
            ModePluginWrap modePlugin = getModePlugin(modeGroup.getCurrent().getModeName());
            if (modePlugin != null) {
                modePlugin.setModeGroup(modeGroup);
            }
            return modePlugin;
        } else if (MivoViaModeConfig.isModeEnabled(modeName)) {
            String integratedModeGroupState = PreferencesUtil.getIntegratedModeGroupState(modeName, this.cameraEntryType);
            if (integratedModeGroupState != null) {
                modeName = integratedModeGroupState;
            }
            ModePluginWrap modePlugin2 = getModePlugin(modeName);
            if (modePlugin2 == null) {
                modePlugin2 = modePluginWrap;
            }
            if (modePlugin2 != null) {
                modePlugin2.setModeGroup(null);
            }
            return modePlugin2;
        } else if (modePluginWrap == null) {
            return null;
        } else {
            // Otherwise only a plugin in a static group is redirected, to the member last stored
            // for this group and camera type. Any other plugin is returned itself with its group
            // cleared.
            Log begin = Log.begin("l", "getModeGroupPersistMode:" + modePluginWrap);
            ModeConfiguration modeConfiguration2 = modePluginWrap.getModeConfiguration2();
            ModePluginWrap modePluginWrap2 = null;
            if (modeConfiguration2.getStaticModeGroupName() != null) {
                String name = modeConfiguration2.getName();
                int cameraEntryType2 = this.cameraEntryType;
                CameraEnvironment cameraEnvironment2 = this.cameraEnvironment;
                // The white-black mode always reads the state stored for camera type 2, whatever
                // type was asked for.
                if ("com.huawei.camera2.mode.whiteblack.WhiteBlackMode".equals(name)) {
                    i = 2;
                }
                String modeGroupStateByCameraType = PreferencesUtil.getModeGroupStateByCameraType(name, i, cameraEntryType2);
                // With nothing stored for type 1, front-back video support and an IxdeZo mode, the
                // state stored for type 2 is used instead.
                if (modeGroupStateByCameraType == null && i == 1 && CameraUtil.isFrontBackVideoSupported() && ModeUtil.isIxdeZoMode(name)) {
                    modeGroupStateByCameraType = PreferencesUtil.getModeGroupState(name, String.valueOf(2), cameraEntryType2);
                }
                // A stored smart-follow choice in back-for-front capture state becomes video mode,
                // and that choice is persisted. Without an environment there is no choice, and the
                // defaults below apply.
                if ("com.huawei.camera2.mode.smartfollow.SmartFollowMode".equals(modeGroupStateByCameraType) && AppUtil.isBackForFrontCaptureState()) {
                    if (cameraEnvironment2 == null) {
                        modeGroupStateByCameraType = null;
                    } else {
                        PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.video.VideoMode", cameraEnvironment2.get(Context.class), true);
                        modeGroupStateByCameraType = "com.huawei.camera2.mode.video.VideoMode";
                    }
                }
                // With no stored state, the group's default applies. The video group picks video
                // mode. The photo group picks the back-camera default, but only when
                // this.cameraType (not i) is 2, or photo mode for the live photo mode when AI
                // producer and live photo enhance are both supported. The WBIxdeZo group picks its
                // front-back variant when front-back video is supported. Any other group has no
                // default.
                if (modeGroupStateByCameraType == null) {
                    String name2 = modeConfiguration2.getName();
                    String staticModeGroupName = modeConfiguration2.getStaticModeGroupName();
                    int currentCameraType = this.cameraType;
                    if ("com.huawei.camera2.mode.video.VideoMode".equals(staticModeGroupName)) {
                        modeGroupStateByCameraType = "com.huawei.camera2.mode.video.VideoMode";
                    } else if ("com.huawei.camera2.mode.photo.PhotoMode".equals(staticModeGroupName)) {
                        String defaultModeForBackCamera = CustomConfigurationUtilHelper.getDefaultModeForBackCamera();
                        if (currentCameraType != 2 || defaultModeForBackCamera == null) {
                            defaultModeForBackCamera = null;
                        }
                        if (!CustomConfigurationUtil.isAiProducerEnable() || !CameraUtil.isLivePhotoEnhanceOrGarbeRixSupport() || !"com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(name2)) {
                            modeGroupStateByCameraType = defaultModeForBackCamera;
                        } else {
                            modeGroupStateByCameraType = "com.huawei.camera2.mode.photo.PhotoMode";
                        }
                    } else if ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(staticModeGroupName) && CameraUtil.isFrontBackVideoSupported()) {
                        modeGroupStateByCameraType = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode";
                    } else {
                        Log.pass();
                        modeGroupStateByCameraType = null;
                    }
                    ZoomTypeAdapter.logConcatenated("getStringWhenModeNameIsNull tempModeName=", modeGroupStateByCameraType, "o");
                }
                // NorraToPhotoMode is never loaded as a group choice; the given plugin is used
                // instead.
                if (!"com.huawei.camera2.mode.smartcapturephoto.NorraToPhotoMode".equals(modeGroupStateByCameraType)) {
                    modePluginWrap2 = getModePlugin(modeGroupStateByCameraType);
                }
                // A front-back IxdeZo member in the TetonExpand case is replaced by WBIxdeZoMode.
                if (modePluginWrap2 != null && modePluginWrap2.getModeConfiguration2() != null && ModeUtil.isIxdeZoModeWithFrontBackCameraInTetonExpand(modePluginWrap2.getModeConfiguration2().getName())) {
                    modePluginWrap2 = getModePlugin("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode");
                }
            }
            Log.info("l", "getModeGroupPersistMode,defaultMode=" + modePluginWrap2);
            begin.end();
            // When no member was found, the given plugin itself is returned with its group
            // cleared. Here it is not null, because the null case returned earlier.
            if (modePluginWrap2 == null) {
                modePluginWrap2 = modePluginWrap;
            }
            modePluginWrap2.setModeGroup(null);
            return modePluginWrap2;
        }
    }

    private ModePluginWrap chooseDefaultMode(int i, SilentCameraCharacteristics silentCameraCharacteristics) {
        String message;
        // The chain, in order: the persisted mode, then its static-group member for camera i, then
        // its opposite-camera mode, then the default mode name among all plugins, and finally the
        // first available mode.
        String modeName = getDefaultMode();
        Log.debug("l", "defaultMode : " + modeName + ", cameraType : " + i);
        ModePluginWrap persistMode = getPersistMode(modeName);
        Log.debug("l", "persistMode : " + persistMode);
        // A persisted mode that came from a dynamic group, or an integrated mode, is returned
        // without checking it against camera i.
        if (persistMode != null && persistMode.getModeGroup() != null) {
            message = "persistMode getDynamicModeGroup : " + persistMode.getModeGroup();
        } else if (MivoViaModeConfig.isEnabledForMode(persistMode)) {
            message = "persistMode isIntegratedMode.";
        } else {
            ModePluginWrap groupPersistMode = getModeGroupPersistMode(persistMode, null, i);
            Log.debug("l", "groupPersistMode : " + groupPersistMode);
            androidx.constraintlayout.solver.BuilderLog.debugText(new StringBuilder("twinsFrontBackSwitchScene="), this.twinsFrontBackSwitchScene, "l");
            // The static-group member is used only when camera i supports it and the
            // characteristics did not arrive in the TwinsFrontBackSwitch scene.
            if (isModeSupportedForCamera(groupPersistMode, silentCameraCharacteristics, i) && !"TwinsFrontBackSwitch".equals(this.twinsFrontBackSwitchScene)) {
                Log.debug("l", "persistMode twinsFrontBackSwitchScene.");
                return groupPersistMode;
            }
            persistMode = getOppositeMode(persistMode, silentCameraCharacteristics, i);
            if (persistMode == null) {
                // The result is ignored; the call can load the default mode's split plugin, so
                // that the loop below finds it in modePlugins.
                getModePlugin(getDefaultMode());
                for (Object item : this.modePlugins) {
                    ModePluginWrap modePluginWrap2 = (ModePluginWrap) item;
                    if (modePluginWrap2.getModeConfiguration2() != null && DebugLogger.isModeName(modePluginWrap2, modeName) && isModeAvailable(modePluginWrap2)) {
                        // Finding the default mode by name counts as a proper selection, so
                        // addMode does not switch again later.
                        this.modeSelected = true;
                        return modePluginWrap2;
                    }
                }
                // From here the default mode was not found. Clearing the flag lets addMode switch
                // to it when it arrives.
                this.modeSelected = false;
                ArrayList<ModePluginWrap> arrayList = (ArrayList<ModePluginWrap>) getAvailableModes();
                ModePluginWrap modePluginWrap = null;
                if (!arrayList.isEmpty()) {
                    // Tablets without the beauty split package prefer the first available mode of
                    // the photo group; otherwise the first available mode is taken.
                    if (AppUtil.isTabletProduct() && !ModeUtil.isSplitApkFileExist("com.huawei.camera2.mode.beauty.BeautyMode")) {
                        for (ModePluginWrap candidate : arrayList) {
                            if (candidate != null && "com.huawei.camera2.mode.photo.PhotoMode".equals(candidate.getStaticModeGroupName())) {
                                modePluginWrap = candidate;
                                break;
                            }
                        }
                    }
                    if (modePluginWrap == null) {
                        modePluginWrap = arrayList.get(0);
                    }
                }
                // Even this fallback is dropped when camera i cannot run it, so the result can be
                // null.
                if (!isModeSupportedForCamera(modePluginWrap, silentCameraCharacteristics, i)) {
                    Log.info("l", "firstMode not support current camera!");
                    modePluginWrap = null;
                }
                return modePluginWrap;
            }
            message = "oppositeMode : " + persistMode;
        }
        Log.debug("l", message);
        return persistMode;
    }

    private ModePluginWrap getOppositeMode(ModePluginWrap modePluginWrap, SilentCameraCharacteristics silentCameraCharacteristics, int i) {
        String oppositeModeName = null;
        if (modePluginWrap != null) {
            oppositeModeName = modePluginWrap.getModeConfiguration2().getOppositeCameraMode();
        }
        // A mode without a configured opposite-camera mode has no opposite.
        if (oppositeModeName == null) {
            Log.debug("l", "oppositeCameraMode result=null");
            return null;
        }
        ModePluginWrap modePlugin = getModePlugin(oppositeModeName);
        // The opposite mode is returned only when camera i supports it.
        if (isModeSupportedForCamera(modePlugin, silentCameraCharacteristics, i)) {
            Log.debug("l", "getOppositeMode result = {}", modePlugin);
            return modePlugin;
        }
        // The exception: for split-screen IxdeZo modes, with both front-back and dual-back video
        // supported, the opposite is returned even though camera i does not support it.
        if (CameraUtil.isFrontBackVideoSupported() && CameraUtil.isDualBackVideoSupported() && ModeUtil.isIxdeZoModeWithSplitScreen(modePluginWrap.getModeConfiguration2().getName())) {
            Log.debug("l", "getOppositeMode = {}, cur = {}", modePlugin, modePluginWrap.getModeConfiguration2().getName());
            return modePlugin;
        }
        Log.debug("l", "getOppositeMode result=null");
        return null;
    }

    private StartPreviewInterface getStartPreviewManager() {
        // Looked up once from the environment and cached; onCancelExecutingStreamTask reads the
        // cached field directly, so it acts only after this lookup.
        if (this.startPreviewManager == null) {
            this.startPreviewManager = this.cameraEnvironment.get(StartPreviewManager.class);
        }
        return this.startPreviewManager;
    }

    public final void addPluginMode(String modeName) {
        // The registry checks the new name and the rank utility records it before the modes are
        // refreshed as if plugins had just loaded, with no listener, queued and waiting for the
        // UI.
        ModeRegistry modeRegistry = this.modeConfigManager;
        modeRegistry.checkDocumentRecognitionMode(modeName);
        CustomModeRankUtil.addPluginModeInfo(modeName);
        onPluginsLoaded(null, false, false);
    }

    public final boolean onPluginsLoaded(OnPluginsLoadedListener onPluginsLoadedListener, boolean runNow, boolean ignoreUi) {
        Log begin = Log.begin("l", "onPluginsLoaded");
        // Set before the checks, so a later camera open or UI creation can refresh even when this
        // call returns false.
        this.pluginsLoaded = true;
        synchronized (pluginLock) {
            // The listener waits under pluginLock until notifyPluginsLoaded fires it: once a new
            // current mode is announced, on pause, or at once when a refresh fails here.
            this.pluginsLoadedListener = onPluginsLoadedListener;
        }
        // Returns false while paused or before a camera opens; only true means a refresh was
        // requested.
        if (!isActivityResumed()) {
            Log.warn("l", "onPluginsLoaded failed, isNeedRefreshMode=false");
            begin.end();
            return false;
        } else if (!this.firstCameraOpened) {
            Log.warn("l", "onPluginsLoaded failed, camera not open");
            begin.end();
            return false;
        } else {
            try {
                // ignoreUi is inverted into waitForUi: without ignoreUi, refreshAllModes does
                // nothing until the UI exists.
                refreshAllModes(false, runNow, !ignoreUi);
            } catch (IllegalStateException e) {
                // A failed refresh still fires the pending listener, so a caller waiting for the
                // plugins is not left waiting.
                CameraLogHelper.logException(e, new StringBuilder("refresh should break ,but now in other thread, just catch : IllegalStateException"), "l");
                notifyPluginsLoaded();
            } catch (Exception e2) {
                CameraLogHelper.logException(e2, new StringBuilder("refresh should break ,but now in other thread, just catch : "), "l");
                notifyPluginsLoaded();
            }
            begin.end();
            return true;
        }
    }

    @Override
    public final boolean isModeAvailable(ModePluginWrap modePluginWrap) {
        // In back-for-front capture state, the flip controller's special modes are never
        // available.
        if (modePluginWrap != null && AppUtil.isBackForFrontCaptureState()) {
            String name = modePluginWrap.getModeConfiguration2().getName();
            if (FlipController.getSpecialModeNames().contains(name)) {
                Log.info("l", "On second display, not support mode: " + name);
                return false;
            }
        }
        boolean available = false;
        // A mode is available when it is in modePlugins and the back or the front camera can run
        // it. A null mode is never available.
        boolean supported = containsMode(modePluginWrap) && isModeSupportedByCharacteristics(modePluginWrap);
        if (!(modePluginWrap == null || !supported)) {
            available = true;
        }
        // With entryName set, only the mode of that name can be available; every other mode is
        // not.
        if (this.entryName == null || modePluginWrap == null) {
            return available;
        }
        if (!DebugLogger.isModeName(modePluginWrap, this.entryName) || !available) {
            return false;
        }
        return true;
    }

    private static boolean isModeSupportedByCharacteristics(ModePluginWrap modePluginWrap) {
        int i = 0;
        // Bit 2 of the supported-camera mask means back camera and bit 1 means front camera; each
        // side also needs that side's characteristics and the plugin's own check. For example,
        // mask 3 with no front characteristics is decided by the back check alone.
        boolean backSupported = (modePluginWrap.getModeConfiguration2().getSupportedCamera() & 2) != 0;
        SilentCameraCharacteristics backCameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        boolean backAvailable = backSupported && backCameraCharacteristics != null && modePluginWrap.checkAvailable(backCameraCharacteristics);
        boolean frontSupported = (modePluginWrap.getModeConfiguration2().getSupportedCamera() & 1) != 0;
        SilentCameraCharacteristics frontCameraCharacteristics = CameraUtil.getFrontCameraCharacteristics();
        if (frontSupported && frontCameraCharacteristics != null && modePluginWrap.checkAvailable(frontCameraCharacteristics)) {
            i = 1;
        }
        if (backAvailable || i != 0) {
            return true;
        }
        return false;
    }

    private boolean containsMode(ModePluginWrap modePluginWrap) {
        // Compares with equals, not identity, so an equal but different wrap counts as already
        // added.
        Iterator it = this.modePlugins.iterator();
        while (it.hasNext()) {
            if (((ModePluginWrap) it.next()).equals(modePluginWrap)) {
                return true;
            }
        }
        return false;
    }

    public final void setEventBus(Bus bus) {
        // Registers this object for its Subscribe methods. A null bus is only logged, and no
        // camera events will arrive.
        this.eventBus = bus;
        Bus bus2 = this.eventBus;
        if (bus2 != null) {
            bus2.register(this);
        } else {
            Log.error("l", "PluginManager: eventBus is null!");
        }
    }

    @Subscribe(sticky = false)
    public void onBeforeCloseCameraForSwitch(@NonNull CameraEvent.BeforeCloseCameraForSwitch beforeCloseCameraForSwitch) {
        if (!this.firstCameraOpened) {
            Log.info("l", "ignore close camera for switch because first camera not open");
        }
        // A stopped switch reopens modeSwitchBlock, so a mode switch waiting for the camera can go
        // on.
        if (beforeCloseCameraForSwitch.switchStop()) {
            this.cameraSwitching = false;
            this.modeSwitchBlock.open();
            Log.debug("l", "switch camera stop need open clock");
            return;
        }
        Log.info("l", "onBeforeCloseCameraForSwitch");
        // Closes modeSwitchBlock until the new camera opens and marks the switch, so the next
        // onCameraOpened skips its own refresh. The opened refresh is posted to the main thread.
        this.cameraSwitching = true;
        this.modeSwitchBlock.close();
        Log.debug("l", "preSwitchMode");
        this.mainHandler.post(() -> postOpenedRefresh());
    }

    @Subscribe(sticky = true)
    public void onCameraCharacteristicsReceived(@NonNull CameraEvent.CameraCharacteristicsChanged cameraCharacteristicsChanged) {
        Log begin = Log.begin("l", "onCameraCharacteristicsReceived");
        SilentCameraCharacteristics silentCameraCharacteristics = this.characteristics;
        // The wrapped characteristics object is compared by identity, so a repeated event for the
        // same camera changes neither the stored characteristics nor the environment.
        boolean unchanged = silentCameraCharacteristics != null && silentCameraCharacteristics.getCharacteristics() == cameraCharacteristicsChanged.getCharacteristics().getCharacteristics();
        // The scene is stored even when the characteristics are unchanged; chooseDefaultMode reads
        // it.
        this.twinsFrontBackSwitchScene = cameraCharacteristicsChanged.getTwinsFrontBackSwitchScene();
        androidx.constraintlayout.solver.BuilderLog.debugText(new StringBuilder("onCameraCharacteristicsReceived twinsFrontBackSwitchScene="), this.twinsFrontBackSwitchScene, "l");
        if (unchanged) {
            begin.end();
            return;
        }
        this.characteristics = cameraCharacteristicsChanged.getCharacteristics();
        this.modeContext.setCharacteristics(this.characteristics);
        begin.end();
    }

    @Subscribe(sticky = true)
    public void onSessionAvailable(@NonNull CameraEvent.CameraServiceAvailable cameraServiceAvailable) {
        // Only functions whose supported-camera mask covers every bit of cameraType hear whether
        // the session is available. A null event reaches no function.
        Iterator it = this.functionPluginWraps.iterator();
        while (it.hasNext()) {
            FunctionPluginWrapper functionPluginWrapper = (FunctionPluginWrapper) it.next();
            if ((functionPluginWrapper.getFunctionConfiguration2().getSupportedCamera() & this.cameraType) == this.cameraType && cameraServiceAvailable != null) {
                functionPluginWrapper.getPlugin().onSessionAvailable(cameraServiceAvailable.isAvailable());
            }
        }
    }

    @Override
    public final void addAvailableModesChangedListener(AvailableModesChangedListener availableModesChangedListener) {
        // Adding a listener that is already registered changes nothing; the add methods below
        // behave the same way.
        if (!this.availableModesListeners.contains(availableModesChangedListener)) {
            this.availableModesListeners.add(availableModesChangedListener);
        }
    }

    @Override
    public final void addCurrentModeChangedListener(CurrentModeChangedListener currentModeChangedListener) {
        if (!this.currentModeChangedListeners.contains(currentModeChangedListener)) {
            this.currentModeChangedListeners.add(currentModeChangedListener);
        }
    }

    @Override
    public final void addCurrentModeDestroyedListener(CurrentModeDestroyedListener currentModeDestroyedListener) {
        if (!this.currentModeDestroyedListeners.contains(currentModeDestroyedListener)) {
            this.currentModeDestroyedListeners.add(currentModeDestroyedListener);
        }
    }

    @Override
    public final void addCurrentModeActiveListener(CurrentModeActiveListener currentModeActiveListener) {
        if (!this.currentModeActiveListeners.contains(currentModeActiveListener)) {
            this.currentModeActiveListeners.add(currentModeActiveListener);
        }
    }

    @Override
    public final void availableModesChanged() {
        Log begin = Log.begin("l", "availableModesChanged");
        // Listeners are called in registration order on the caller's thread.
        Iterator it = this.availableModesListeners.iterator();
        while (it.hasNext()) {
            ((AvailableModesChangedListener) it.next()).onModesChanged();
        }
        begin.end();
    }

    private void cancelCpuBoost() {
        // Removes any queued boost step; since each step queues the next, this ends the chain.
        this.modeSwitchHandler.removeMessages(0);
    }

    private boolean isActivityResumed() {
        ActivityLifeCycleService activityLifeCycleService = this.lifeCycleService;
        // Before bindActivity there is no lifecycle service, and the activity counts as resumed.
        if (activityLifeCycleService == null || !activityLifeCycleService.isActivityPaused()) {
            return true;
        }
        return false;
    }

    @Override
    public final void bindActivity(String entryName, CameraController cameraController2) {
        Log begin = Log.begin("l", "bindActivity");
        // The lifecycle callback is added on every bind.
        this.lifeCycleService = this.platformService.getService(ActivityLifeCycleService.class);
        if (this.lifeCycleService != null) {
            this.lifeCycleService.addCallback(this.lifeCycleCallback);
        }
        // A non-null entryName restricts the available modes to that one mode (see
        // isModeAvailable) and makes it the default mode.
        this.entryName = entryName;
        synchronized (pluginLock) {
            this.cameraController = cameraController2;
        }
        // The camera service must be in the environment; its current characteristics become the
        // manager's, and the camera type follows from them.
        this.characteristics = this.cameraEnvironment.get(CameraService.class).getCameraCharacteristics();
        LayeredTestManager.dispatch(this.characteristics, CameraCharacteristicsCommand.CameraCharacteristicsFlag.BIND_ACTIVITY);
        // Clearing both records makes the next refresh tell every mode and function that the
        // camera opened.
        this.openedModePlugins.clear();
        this.attachedFunctions.clear();
        this.cameraType = CameraUtil.getCurrentCameraType(this.characteristics);
        Log.debug("l", "bindActivity cameraType = {}", Integer.valueOf(this.cameraType));
        // Clears the AR persist option for cameraEntryType; setCameraEntryType must have run
        // before this to target the right entry.
        PreferencesUtil.clearArPersistOption(this.cameraEntryType);
        SmartAssistantService smartAssistantService2 = this.smartAssistantService;
        if (smartAssistantService2 != null) {
            smartAssistantService2.addSmartAssistantCallback(this.smartAssistantCallback);
        }
        begin.end();
    }

    @Override
    public final void clearModeEntries() {
        // Stops the split loader; the registry's own entries are cleared by clearModeCache.
        this.pluginLoader.stopSplitLoader();
    }

    /**
     * Empties the table of the app's modes, so that it is built anew (after the camera
     * abilities changed).
     */
    public final void clearModeCache() {
        this.modeConfigManager.clearModeEntries();
    }

    /**
     * Builds the table of the app's modes again.
     */
    public final void initModeEntries() {
        ModeRegistry.prepareModes();
    }

    @Override
    public final void destroyCurrentMode(boolean clearPrevious, ModePluginWrap modePluginWrap) {
        DynamicModeGroup dynamicModeGroup = null;
        // clearPrevious, or no current mode, forgets the outgoing mode. Otherwise its name, static
        // group and dynamic group are kept for the switch report in switchModeInternal.
        if (clearPrevious || this.currentModePlugin == null) {
            this.previousModeName = null;
            this.previousModeState = null;
        } else {
            this.previousModeName = this.currentModePlugin.getModeConfiguration2().getName();
            this.previousModeState = this.currentModePlugin.getStaticModeGroupName();
            dynamicModeGroup = this.currentModePlugin.getModeGroup();
        }
        this.previousModeGroup = dynamicModeGroup;
        // Records the outgoing mode so the next switch can report where it came from; clearPrevious clears
        // that record.
        destroyCurrentMode(getCompatibleFunctions(this.currentModePlugin, getAvailableFunctions(this.attachedFunctions)), ModeFunctionUtil.getAvailableFunctions(this.modeContext, this.functionsList, modePluginWrap), modePluginWrap);
    }

    public final void destroyCurrentMode(@NonNull List<FunctionPluginWrapper> list, @NonNull List<FunctionInterface> list2, ModePluginWrap modePluginWrap) {
        synchronized (modeLock) {
            Log begin = Log.begin("l", "destroyCurrentMode");
            // With no current mode, only the low-temperature dual-to-single status is reset.
            if (this.currentModePlugin != null) {
                // The environment is pointed at the outgoing mode before the destroyed listeners
                // run; they receive the incoming mode.
                this.modeContext.setSessionInfo(this.currentModePlugin);
                Iterator it = this.currentModeDestroyedListeners.iterator();
                while (it.hasNext()) {
                    ((CurrentModeDestroyedListener) it.next()).onCurrentModeDestroyed(modePluginWrap);
                }
                // The outgoing mode keeps its dynamic group only when the incoming mode is the
                // same plugin in the same group; otherwise the group tag is cleared.
                if (!this.currentModePlugin.equals(modePluginWrap) || !Objects.equals(this.currentModePlugin.getModeGroup(), modePluginWrap.getModeGroup())) {
                    this.currentModePlugin.setModeGroup(null);
                }
                this.currentModePlugin.deactivate(list, list2);
                this.currentModePlugin = null;
            }
            CameraUtilHelper.resetLowTempDual2SingleStatus();
            begin.end();
        }
    }

    @Override
    public final List<ModeEntry> createGroupEntries(@NonNull List<ModeEntry> list) {
        // Each dynamic group may build a group entry from the given entries; groups that return
        // null add nothing.
        ArrayList arrayList = new ArrayList();
        for (DynamicModeGroup dynamicModeGroup : (Collection<DynamicModeGroup>) this.modeGroups.values()) {
            ModeEntry createGroupEntry = dynamicModeGroup.createGroupEntry(list);
            if (createGroupEntry != null) {
                arrayList.add(createGroupEntry);
            }
        }
        return arrayList;
    }

    @Override
    public final ModePluginWrap findModePluginByName(String modeName) {
        // Searches every added mode by exact name, whether available or not, unlike
        // getExistModePlugin; a null name gives null.
        if (modeName == null) {
            return null;
        }
        Iterator it = this.modePlugins.iterator();
        while (it.hasNext()) {
            ModePluginWrap modePluginWrap = (ModePluginWrap) it.next();
            if (modePluginWrap.getModeConfiguration2().getName().equals(modeName)) {
                return modePluginWrap;
            }
        }
        return null;
    }

    @Override
    public final ModePluginWrap getAvailableMode(ModePluginWrap modePluginWrap, SilentCameraCharacteristics silentCameraCharacteristics, int i) {
        // The given mode is kept when camera i supports it. The default-mode search runs outside
        // the lock.
        synchronized (modeLock) {
            if (isModeSupportedForCamera(modePluginWrap, silentCameraCharacteristics, i)) {
                return modePluginWrap;
            }
        }
        return chooseDefaultMode(i, silentCameraCharacteristics);
    }

    @Override
    public final List<ModeEntry> getAvailableModeEntries(Context context) {
        // Entries come from the loader's split modes, not from modePlugins.
        return this.pluginLoader.getSplitModeEntries(context);
    }

    @Override
    public final List<ModePluginWrap> getAvailableModes() {
        // Keeps the order of modePlugins, so the first entry is the earliest added mode that is
        // still available; chooseDefaultMode falls back to it.
        ArrayList arrayList = new ArrayList(10);
        Iterator it = this.modePlugins.iterator();
        while (it.hasNext()) {
            ModePluginWrap modePluginWrap = (ModePluginWrap) it.next();
            if (isModeAvailable(modePluginWrap)) {
                arrayList.add(modePluginWrap);
            }
        }
        return arrayList;
    }

    @Override
    public final ModePluginWrap getCurrentMode() {
        // Read without modeLock, so a switch in progress may return the outgoing or the incoming
        // mode.
        return this.currentModePlugin;
    }

    public final CameraEnvironment getCameraEnvironment() {
        return this.cameraEnvironment;
    }

    @Override
    public final String getCurrentModeName() {
        ModePlugin modePlugin;
        Mode mode;
        String modeName = "";
        ModePluginWrap modePluginWrap = this.currentModePlugin;
        // An empty string, not null, when there is no current mode, plugin or Mode.
        if (!(modePluginWrap == null || (modePlugin = modePluginWrap.getModePlugin()) == null || (mode = modePlugin.getMode()) == null)) {
            modeName = mode.getModeName();
        }
        return modeName;
    }

    public final String getDefaultMode() {
        // entryName wins. Otherwise a customised front-camera mode is matched against the
        // available mode names as a trimmed substring, and failing that the default stored for
        // cameraEntryType is used. A missing Context gives null.
        String modeName = this.entryName;
        if (modeName == null) {
            CameraEnvironment cameraEnvironment2 = this.cameraEnvironment;
            if (cameraEnvironment2 != null) {
                Context context = cameraEnvironment2.get(Context.class);
                if (context == null) {
                    return null;
                }
                String custMode = Util.adjustFrontCameraCustMode(context, this.cameraEntryType, this.characteristics);
                if (custMode != null) {
                    Iterator it = getAvailableModes().iterator();
                    while (it.hasNext()) {
                        ModePluginWrap modePluginWrap = (ModePluginWrap) it.next();
                        String candidateName;
                        if (modePluginWrap.getModeConfiguration2() != null && (candidateName = modePluginWrap.getModeConfiguration2().getName()) != null && candidateName.contains(custMode.trim())) {
                            Log.debug("o", "custModeName = {}", custMode);
                            return candidateName;
                        }
                    }
                }
            }
            modeName = PreferencesUtil.getDefaultMode(this.cameraEntryType);
        }
        return modeName;
    }

    @Override
    public final ModePluginWrap getExistModePlugin(String modeName) {
        Iterator it = getAvailableModes().iterator();
        while (it.hasNext()) {
            ModePluginWrap modePluginWrap = (ModePluginWrap) it.next();
            // Only available modes are searched; a null name matches nothing.
            if (modeName != null && DebugLogger.isModeName(modePluginWrap, modeName)) {
                return modePluginWrap;
            }
        }
        return null;
    }

    @Override
    public final FlipDirection getFlipAnimDirection() {
        return this.flipAnimDirection;
    }

    @Override
    public final FunctionalStartupUpdater getFunctionalStartupUiManager() {
        return this.startupUiManager;
    }

    @Override
    public final ModePluginWrap getModePlugin(String name) {
        // An available mode is returned at once. Otherwise the story mode name and dynamic groups
        // are turned into the group's current member, that split mode is loaded, and the available
        // modes are searched again. The result can therefore carry a different name than the one
        // asked for. Null when loading fails.
        ModePluginWrap existModePlugin = getExistModePlugin(name);
        if (existModePlugin != null) {
            return existModePlugin;
        }
        String groupKey = name;
        if ("com.huawei.camera2.mode.story.StoryMode".equals(groupKey)) {
            groupKey = "DynamicStoryModeGroup";
        }
        DynamicModeGroup modeGroup = getModeGroup(groupKey);
        String modeName = modeGroup != null ? modeGroup.getCurrent().getModeName() : name;
        if (this.pluginLoader.loadSplitMode(modeName)) {
            return getExistModePlugin(modeName);
        }
        Log.error("l", "getModePlugin error");
        return null;
    }

    @Override
    public final boolean getNeedShowFlipAnim() {
        return this.needShowFlipAnim;
    }

    @Override
    public final boolean isBuiltinPluginsLoaded() {
        boolean isOtherPluginsLoaded = this.pluginLoader.isOtherPluginsLoaded();
        Log.debug("l", "In PluginManager.isBuiltinPluginsLoaded, result is = {}", Boolean.valueOf(isOtherPluginsLoaded));
        return isOtherPluginsLoaded;
    }

    @Override
    public final boolean isMainShowModeLoaded() {
        return true;
    }

    @Override
    public final boolean isBackCamera() {
        // Camera type 2 is the back camera.
        return this.cameraType == 2;
    }

    @Override
    public final boolean isFrontCamera() {
        return this.cameraType == 1;
    }

    @Override
    public final boolean isModeSupported(String modeName) {
        // Either a loaded available mode, or a split mode the registry supports under the name
        // MivoViaModeConfig resolves.
        return getExistModePlugin(modeName) != null || ModeRegistry.isSplitModeSupported(MivoViaModeConfig.resolveModeName(modeName));
    }

    private void notifyCameraOpenedForMode(ModePluginWrap modePluginWrap, SilentCameraCharacteristics silentCameraCharacteristics) {
        // Only a mode whose supported camera matches cameraType is notified. Recording it in
        // openedModePlugins keeps doRefreshAll from notifying it twice for the same camera.
        if (silentCameraCharacteristics != null && modePluginWrap.supportsCamera(this.cameraType)) {
            long currentTimeMillis = System.currentTimeMillis();
            modePluginWrap.getModePlugin().onCameraOpened(silentCameraCharacteristics);
            HardBootTracker.logCameraOpenedCost(currentTimeMillis, modePluginWrap.getModePlugin().getClass().getSimpleName());
            this.openedModePlugins.add(modePluginWrap);
        }
    }

    private void attachCameraOpenedFunction(FunctionPluginWrapper functionPluginWrapper, SilentCameraCharacteristics silentCameraCharacteristics) {
        // The supported-camera mask must cover every bit of cameraType; the function is then
        // notified, its cost logged and it is recorded as attached.
        if (silentCameraCharacteristics != null && (functionPluginWrapper.getFunctionConfiguration2().getSupportedCamera() & this.cameraType) == this.cameraType) {
            long currentTimeMillis = System.currentTimeMillis();
            functionPluginWrapper.getPlugin().onCameraOpened(silentCameraCharacteristics);
            HardBootTracker.logCameraOpenedCost(currentTimeMillis, functionPluginWrapper.getPlugin().getClass().getSimpleName());
            this.attachedFunctions.add(functionPluginWrapper);
        }
    }

    final void notifyCurrentModeChanged() {
        Log begin = Log.begin("l", "notifyCurrentModeChanged");
        // Listeners get the mode read at entry, and its selected name is cleared afterwards. The
        // pending plugins-loaded listener is fired even when there is no current mode.
        ModePluginWrap modePluginWrap = this.currentModePlugin;
        if (modePluginWrap != null) {
            Iterator it = this.currentModeChangedListeners.iterator();
            while (it.hasNext()) {
                ((CurrentModeChangedListener) it.next()).onCurrentModeChanged(modePluginWrap);
            }
            modePluginWrap.setSelectedName("");
        } else {
            Log.warn("l", "notifyCurrentModeChanged currentModePluginWrap=null");
        }
        notifyPluginsLoaded();
        begin.end();
        CameraScene.reportCurrentInfo(this.modeContext.getModeConfiguration(), "", "", "");
    }

    final void notifyModeAddStateCallback(ModePluginWrap modePluginWrap) {
        Log begin = Log.begin("l", "notifyModeAddStateCallback");
        // Reset before any check, so each new mode waits for a new first surface update.
        this.firstSdkResult = false;
        // Only modes whose preview flow waits for a surface update get the surface callback.
        if (!modePluginWrap.getModePlugin().getMode().getPreviewFlow().isWaitSurfaceUpdated()) {
            begin.end();
            return;
        }
        modePluginWrap.getModePlugin().getMode().getPreviewFlow().addSurfaceStateCallback(new HwCallback.SurfaceStateCallback() {
            @Override
            public final void onSurfaceUpdated() {
                ModePluginManager modePluginManager = ModePluginManager.this;
                // Only the first surface update after the reset counts; it may end the mode switch
                // when the HAL result has arrived as well.
                if (!modePluginManager.firstSdkResult) {
                    Log.info("l", Log.Domain.WKF, "setRepeatingRequest, first onSurfaceUpdated");
                    modePluginManager.firstSdkResult = true;
                    onSurfaceUpdatedProcess(modePluginManager, modePluginWrap, modePluginManager.firstHalResult, modePluginManager.firstSdkResult);
                } else {
                    Log.debug("l", "isFirstSdkResult is: {}", Boolean.valueOf(modePluginManager.firstSdkResult));
                }
            }
        });
        begin.end();
    }

    private void notifyModeSwitchEnd() {
        Log begin = Log.begin("l", "notifyModeSwitchEnd");
        // The memory scene leaves mode-switch state, matching the notification at switch begin.
        MemoryScene.notifyCameraSceneData(false);
        Log.debug("l", "cpu boost stop.");
        // Cancelling is posted to the boost handler, so it runs on the same thread as the boost
        // steps it removes.
        this.modeSwitchHandler.post(() -> cancelCpuBoost());
        Iterator it = this.modeSwitchCallbacks.iterator();
        while (it.hasNext()) {
            ModeSwitchService.ModeSwitchCallback modeSwitchCallback = (ModeSwitchService.ModeSwitchCallback) it.next();
            if (modeSwitchCallback != null) {
                modeSwitchCallback.onSwitchModeEnd();
            }
        }
        Iterator it2 = this.modeSwitchCallbacks2.iterator();
        while (it2.hasNext()) {
            ModeSwitchService.ModeSwitchCallback2 modeSwitchCallback2 = (ModeSwitchService.ModeSwitchCallback2) it2.next();
            if (modeSwitchCallback2 != null) {
                modeSwitchCallback2.onSwitchModeEnd();
            }
        }
        // Car products only, after a user mode switch. A vertical tip is shown once while a camera
        // switch is in progress, and a horizontal tip once otherwise, each only when
        // PipelineConfigUtil.isFirstGear is true and that tip was not shown before.
        if (ProductTypeUtil.isCarProduct() && AppUtil.isUserSwitchMode()) {
            AppUtil.setIsUserSwitchMode(false);
            if (!this.isCameraSwitching || PreferencesUtil.isSlideTipShown(false) || !PipelineConfigUtil.isFirstGear()) {
                if (this.isCameraSwitching || PreferencesUtil.isSlideTipShown(true) || !PipelineConfigUtil.isFirstGear()) {
                    Log.pass();
                } else {
                    Log.info("l", "show horizontal slide tip.");
                    PreferencesUtil.writeSlideTipShown(true, false);
                    this.uiService.showFullScreenView(new SlideTipView(this.currentModePlugin.getContext(), this.uiService, true));
                }
            } else {
                Log.info("l", "show vertical slide tip.");
                PreferencesUtil.writeSlideTipShown(false, false);
                this.uiService.showFullScreenView(new SlideTipView(this.currentModePlugin.getContext(), this.uiService, false));
            }
        }
        // A mode switch that was part of a camera switch also ends the camera switch here.
        if (this.isCameraSwitching) {
            onCameraSwitchEnd();
        }
        begin.end();
    }

    static void onSurfaceUpdatedProcess(ModePluginManager modePluginManager, ModePluginWrap modePluginWrap, boolean halResultArrived, boolean sdkResultArrived) {
        Log.info("l", Log.Domain.WKF, "setRepeatingRequest, first onSurfaceUpdatedProcess, isFirstHAL=" + halResultArrived + ", isFirstSDK=" + sdkResultArrived);
        // For example, a waiting mode whose surface update arrives before the first preview frame
        // (SDK true, HAL false) does not end the switch here; a mode that does not wait ends it as
        // soon as the HAL result is true.
        boolean bothArrived = sdkResultArrived && halResultArrived;
        boolean waitSurfaceUpdated = modePluginWrap.getModePlugin().getMode().getPreviewFlow().isWaitSurfaceUpdated();
        // waiting modes need both the HAL and the SDK result, others only the HAL one
        if ((waitSurfaceUpdated && bothArrived) || (!waitSurfaceUpdated && halResultArrived)) {
            modePluginManager.notifyModeSwitchEnd();
        }
    }

    static boolean shouldForceCreateSession(ModePluginManager modePluginManager) {
        // Forces a new session only with a restored mode, outside isAlgoArch1, when neither the
        // restored nor the current mode is burst and none of the low three bits of cameraEntryType
        // is set. It then forces for a current video mode, or when ModeUtil says the pair needs
        // it.
        ModePluginWrap restoredMode = modePluginManager.restoredModePlugin;
        boolean forceCreate = false;
        if (restoredMode != null) {
            String name = restoredMode.getModeConfiguration2().getName();
            ModePluginWrap currentMode = modePluginManager.currentModePlugin;
            String name2 = currentMode != null ? currentMode.getModeConfiguration2().getName() : null;
            if (!Util.isAlgoArch1() && !"com.huawei.camera2.mode.burst.BurstMode".equals(name)
                    && !"com.huawei.camera2.mode.burst.BurstMode".equals(name2) && (modePluginManager.cameraEntryType & 7) == 0) {
                forceCreate = "com.huawei.camera2.mode.video.VideoMode".equals(name2) || ModeUtil.isForceCreateSession(name, name2);
            }
        }
        return forceCreate;
    }

    static void notifyModeActive(ModePluginManager modePluginManager, ModePluginWrap modePluginWrap, boolean active) {
        Log.debug("l", "notify mode active: " + active);
        // Activation resets firstHalResult and adds a preview callback that ends the switch on the
        // restarted preview; deactivation only logs.
        if (active) {
            modePluginManager.firstHalResult = false;
            modePluginWrap.getModePlugin().getMode().getPreviewFlow().addPreviewStateCallback(new RestartPreviewCallback(modePluginManager, modePluginWrap));
        }
    }

    /**
     * Marks the first preview frame of the (re)started preview as arrived, so that the mode
     * switch can end on the HAL result.
     */
    final void handleFirstPreviewArrived() {
        Log.info("l", Log.Domain.WKF, "setRepeatingRequest, first preview arrived");
        this.firstHalResult = true;
    }

    /**
     * Points the mode environment at the current mode again once it is attached: the startup UI
     * computation may have pointed it at the default mode meanwhile.
     */
    final void updateTopModeToProvider() {
        ModePluginWrap topMode = this.currentModePlugin;
        if (topMode != null && this.modeContext != null) {
            this.modeContext.setSessionInfo(topMode);
        }
    }

    static void setRestoredModePlugin(ModePluginManager modePluginManager, ModePluginWrap modePluginWrap) {
        // Written under pluginLock because setCurrentMode and restoreMode read it together with
        // the controller and camera type.
        synchronized (pluginLock) {
            modePluginManager.restoredModePlugin = modePluginWrap;
        }
    }

    public final void onUiCreated() {
        Log.debug("l", "onUiCreated");
        this.uiCreated = true;
        // Marks the UI as created in any case. A refresh is queued only when a camera has opened
        // and the built-in plugins are loaded; otherwise a later camera open or plugin load
        // refreshes.
        if (!this.firstCameraOpened) {
            Log.debug("l", "onUiCreated ignored, isFirstCameraOpen=false");
        } else if (!isBuiltinPluginsLoaded()) {
            Log.debug("l", "onUiCreated ignored, isBuiltinPluginsLoaded=false");
        } else {
            HandlerThreadUtil.runOnModeSwitchThread(() -> refreshAllModes(false, false, false));
        }
    }

    @Override
    public final void refreshAll(boolean withAnimation, boolean runNow, boolean waitForUi) {
        refreshAllModes(withAnimation, runNow, waitForUi);
    }

    public final void refreshModeGroups(boolean withAnimation) {
        ArrayList<ModePluginWrap> arrayList = (ArrayList<ModePluginWrap>) getAvailableModes();
        // Listeners hear of the change only when some mode is available.
        if (!arrayList.isEmpty()) {
            availableModesChanged();
        }
        // Selects the mode even when none is available; refreshMode then falls back to
        // chooseDefaultMode.
        refreshMode(withAnimation);
        // The summaries are built only with preferences and at least one available mode. sb5 lists
        // each visible registered entry and each unregistered available mode as "api2:name,". sb2,
        // sb3 and sb4 collect icon ids, title ids and names of entries that lead their group and
        // have both an icon and a title.
        if (this.sharedPreferences != null && !arrayList.isEmpty()) {
            StringBuilder sb5 = new StringBuilder(16);
            StringBuilder sb2 = new StringBuilder(16);
            StringBuilder sb3 = new StringBuilder(16);
            StringBuilder sb4 = new StringBuilder(16);
            ModeRegistry modeRegistry = this.modeConfigManager;
            if (!(modeRegistry == null || modeRegistry.getVisibleModeEntries() == null)) {
                for (ModeEntry modeEntry : modeRegistry.getVisibleModeEntries().keySet()) {
                    sb5.append("api2:");
                    sb5.append(modeEntry.getName());
                    sb5.append(",");
                    String name = modeEntry.getName();
                    String groupName = modeEntry.getGroupName();
                    // An entry leads its group when it has no group or the group bears its own
                    // name.
                    boolean leadsGroup = groupName == null || groupName.equals(name);
                    boolean visible = (name != null && leadsGroup) && !modeEntry.isHide();
                    boolean hasIconAndTitle = modeEntry.getIconId() != 0 && modeEntry.getTitleId() != 0;
                    if (visible && hasIconAndTitle) {
                        sb2.append(modeEntry.getIconId());
                        sb2.append(",");
                        sb3.append(modeEntry.getTitleId());
                        sb3.append(",");
                        sb4.append(name);
                        sb4.append(",");
                    }
                }
            }
            // Available modes without a registered entry are added; burst mode is never listed.
            for (ModePluginWrap modePluginWrap : arrayList) {
                ModeConfiguration modeConfiguration2 = modePluginWrap.getModeConfiguration2();
                // A mode that already has a registered entry is skipped; the other modes are
                // still appended to the summary.
                if (modeRegistry.findModeEntryForName(modeConfiguration2.getName()) != null) {
                    continue;
                }
                if ("com.huawei.camera2.mode.burst.BurstMode".equals(modeConfiguration2.getName())) {
                    continue;
                }
                sb5.append("api2:");
                sb5.append(modeConfiguration2.getName());
                sb5.append(",");
                // Such a mode enters the icon, title and name lists only with an icon, a title and
                // a name, and only when it has no static group or leads it.
                if (modeConfiguration2.getModeIconId() != 0 && modeConfiguration2.getModeTitleId() != 0 && !TextUtils.isEmpty(modeConfiguration2.getName())
                        && (modeConfiguration2.getStaticModeGroupName() == null || modeConfiguration2.getName().equals(modeConfiguration2.getStaticModeGroupName()))) {
                    sb2.append(modeConfiguration2.getModeIconId());
                    sb2.append(",");
                    sb3.append(modeConfiguration2.getModeTitleId());
                    sb3.append(",");
                    sb4.append(modeConfiguration2.getName());
                    sb4.append(",");
                }
            }
            String trim = sb5.toString().trim();
            // Drops the trailing comma: "api2:A,api2:B," becomes "api2:A,api2:B". An empty summary
            // is written as an empty string.
            String supportModes = trim.length() > 0 ? trim.substring(0, trim.length() - 1).trim() : trim;
            PreferencesUtil.writeSupportModes(this.cameraType, this.cameraEntryType, supportModes);
            // The three lists are stored only when all of them have content, each without its
            // trailing comma; otherwise the stored lists stay as they were.
            if (sb2.length() > 0 && sb3.length() > 0 && sb4.length() > 0) {
                String trim2 = sb2.deleteCharAt(sb2.length() - 1).toString().trim();
                String trim3 = sb3.deleteCharAt(sb3.length() - 1).toString().trim();
                String trim4 = sb4.deleteCharAt(sb4.length() - 1).toString().trim();
                PreferencesUtil.writePersistModesInfo(this.cameraEntryType, "modes_icon_id", trim2);
                PreferencesUtil.writePersistModesInfo(this.cameraEntryType, "modes_title_id", trim3);
                PreferencesUtil.writePersistModesInfo(this.cameraEntryType, "modes_name", trim4);
            }
        }
    }

    /**
     * Returns 2 when fullSwitch is false, after only refreshing the current mode's functions, and 1 after
     * a full switch. forceConstruct makes all functions detach and reattach instead of only the difference.
     */
    private int switchModeInternal(ModePluginWrap modePluginWrap, boolean forceConstruct, boolean fullSwitch) {
        if (!fullSwitch) {
            StorageModeRequest storageModeRequest = new StorageModeRequest(this);
            Log begin = Log.begin("l", "refreshCurrentMode");
            ModePluginWrap modePluginWrap2 = this.currentModePlugin;
            // The partial refresh re-applies the current mode's compatible, available attached
            // functions without leaving the mode.
            if (modePluginWrap2 != null) {
                modePluginWrap2.refreshFunctions(this.uiService, getCompatibleFunctions(modePluginWrap2, getAvailableFunctions(this.attachedFunctions)), storageModeRequest);
            }
            begin.end();
            return 2;
        }
        // Video and round video targets get the video switch environment first.
        if (DebugLogger.isModeName(modePluginWrap, "com.huawei.camera2.mode.video.VideoMode") || DebugLogger.isModeName(modePluginWrap, "com.huawei.camera2.mode.round.RoundVideoMode")) {
            CameraScene.optimizingSwitchVideoEnv();
        }
        Log begin2 = Log.begin("l", "setPerformanceEnv");
        CameraScene.fastHibernation();
        HwCameraAdapterWrap.getHwExtendCommand().sendCommand(0);
        Log.debug("l", "cpu boost start.");
        // Starts the boost chain at step 1: cpuBoostStep boosts and queues the next step one
        // second later, up to step 5, unless notifyModeSwitchEnd cancels it first.
        this.modeSwitchHandler.sendMessage(this.modeSwitchHandler.obtainMessage(0, Integer.valueOf(1)));
        Log.debug("l", "set thread to vip and max priority.");
        CameraScene.setThreadPriority(true);
        begin2.end();
        // The UI prepares for the pair of modes before anything is destroyed.
        this.uiService.prepareModeSwitch(this.currentModePlugin, modePluginWrap);
        ModePluginWrap modePluginWrap3 = this.currentModePlugin;
        Log begin3 = Log.begin("l", "notifyModeSwitchBegin");
        MemoryScene.notifyCameraSceneData(true);
        String previousName;
        String staticModeGroupName;
        DynamicModeGroup previousGroup;
        // The begin callbacks describe the outgoing mode: the current one, or the one recorded by
        // destroyCurrentMode(boolean, ...) when it was already destroyed. targetModeGroup, set by
        // setCurrentModeGroup, overrides the group.
        if (modePluginWrap3 != null) {
            previousName = modePluginWrap3.getModeConfiguration2().getName();
            staticModeGroupName = modePluginWrap3.getStaticModeGroupName();
            previousGroup = this.targetModeGroup != null ? this.targetModeGroup : modePluginWrap3.getModeGroup();
        } else {
            previousName = this.previousModeName;
            staticModeGroupName = this.previousModeState;
            previousGroup = this.previousModeGroup;
        }
        String name = modePluginWrap.getModeConfiguration2().getName();
        String staticModeGroupName2 = modePluginWrap.getStaticModeGroupName();
        DynamicModeGroup modeGroup = modePluginWrap.getModeGroup();
        // Missing names are reported as the string "null".
        if (previousName == null) {
            previousName = "null";
        }
        if (name == null) {
            name = "null";
        }
        long currentTimeMillis = System.currentTimeMillis();
        // The time spent in the outgoing mode is reported, except once after a pause or a warm
        // start, which already reported it.
        if (!this.skipExitReport) {
            ReporterWrap.reportTimeInModes(previousName, currentTimeMillis, "hand_exit", this.lastCameraId);
        } else {
            this.skipExitReport = false;
        }
        Iterator it = this.modeSwitchCallbacks.iterator();
        while (it.hasNext()) {
            ModeSwitchService.ModeSwitchCallback modeSwitchCallback = (ModeSwitchService.ModeSwitchCallback) it.next();
            if (modeSwitchCallback != null) {
                modeSwitchCallback.onSwitchModeBegin(previousName, staticModeGroupName, name, staticModeGroupName2);
            }
        }
        Iterator it2 = this.modeSwitchCallbacks2.iterator();
        while (it2.hasNext()) {
            ModeSwitchService.ModeSwitchCallback2 modeSwitchCallback2 = (ModeSwitchService.ModeSwitchCallback2) it2.next();
            if (modeSwitchCallback2 != null) {
                modeSwitchCallback2.onSwitchModeBegin(new ModeSwitchService.ModeParam(previousName, staticModeGroupName, previousGroup), new ModeSwitchService.ModeParam(name, staticModeGroupName2, modeGroup));
            }
        }
        begin3.end();
        // A pending pre-capture of the outgoing mode is cancelled when its capture flow is a
        // CaptureFlowImpl.
        if (this.currentModePlugin != null && (CaptureFlowUtil.getCaptureFlow2(this.currentModePlugin) instanceof CaptureFlowImpl)) {
            ((CaptureFlowImpl) CaptureFlowUtil.getCaptureFlow2(this.currentModePlugin)).cancelPreCaptureHandler();
        }
        List<FunctionPluginWrapper> functions = this.attachedFunctions;
        Log beginRemoveDuplicate = Log.begin("o", "removeDuplicate");
        // Removes duplicate attached functions while keeping their order; the list is refilled in
        // place, so it stays the same object.
        LinkedHashSet<FunctionPluginWrapper> uniqueFunctions = new LinkedHashSet<>(functions.size());
        uniqueFunctions.addAll(functions);
        functions.clear();
        functions.addAll(uniqueFunctions);
        beginRemoveDuplicate.end();
        this.attachedFunctions = functions;
        ArrayList availableFunctions = getAvailableFunctions(functions);
        Log begin4 = Log.begin("o", "sortByAttachRank");
        // Insertion sort by attach rank. Integer.MAX_VALUE goes to the end in arrival order, while
        // any other rank goes after all entries of equal or lower rank. For example, ranks
        // arriving as 5, MAX, 3, 5 give [3, 5, 5, MAX].
        ArrayList arrayList = new ArrayList(10);
        Iterator it3 = availableFunctions.iterator();
        while (it3.hasNext()) {
            FunctionPluginWrapper functionPluginWrapper = (FunctionPluginWrapper) it3.next();
            int attachRank = functionPluginWrapper.getFunctionConfiguration2().getAttachRank();
            if (attachRank == Integer.MAX_VALUE) {
                arrayList.add(functionPluginWrapper);
            } else {
                int i = 0;
                while (i < arrayList.size() && attachRank >= ((FunctionPluginWrapper) arrayList.get(i)).getFunctionConfiguration2().getAttachRank()) {
                    i++;
                }
                arrayList.add(i, functionPluginWrapper);
            }
        }
        begin4.end();
        // Functions compatible with the outgoing mode but not with the incoming one are detached;
        // with forceConstruct, all functions of the outgoing mode are detached.
        ArrayList compatibleFunctions = getCompatibleFunctions(this.currentModePlugin, arrayList);
        ArrayList compatibleFunctions2 = getCompatibleFunctions(modePluginWrap, arrayList);
        List subtraction = CollectionUtil.subtraction(compatibleFunctions, compatibleFunctions2);
        List list = forceConstruct ? compatibleFunctions : subtraction;
        List<FunctionInterface> availableFunctions2 = ModeFunctionUtil.getAvailableFunctions(this.modeContext, this.functionsList, modePluginWrap);
        destroyCurrentMode(list, availableFunctions2, modePluginWrap);
        // The incoming mode becomes current and is persisted before it is built.
        this.currentModePlugin = modePluginWrap;
        persistMode(modePluginWrap);
        // For a static-group mode the group state is written when none was stored for this camera
        // type, or when the stored state is an IxdeZo mode and both front-back and dual-back video
        // are supported.
        if (modePluginWrap.getModeConfiguration2().getStaticModeGroupName() != null) {
            String modeGroupState = PreferencesUtil.getModeGroupState(modePluginWrap.getModeConfiguration2().getName(), String.valueOf(this.cameraType), this.cameraEntryType);
            if (modeGroupState == null || (ModeUtil.isIxdeZoMode(modeGroupState) && CameraUtil.isFrontBackVideoSupported() && CameraUtil.isDualBackVideoSupported())) {
                PreferencesUtil.persistModeGroupState(modePluginWrap.getModeConfiguration2().getName(), this.cameraEnvironment.get(Context.class), false);
            }
        }
        MenuConfigurationService menuConfigurationService2 = this.menuConfigurationService;
        if (menuConfigurationService2 != null) {
            menuConfigurationService2.clear();
        }
        // Functions compatible with the incoming mode but not with the outgoing one are attached;
        // with forceConstruct, all functions of the incoming mode are attached.
        List subtraction2 = CollectionUtil.subtraction(compatibleFunctions2, compatibleFunctions);
        List list2 = forceConstruct ? compatibleFunctions2 : subtraction2;
        this.needAttachFunctions = true;
        CurrentModeAttachAdapter currentModeAttachAdapter = new CurrentModeAttachAdapter(this);
        Log begin5 = Log.begin("l", "constructCurrentMode");
        ModePluginWrap modePluginWrap4 = this.currentModePlugin;
        if (modePluginWrap4 != null) {
            this.modeContext.setSessionInfo(modePluginWrap4);
            ArrayList arrayList2 = new ArrayList(10);
            // Persist-only features: except in underwater modes and only with an Activity context,
            // the main entry and entry type 4 collect the device-supported features of the other
            // kind.
            if (!ModeFunctionUtil.isUnderWaterMode(modePluginWrap4) && (this.cameraEnvironment.get(Context.class) instanceof Activity)) {
                boolean isVideoMode = modePluginWrap4.getModeConfiguration2().getModeType() == ModeType.VIDEO_CAPTURE;
                if (ActivityUtil.isEntryMain((Activity) this.cameraEnvironment.get(Context.class)) || this.cameraEntryType == 4) {
                    if (!isVideoMode) { // a photo mode only persists the video features, a video mode the photo ones
                        Iterator it4 = this.functionsList.iterator();
                        while (it4.hasNext()) {
                            FunctionInterface functionInterface = (FunctionInterface) it4.next();
                            if (FeatureUiConfig.getVideoFeatures().contains(functionInterface.getFeatureId()) && functionInterface.isDeviceSupport(this.modeContext)) {
                                arrayList2.add(functionInterface.getFeatureId());
                            }
                        }
                    } else {
                        Iterator it5 = this.functionsList.iterator();
                        while (it5.hasNext()) {
                            FunctionInterface functionInterface2 = (FunctionInterface) it5.next();
                            if (FeatureUiConfig.getCaptureModeFeatures().contains(functionInterface2.getFeatureId()) && functionInterface2.isDeviceSupport(this.modeContext)) {
                                arrayList2.add(functionInterface2.getFeatureId());
                            }
                        }
                    }
                }
            }
            ArrayList extraFunctions = ModeFunctionUtil.getExtraFunctions(modePluginWrap4, availableFunctions2, this.functionsList, this.modeContext);
            ArrayList arrayList5 = new ArrayList(10);
            // The FunctionInterface objects behind those persist-only feature ids.
            Iterator it6 = this.functionsList.iterator();
            while (it6.hasNext()) {
                FunctionInterface functionInterface3 = (FunctionInterface) it6.next();
                if (arrayList2.contains(functionInterface3.getFeatureId())) {
                    arrayList5.add(functionInterface3);
                }
            }
            modePluginWrap4.setFunctionLists(availableFunctions2, extraFunctions, compatibleFunctions2, list2, arrayList5);
            this.modeContext.setOnlyPersistFeatures(arrayList2);
            // On isAlgoArch1 the activation waits here until modeSwitchBlock opens, that is until
            // a camera switch in progress has opened the new camera or the activity paused.
            if (Util.isAlgoArch1()) {
                Log begin6 = Log.begin("l", "blockActive");
                this.modeSwitchBlock.block();
                begin6.end();
            }
            // The adapter receives the attach progress; the UI service, conflict filter and
            // environment are the ones set before this switch.
            modePluginWrap4.activate(this.uiService, this.conflictFilter, this.modeContext, currentModeAttachAdapter);
        }
        begin5.end();
        Log.info("l", "doNotify finished, setCurrentMode=".concat(modePluginWrap.getModePlugin().getClass().getSimpleName()));
        Log begin7 = Log.begin("l", "resetPerformanceEnv");
        // Leaves the performance state entered at the start; the boost chain keeps running until
        // the switch end cancels it.
        HwCameraAdapterWrap.getHwExtendCommand().sendCommand(1);
        if (CameraQuickStarterManager.isQuickStarted()) {
            CameraQuickStarterManager.resetQuickStarted();
        }
        Log.debug("l", "reset thread to non-vip and middle priority.");
        CameraScene.setThreadPriority(false);
        begin7.end();
        return 1;
    }

    public final void removeModeBySymbolicName(@NonNull String symbolicName) {
        Log.debug("l", "removeMode symbolicName=" + symbolicName);
        ArrayList arrayList = new ArrayList();
        boolean availableRemoved = false;
        boolean currentRemoved = false;
        // Every mode carrying the symbolic name is collected and then removed in one step, so
        // several wraps of one plugin all go.
        for (ModePluginWrap modePluginWrap : (CopyOnWriteArrayList<ModePluginWrap>) this.modePlugins) {
            if (symbolicName.equals(modePluginWrap.getModeName())) {
                if (isModeSupportedByCharacteristics(modePluginWrap)) {
                    availableRemoved = true;
                }
                if (modePluginWrap == this.currentModePlugin) {
                    currentRemoved = true;
                }
                Log.debug("l", "removeMode " + modePluginWrap);
                arrayList.add(modePluginWrap);
            }
        }
        this.modePlugins.removeAll(arrayList);
        // Listeners hear of the removal only when a removed mode was usable by one of the cameras.
        if (availableRemoved) {
            availableModesChanged();
        }
        // Removing the current mode while resumed selects a mode again through refreshMode.
        if (currentRemoved && isActivityResumed()) {
            refreshMode(false);
        }
    }

    final void addFunctionPlugin(FunctionPluginWrapper functionPluginWrapper, boolean isUpdate) {
        CopyOnWriteArrayList functionPluginWraps2 = this.functionPluginWraps;
        boolean isExisted = false;
        if (functionPluginWraps2 != null) {
            Iterator existingIterator = functionPluginWraps2.iterator();
            while (existingIterator.hasNext()) {
                // A function equal to one already added causes an IllegalArgumentException.
                if (((FunctionPluginWrapper) existingIterator.next()).equals(functionPluginWrapper)) {
                    isExisted = true;
                    break;
                }
            }
        } else {
            Log.error("o", "isFunctionExisted, functionPluginWraps is null");
        }
        if (isExisted) {
            Log.error("l", "update failed, already exists " + functionPluginWrapper);
            throw new IllegalArgumentException();
        }
        // The function's entry-type mask must cover every bit of cameraEntryType, or it is dropped
        // without a message. Modes instead need only one shared bit.
        if ((functionPluginWrapper.getFunctionConfiguration2().getSupportedEntryType() & this.cameraEntryType) != this.cameraEntryType) {
            return;
        }
        // Updates arrive while the camera runs, so the function is told that the camera opened
        // before it is initialised.
        if (isUpdate) {
            Log.debug("l", "update = {}", functionPluginWrapper);
            attachCameraOpenedFunction(functionPluginWrapper, this.characteristics);
        }
        long currentTimeMillis = System.currentTimeMillis();
        Log beginTrace = Log.beginTrace("l", "init " + functionPluginWrapper.getId());
        functionPluginWrapper.getPlugin().init(this.cameraEnvironment);
        beginTrace.end();
        HardBootTracker.logInitCost(currentTimeMillis, functionPluginWrapper.getPlugin().getClass().getSimpleName());
        this.functionPluginWraps.add(functionPluginWrapper);
        // When the new function is compatible with the current mode, the mode is set again so that
        // the function gets attached.
        if (isUpdate) {
            boolean compatible = false;
            Iterator it = getCompatibleFunctions(this.currentModePlugin, getAvailableFunctions(this.functionPluginWraps)).iterator();
            while (it.hasNext()) {
                if (((FunctionPluginWrapper) it.next()).equals(functionPluginWrapper)) {
                    compatible = true;
                    break;
                }
            }
            if (compatible) {
                getStartPreviewManager().setCurrentMode(null, this.currentModePlugin, isUpdate, false);
            }
        }
    }

    /**
     * Synchronised on this object, not on modeLock, so it can run at the same time as a switch.
     */
    public final synchronized void addMode(ModePluginWrap modePluginWrap, boolean notifyChange, boolean notifyCameraOpened) {
        if (modePluginWrap == null) {
            Log.warn("l", "mode plugin wrap = null");
            return;
        }
        Log.debug("l", "addMode = {}", modePluginWrap);
        // A duplicate is only logged; the existing wrap stays.
        if (containsMode(modePluginWrap)) {
            Log.error("l", "addMode failed, already exists " + modePluginWrap);
        } else {
            // Every new mode is initialised, even one whose entry type then excludes it from
            // modePlugins.
            modePluginWrap.init(this.cameraEnvironment, this);
            // Modes need only one bit in common with cameraEntryType.
            if ((modePluginWrap.getModeConfiguration2().getSupportedEntryType() & this.cameraEntryType) != 0) {
                String name = modePluginWrap.getModeConfiguration2().getName();
                Log.debug("l", "addMode = {}, notify = {}", name, Boolean.valueOf(notifyChange));
                this.modePlugins.add(modePluginWrap);
                // notifyCameraOpened tells the mode of the current camera at once; otherwise the
                // next refresh does.
                if (notifyCameraOpened) {
                    notifyCameraOpenedForMode(modePluginWrap, this.characteristics);
                }
                String defaultMode = getDefaultMode();
                if (isModeAvailable(modePluginWrap)) {
                    if (notifyChange) {
                        Iterator it = this.availableModesListeners.iterator();
                        while (it.hasNext()) {
                            ((AvailableModesChangedListener) it.next()).onModesChanged();
                        }
                    }
                    // If the last default-mode search failed and this is the default mode, the
                    // manager switches to it now and stops waiting.
                    if (!this.modeSelected && name.equals(defaultMode)) {
                        this.modeSelected = true;
                        getStartPreviewManager().setCurrentMode(null, modePluginWrap, notifyChange, false);
                    }
                }
            }
        }
    }

    public final void addUiServiceFunctions(List<FunctionInterface> list) {
        // Kept for the whole activity; nothing here removes entries from the list.
        this.functionsList.addAll(list);
        Log.debug("l", "addUiServiceFunctions: " + list);
    }

    public final void initModeGroups() {
        Log begin = Log.begin("l", "initModeGroups");
        // The story template function joins the UI functions, and the story group is registered
        // under the key that getModeGroup and getModePlugin map the story mode name to.
        StoryTemplateFunction storyTemplateFunction = new StoryTemplateFunction();
        this.functionsList.add(storyTemplateFunction);
        StoryModeGroup storyModeGroup = new StoryModeGroup(storyTemplateFunction);
        storyModeGroup.init(this.modeContext.getContext());
        this.modeGroups.put("DynamicStoryModeGroup", storyModeGroup);
        begin.end();
    }

    @Override
    public final void notifyUpdateFunctionalStartupUi() {
        ModeEnvironment modeEnvironment = this.modeContext;
        if (modeEnvironment != null) {
            SilentCameraCharacteristics silentCameraCharacteristics = this.characteristics;
            // Needs the mode environment, characteristics, a known camera type and an updater;
            // anything missing is only logged.
            if (silentCameraCharacteristics != null && this.cameraType != -1) {
                FunctionalStartupUpdater functionalStartupUpdater = this.startupUiManager;
                if (functionalStartupUpdater != null) {
                    modeEnvironment.setCharacteristics(silentCameraCharacteristics);
                    modeEnvironment.setCameraId(this.cameraId);
                    functionalStartupUpdater.setUiService(this.uiService);
                    functionalStartupUpdater.setFunctionEnv(modeEnvironment);
                    // Runs only when the updater wants an update and is able to do it.
                    if (functionalStartupUpdater.needUpdateFunctionalStartupUi() && functionalStartupUpdater.isAbleToUpdateFunctionalStartupUi()) {
                        Log begin = Log.begin("l", "getModePluginWrap");
                        // The startup UI is computed for the default mode, not the current one;
                        // updateTopModeToProvider points the environment back at the current mode
                        // afterwards.
                        ModePluginWrap chooseDefaultMode = chooseDefaultMode(this.cameraType, this.characteristics);
                        begin.end();
                        if (!ModeUtil.isSupportStartupUiScheme(chooseDefaultMode)) {
                            Log.info("l", "not support updating functional startupUi for current mode, skip");
                            return;
                        }
                        if (chooseDefaultMode != null) {
                            Log begin2 = Log.begin("l", "computeFunctionalStartupRenderParams");
                            modeEnvironment.setSessionInfo(chooseDefaultMode);
                            functionalStartupUpdater.setModeEnv(chooseDefaultMode);
                            functionalStartupUpdater.setUiServiceFunctions(this.functionsList);
                            functionalStartupUpdater.computeFunctionalStartupRenderParams();
                            begin2.end();
                        }
                        UiServiceImpl uiServiceImpl = this.uiService;
                        // When the startup layout is not ready, the UI is not posted from here.
                        if (uiServiceImpl != null && !uiServiceImpl.getUiLayoutManager().isStartupLayoutReady()) {
                            Log.info("l", "startup ui layout not ready, not notify update functional startupUi");
                            return;
                        }
                        Log.info("l", "startup ui layout ready, post to main thread to update functional startupUi");
                        // Posted to the head of the main queue, so it runs before messages already
                        // waiting there.
                        HandlerThreadUtil.runOnMainThreadAtHead(() -> updateFunctionalStartupUi());
                    }
                    return;
                }
            }
        }
        Log.warn("l", "notifyUpdateFunctionalStartupUi, param invalid");
    }

    @Override
    public final void updateFunctionalStartupUi() {
        FunctionalStartupUpdater functionalStartupUpdater = this.startupUiManager;
        // The updater's UI is updated at most once, but the UI startup report is marked ready on
        // every call.
        if (functionalStartupUpdater != null && !functionalStartupUpdater.isFunctionalStartupUpdated()) {
            Log begin = Log.begin("l", "exec updateFunctionalStartupUi");
            functionalStartupUpdater.updateFunctionalStartupUi();
            begin.end();
        }
        UiStartupReport.getInstance().setReportReady(1, SystemClock.elapsedRealtime());
    }

    @Override
    public final void onPause() {
        Log begin = Log.begin("l", "PluginManager.onPause");
        Log.debug("l", "onPause");
        // The time in the mode is reported below, so the next switch skips its exit report.
        this.skipExitReport = true;
        this.lastPauseTime = System.currentTimeMillis();
        // Clearing these makes refreshAllModes do nothing and makes plugin loading and
        // onPluginsLoaded wait until a camera opens again.
        this.firstCameraOpened = false;
        this.characteristics = null;
        synchronized (pluginLock) {
            this.restoredModePlugin = null;
        }
        // Drops opened refreshes already posted to the main thread.
        this.mainHandler.removeCallbacksAndMessages(null);
        notifyPluginsLoaded();
        if (this.cameraEnvironment.get(Context.class) instanceof Activity) {
            String persistMode = PreferencesUtil.getPersistMode();
            if (persistMode == null) {
                Log.error("l", "persisiMode is null, return.");
                begin.end();
                return;
            }
            // On a Bali display the photo mode is reported as round photo and every other mode as
            // round video.
            if (ViewAnimUtil.isBaliDisplayMode()) {
                persistMode = "com.huawei.camera2.mode.photo.PhotoMode".equals(persistMode) ? "com.huawei.camera2.mode.round.RoundPhotoMode" : "com.huawei.camera2.mode.round.RoundVideoMode";
            }
            ReporterWrap.reportTimeInModes(persistMode, this.lastPauseTime, "hand_exit", this.lastCameraId);
        }
        begin.end();
    }

    @Override
    public final void onResume() {
        Log begin = Log.begin("l", "onResume");
        // With plugin support, the plugin market stops being paused; then plugin loading is tried
        // again, which happens only after a camera has opened.
        if (AppUtil.isCameraPluginSupport()) {
            PluginMarketManager.getInstance(AppUtil.getContext());
            PluginMarketManager.setPaused(false);
        }
        tryLoadPlugins();
        begin.end();
    }

    @Subscribe(sticky = true)
    public void onCameraOpened(@NonNull CameraEvent.CameraOpened cameraOpened) {
        Log begin = Log.begin("l", "onCameraOpened");
        // Opens both signals, so waiters for the first camera and a mode switch blocked on a
        // camera switch can continue.
        this.firstCameraOpened = true;
        this.cameraOpenedSignal.open();
        this.modeSwitchBlock.open();
        // The camera type comes from the characteristics already received in the sticky
        // characteristics event.
        this.cameraType = CameraUtil.getCurrentCameraType(this.characteristics);
        this.cameraId = cameraOpened.getCameraName();
        ValueUtil.logWithInt(new StringBuilder("cameraId : ").append(this.cameraId).append(", cameraType : "), this.cameraType, "l");
        // A started plugin load replaces the refresh. Otherwise a flagged camera switch consumes
        // the open without a refresh. isAlgoArch1 checks right here, and other architectures post
        // the check to the main thread.
        if (tryLoadPlugins()) {
            Log.info("l", "Plugin checked and loaded");
        } else if (this.cameraSwitching) {
            Log.info("l", "ignore camera onOpened to refresh mode because mode is switching");
            this.cameraSwitching = false;
        } else if (Util.isAlgoArch1()) {
            postOpenedRefresh();
        } else {
            this.mainHandler.post(() -> postOpenedRefresh());
        }
        begin.end();
    }

    @Subscribe(sticky = true)
    public void onCancelExecutingStreamTask(GlobalChangeEvent.OnCancelSwitchStreamTask onCancelSwitchStreamTask) {
        // Acts only after getStartPreviewManager has cached the manager. On isAlgoArch1 the camera
        // may also be closed for the switch.
        if (onCancelSwitchStreamTask != null && this.startPreviewManager != null) {
            this.startPreviewManager.cancelExecutingTask();
            if (onCancelSwitchStreamTask.isCloseCameraForSwitch() && Util.isAlgoArch1()) {
                this.startPreviewManager.closeCameraForSwitch();
            }
        }
    }

    @Override
    public final void onDestroy() {
        SmartAssistantService smartAssistantService2 = this.smartAssistantService;
        if (smartAssistantService2 != null) {
            smartAssistantService2.removeSmartAssistantCallback(this.smartAssistantCallback);
        }
        Bus bus = this.eventBus;
        if (bus != null) {
            bus.unregister(this);
        } else {
            Log.error("l", "onDestroy: eventBus is null!");
        }
        // Every mode and function plugin is destroyed, but the lists keep their entries.
        Iterator it = this.modePlugins.iterator();
        while (it.hasNext()) {
            ((ModePluginWrap) it.next()).getModePlugin().destroy();
        }
        Iterator it2 = this.functionPluginWraps.iterator();
        while (it2.hasNext()) {
            ((FunctionPluginWrapper) it2.next()).getPlugin().destroy();
        }
        PlatformService platformService2 = this.platformService;
        if (platformService2 != null) {
            platformService2.unbindService(ModeSwitchService.class);
            this.platformService.unbindService(CameraSwitchService.class);
        }
        if (AppUtil.isCameraPluginSupport()) {
            PluginMarketManager.getInstance(AppUtil.getContext());
            PluginMarketManager.setPaused(true);
        }
        // The loader is released and listeners dropped; the mode-switch and camera-switch
        // callbacks stay registered.
        this.pluginLoader.release();
        this.availableModesListeners.clear();
        this.currentModeChangedListeners.clear();
        this.currentModeDestroyedListeners.clear();
        this.currentModeActiveListeners.clear();
        this.isCameraSwitching = false;
        this.modeSelected = true;
    }

    @Override
    public final void onCameraSwitchBegin() {
        this.isCameraSwitching = true;
        Iterator it = this.cameraSwitchCallbacks.iterator();
        while (it.hasNext()) {
            CameraSwitchService.CameraSwitchCallback cameraSwitchCallback = (CameraSwitchService.CameraSwitchCallback) it.next();
            if (cameraSwitchCallback != null) {
                // The callbacks receive the type of the camera being left, as cameraType still
                // holds it here.
                cameraSwitchCallback.onCameraSwitchBegin(String.valueOf(this.cameraType));
            }
        }
        this.cameraSwitchStartTime = System.currentTimeMillis();
        Context context = this.cameraEnvironment.get(Context.class);
        if (context != null) {
            // The context is cast to Activity whenever it is not null.
            PreferencesUtil.restoreSmartAssistantMode((Activity) context);
        }
    }

    @Override
    public final void onCameraSwitchEnd() {
        this.isCameraSwitching = false;
        Log begin = Log.begin("l", "onCameraSwitchEnd");
        Iterator it = this.cameraSwitchCallbacks.iterator();
        while (it.hasNext()) {
            CameraSwitchService.CameraSwitchCallback cameraSwitchCallback = (CameraSwitchService.CameraSwitchCallback) it.next();
            if (cameraSwitchCallback != null) {
                // The callbacks receive the new camera's type; the logged cost is measured from
                // onCameraSwitchBegin.
                cameraSwitchCallback.onCameraSwitchEnd(String.valueOf(this.cameraType));
            }
        }
        setNeedShowFlipAnim(false);
        Log.warn("d", "switch to camera " + this.cameraType + " cost " + (System.currentTimeMillis() - this.cameraSwitchStartTime) + "ms");
        begin.end();
    }

    public final ModePluginWrap getPersistMode(String defaultMode) {
        if (this.sharedPreferences == null) {
            return null;
        }
        // Without preferences, or with nothing persisted for the entry type and no default given,
        // there is no persisted mode.
        String readPersistMode = PreferencesUtil.readPersistMode(this.cameraEntryType, defaultMode);
        if (readPersistMode == null) {
            return null;
        }
        Log.info("l", "readPersistMode ".concat(readPersistMode));
        String groupKey = readPersistMode;
        if ("com.huawei.camera2.mode.story.StoryMode".equals(groupKey)) {
            groupKey = "DynamicStoryModeGroup";
        }
        // A persisted group name becomes the group's current member. The plugin gets the group
        // tag, or null for a plain mode, which clears any earlier tag.
        DynamicModeGroup modeGroup = getModeGroup(groupKey);
        if (modeGroup != null) {
            readPersistMode = modeGroup.getCurrent().getModeName();
            ZoomTypeAdapter.logConcatenated("getPersistMode from ModeGroup ", readPersistMode, "l");
        }
        ModePluginWrap modePlugin = getModePlugin(readPersistMode);
        if (modePlugin != null) {
            modePlugin.setModeGroup(modeGroup);
            Log.info("l", "modePluginWrap " + modePlugin);
        } else {
            Log.info("l", "getPersistMode finished, persist mode is null");
        }
        return modePlugin;
    }

    /**
     * Returns the persisted mode plugin, or the plugin of the given default mode when no mode was
     * persisted or the persisted one is not loaded.
     *
     * @param defaultMode name of the mode to fall back to
     * @return the persisted or default mode plugin, null when neither is loaded
     */
    public final ModePluginWrap getPersistOrDefaultMode(String defaultMode) {
        ModePluginWrap persistMode = getPersistMode(defaultMode);
        return persistMode != null ? persistMode : getModePlugin(defaultMode);
    }

    public final ModePluginWrap getDefaultModePlugin() {
        return chooseDefaultMode(this.cameraType, this.characteristics);
    }

    /**
     * False for a null mode, a mode without configuration and front-back IxdeZo modes in the
     * TetonExpand case. Otherwise, any shared bit with camera type i suffices; for example, mask 3
     * with i 1 gives 1. The mode must also pass its own check for these characteristics and be
     * available.
     */
    public final boolean isModeSupportedForCamera(ModePluginWrap modePluginWrap, SilentCameraCharacteristics silentCameraCharacteristics, int i) {
        if (modePluginWrap == null) {
            return false;
        }
        ModeConfiguration modeConfiguration2 = modePluginWrap.getModeConfiguration2();
        if (modeConfiguration2 == null || ModeUtil.isIxdeZoModeWithFrontBackCameraInTetonExpand(modeConfiguration2.getName())) {
            return false;
        }
        int supportedCamera = modeConfiguration2.getSupportedCamera() & i;
        return (supportedCamera != 0 && silentCameraCharacteristics != null && modePluginWrap.checkAvailable(silentCameraCharacteristics)) && isModeAvailable(modePluginWrap);
    }

    private void notifyPluginsLoaded() {
        // Synchronised on the class object, not on pluginLock.
        synchronized (ModePluginManager.class) {
            // With no listener pending and all other plugins loaded, the loader is told that all
            // plugins are in.
            if (this.pluginsLoadedListener == null && this.pluginLoader.isOtherPluginsLoaded()) {
                Log.info("l", "current capture mode attached");
                this.pluginLoader.notifyAllPluginsLoaded();
            }
            // A pending listener fires at most once and is then cleared.
            if (this.pluginsLoadedListener != null) {
                Log.debug("l", "onPluginsLoadedListener.onPluginsLoaded");
                this.pluginsLoadedListener.onPluginsLoaded();
                this.pluginsLoadedListener = null;
            }
        }
    }

    @Override
    public final synchronized void removeMode(ModePluginWrap modePluginWrap) {
        Log begin = Log.begin("l", "removeMode = " + modePluginWrap);
        // Removing a mode that was never added throws.
        if (!containsMode(modePluginWrap)) {
            begin.end();
            throw new IllegalArgumentException();
        }
        Iterator it = this.modePlugins.iterator();
        while (it.hasNext()) {
            ModePluginWrap modePluginWrap2 = (ModePluginWrap) it.next();
            // Only the first equal mode is removed.
            if (!modePluginWrap2.equals(modePluginWrap)) {
                continue;
            }
            this.modePlugins.remove(modePluginWrap2);
            if (isModeSupportedByCharacteristics(modePluginWrap2)) {
                availableModesChanged();
            }
            if (!isActivityResumed()) {
                begin.end();
                return;
            }
            // If the current mode was removed while resumed, another mode is selected.
            if (modePluginWrap2 == this.currentModePlugin) {
                refreshMode(false);
            }
            break;
        }
        begin.end();
    }

    /**
     * Adds a mode plugin that arrives while the camera runs (a bundle or split plugin); the
     * listeners hear of it, and the next refresh tells it of the opened camera.
     *
     * @param modePluginWrap the mode plugin
     */
    public final void addMode(ModePluginWrap modePluginWrap) {
        addMode(modePluginWrap, true, false);
    }

    /**
     * Replaces the mode plugin equal to the given one (its bundle's service was modified).
     *
     * @param modePluginWrap the mode plugin
     */
    public final synchronized void updateMode(ModePluginWrap modePluginWrap) {
        // Synchronised like removeMode and addMode; Java monitors are reentrant, so the nested
        // calls do not block.
        if (containsMode(modePluginWrap)) {
            removeMode(modePluginWrap);
        }
        addMode(modePluginWrap, true, false);
    }

    /**
     * Finds the wrap that holds the given mode plugin.
     *
     * @param modePlugin the mode plugin
     * @return its wrap, or null when no added mode holds it
     */
    public final ModePluginWrap findModePluginWrapByModePlugin(ModePlugin modePlugin) {
        for (Object item : this.modePlugins) {
            if (((ModePluginWrap) item).getModePlugin() == modePlugin) {
                return (ModePluginWrap) item;
            }
        }
        return null;
    }

    /**
     * Adds a function plugin that a bundle registers while the camera runs.
     *
     * @param functionPluginWrapper the function plugin
     */
    public final void addFunction(FunctionPluginWrapper functionPluginWrapper) {
        addFunctionPlugin(functionPluginWrapper, true);
    }

    /**
     * Replaces the function plugin equal to the given one (its bundle's service was modified).
     *
     * @param functionPluginWrapper the function plugin
     */
    public final void updateFunction(FunctionPluginWrapper functionPluginWrapper) {
        removeFunction(functionPluginWrapper);
        addFunctionPlugin(functionPluginWrapper, true);
    }

    /**
     * Removes the function plugin equal to the given one; a running mode is refreshed without it.
     *
     * @param functionPluginWrapper the function plugin
     */
    public final void removeFunction(FunctionPluginWrapper functionPluginWrapper) {
        Log.debug("l", "removeFunction = {}", functionPluginWrapper);
        // Removal uses equals; a function that was never added is only logged.
        if (!this.functionPluginWraps.remove(functionPluginWrapper)) {
            Log.warn("l", "removeFunction, not added " + functionPluginWrapper);
            return;
        }
        // Dropped from the attached record too, and the current mode is refreshed without it.
        this.attachedFunctions.remove(functionPluginWrapper);
        refreshMode(false);
    }

    @Override
    public final void restoreMode() {
        // The default mode is loaded first; the restored mode, controller and camera type are read
        // as one snapshot under pluginLock.
        ModePluginWrap modePlugin = getModePlugin(getDefaultMode());
        ModePluginWrap restoredMode;
        CameraController controller;
        int type;
        synchronized (pluginLock) {
            restoredMode = this.restoredModePlugin;
            controller = this.cameraController;
            type = this.cameraType;
        }
        // When the switcher returns 2, the default mode is set through the start-preview manager.
        if (CameraModeSwitcher.switchMode(restoredMode, modePlugin, this, controller, type) == 2) {
            getStartPreviewManager().setCurrentMode(null, modePlugin, true, true);
        }
    }

    @Override
    public final void setCoreFunctionsAttachedListener(Runnable runnable) {
        this.coreFunctionsAttachedListener = runnable;
    }

    @Override
    public final int setCurrentMode(ModePluginWrap modePluginWrap, boolean forceConstruct) {
        // Returns 2 while paused or when the target is not available.
        if (!isActivityResumed()) {
            Log.error("l", "CameraActivity is paused");
            return 2;
        } else if (!isModeAvailable(modePluginWrap)) {
            Log.error("l", "mode is not available");
            return 2;
        } else {
            synchronized (modeLock) {
                ModePluginWrap modePluginWrap2;
                CameraController controller;
                int type;
                synchronized (pluginLock) {
                    // Without a current mode, the restored mode stands in as the mode being left.
                    modePluginWrap2 = this.currentModePlugin;
                    if (modePluginWrap2 == null) {
                        modePluginWrap2 = this.restoredModePlugin;
                    }
                    controller = this.cameraController;
                    type = this.cameraType;
                }
                // Results 2 and 4 build the target mode. Result 3 switches to its opposite-camera
                // mode with a forced build, and any other result returns 3 without a switch. A
                // null opposite ends in the null check of the overload below, which returns 2.
                switch (CameraModeSwitcher.switchMode(modePluginWrap2, modePluginWrap, this, controller, type)) {
                    case 2:
                    case 4:
                        checkSmartAssistantMode(modePluginWrap);
                        return setCurrentMode(modePluginWrap, true, forceConstruct);
                    case 3:
                        return setCurrentMode(getOppositeMode(modePluginWrap, this.characteristics, this.cameraType), true, true);
                    default:
                        return 3;
                }
            }
        }
    }

    @Override
    public final int setCurrentMode(ModePluginWrap modePluginWrap, boolean needConstruct, boolean forceConstruct) {
        synchronized (modeLock) {
            if (modePluginWrap == null) {
                Log.error("l", "setCurrentMode targetMode == null");
                return 2;
            }
            Log.info("l", "plugin setCurrentMode = " + modePluginWrap.getModePlugin());
            // The app-wide flag follows whether the target is the WBIxdeZo front-back mode.
            AppUtil.setBackFrontIxdeZoMode("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode".equals(modePluginWrap.getModeConfiguration2().getName()));
            ModePluginWrap modePluginWrap2 = this.currentModePlugin;
            // Leaving another mode stores the persisted camera id as the last camera id, even when
            // nothing is built afterwards.
            if (!(modePluginWrap2 == null || modePluginWrap2 == modePluginWrap)) {
                int cameraEntryType2 = this.cameraEntryType;
                PreferencesUtil.writeLastCameraId(cameraEntryType2, PreferencesUtil.readPersistCameraId(cameraEntryType2, ConstantValue.CAMERA_BACK_NAME));
            }
            if (!needConstruct) {
                Log.debug("l", "setCurrentMode no need construct");
                return 2;
            }
            // Returns 2 without building when needConstruct is false.
            this.uiService.hideHugeArea();
            Log begin = Log.begin("l", Log.Domain.WKF, "setCurrentMode = ".concat(modePluginWrap.getModePlugin().getClass().getSimpleName()));
            int i = 1;
            boolean modeChanged = this.currentModePlugin != modePluginWrap;
            // A full switch runs when the mode changes, when forced, or when functions still need
            // attaching; otherwise only the current mode's functions are refreshed.
            boolean fullSwitch = modeChanged || forceConstruct || this.needAttachFunctions;
            Log.debug("l", "modeChanged = {}, forceContruct = {}, isNeedAttachFunctions = {}", Boolean.valueOf(modeChanged), Boolean.valueOf(forceConstruct), Boolean.valueOf(this.needAttachFunctions));
            if (this.currentModePlugin != null) {
                String staticModeGroupName = this.currentModePlugin.getModeConfiguration2().getStaticModeGroupName();
                String staticModeGroupName2 = modePluginWrap.getModeConfiguration2().getStaticModeGroupName();
                // switching inside the same static mode group
                if (modeChanged && staticModeGroupName2 != null && staticModeGroupName2.equals(staticModeGroupName)) {
                    i = 0;
                }
            }
            int switchModeInternal = switchModeInternal(modePluginWrap, forceConstruct, fullSwitch);
            // A change within one static mode group still runs the full switch but returns 2.
            if (i == 0) {
                switchModeInternal = 2;
            }
            if (!(this.currentModePlugin == null || this.currentModePlugin.getModeConfiguration2() == null)) {
                // The report camera id is derived from the characteristics and the new mode name.
                this.lastCameraId = ReporterUtil.getCurrentCameraId(ReporterUtil.getCameraId(this.characteristics), this.currentModePlugin.getModeConfiguration2().getName());
            }
            begin.end();
            return switchModeInternal;
        }
    }

    @Override
    /**
     * Records whether the startup mode is one of the built-in modes; the bundle framework clears
     * it when it quits.
     *
     * @param isExisted true when the startup mode is built in
     */
    public final void setStartupModeExistedInBuiltin(boolean isExisted) {
        Log.debug("l", "setStartupModeExistedInBuiltin " + isExisted);
        this.isStartupModeExistedInBuiltin = isExisted;
    }

    private volatile boolean isStartupModeExistedInBuiltin;

    public final int setCurrentModeGroup(String groupName, boolean forceConstruct) {
        Log.info("l", Log.Domain.WKF, "setCurrentModeGroup " + groupName);
        // The story flag follows both the story group key and the story mode name.
        AppUtil.setIsDynamicGroupNameStory("DynamicStoryModeGroup".equals(groupName) || "com.huawei.camera2.mode.story.StoryMode".equals(groupName));
        if (this.modeContext != null) {
            MemoryScene.onSwitchModeBegin(groupName, this.characteristics, this.modeContext.getContext());
            Context context = this.modeContext.getContext();
            if (!(context instanceof CameraActivity)) {
                return 2;
            }
            CameraActivity cameraActivity = (CameraActivity) context;
            // From a secure camera launch, keyguard modes are persisted and the activity finishes,
            // with 1 returned. A mode context that is not a CameraActivity returns 2.
            if (cameraActivity.isSecureCameraIntent() && MivoViaModeConfig.getKeyGuardModes().contains(groupName)) {
                AppUtil.setIsGoToKeyGuardModesFromSecureCameraActivity(true);
                AppUtil.openSecurityKeyGuardIfNeed(cameraActivity);
                PreferencesUtil.writePersistMode(ActivityUtil.getCameraEntryType(cameraActivity), groupName, false);
                SecurityUtil.safeFinishActivity(cameraActivity);
                return 1;
            }
        }
        ModePluginWrap modePlugin = getModePlugin(groupName);
        if (modePlugin != null) {
            ModeConfiguration modeConfiguration2 = modePlugin.getModeConfiguration2();
            // A static-group plugin whose group state key is "pro_photo_state" is set directly
            // without a forced build. The exception is a stored live photo state while AI producer
            // and live photo enhance are both supported.
            if (!(modeConfiguration2.getStaticModeGroupName() == null || !"pro_photo_state".equals(PreferencesUtil.getModeGroupStateKey(modeConfiguration2.getName())) || (CameraUtil.isLivePhotoEnhanceOrGarbeRixSupport() && CustomConfigurationUtil.isAiProducerEnable() && "com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(PreferencesUtil.getModeGroupState(modeConfiguration2.getName(), String.valueOf(this.cameraId), this.cameraEntryType))))) {
                return setCurrentMode(modePlugin, false);
            }
        }
        DynamicModeGroup dynamicModeGroup = null;
        if (this.currentModePlugin != null) {
            dynamicModeGroup = this.currentModePlugin.getModeGroup();
        }
        // Otherwise the group's persisted member is found; a missing one returns 2.
        ModePluginWrap modeGroupPersistMode = getModeGroupPersistMode(modePlugin, groupName, this.cameraType);
        if (modeGroupPersistMode == null) {
            return 2;
        }
        // A change of dynamic group forces a full build. targetModeGroup holds the group being
        // left only during that call, so the begin callbacks report it.
        if (modeGroupPersistMode.getModeGroup() != dynamicModeGroup) {
            this.targetModeGroup = dynamicModeGroup;
            int currentMode = setCurrentMode(modeGroupPersistMode, true);
            this.targetModeGroup = null;
            return currentMode;
        }
        return setCurrentMode(modeGroupPersistMode, forceConstruct);
    }

    @Override
    public final void setFlipAnimDirection(FlipDirection flipDirection) {
        this.flipAnimDirection = flipDirection;
    }

    @Override
    public final void setGalleryInOutReceiver(GalleryInOutReceiver galleryInOutReceiver) {
        // Registers this class's simple name with the receiver.
        galleryInOutReceiver.registerReferMap(ModePluginManager.class.getSimpleName());
    }

    /**
     * Has every loaded mode refresh the parts of its configuration that depend on the camera
     * ability.
     */
    public final void updateModeConfigurationChangedCameraAbility() {
        for (Object mode : this.modePlugins) {
            Object modePlugin = ((ModePluginWrap) mode).getModePlugin();
            // Only capture modes have a configuration that depends on the camera ability.
            if (modePlugin instanceof com.huawei.camera2.modebase.CaptureMode) {
                ((com.huawei.camera2.modebase.CaptureMode) modePlugin).updateModeConfigurationDependOnCameraAbility();
            }
        }
    }

    /**
     * Marks the next mode change as one of a warm start: the time spent in the previous mode was
     * reported when the activity paused, so that mode change reports no exit again.
     */
    @Override
    public final void setModeChangeFromWarmStart() {
        this.skipExitReport = true;
    }

    @Override
    public final void setNeedShowFlipAnim(boolean needShowFlipAnim) {
        this.needShowFlipAnim = needShowFlipAnim;
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("isNeedShowFlipAnim = "), this.needShowFlipAnim, "l");
    }

    @Override
    public final void setPluginLoaderStatusListener(PluginLoaderStatusListener pluginLoaderStatusListener) {
        this.pluginLoader.setStatusListener(pluginLoaderStatusListener);
    }

    public final void updateModeConfigurations() {
        Iterator it = this.modePlugins.iterator();
        while (it.hasNext()) {
            ModePlugin modePlugin = ((ModePluginWrap) it.next()).getModePlugin();
            if (modePlugin instanceof CaptureMode) {
                ((CaptureMode) modePlugin).updateModeConfigurationDependOnCameraAbility();
            }
        }
    }

    public final void updatePluginLoaderMode() {
        StagedPluginLoader pluginLoader2 = this.pluginLoader;
        if (pluginLoader2 != null) {
            // The activator is loaded for the entry mode, or the persisted or default mode name.
            pluginLoader2.loadPluginActivator(getPersistOrDefaultMode());
        }
    }

    public final void loadOtherPlugins(boolean canFetchFromNetwork) {
        // Without network access nothing is loaded.
        if (canFetchFromNetwork) {
            // The user guide is gone: loading is no longer held back, so a retry can run too.
            this.pluginLoader.setLoadingEnabled(true);
            this.pluginLoader.loadOtherPlugins();
        }
    }

    public final void updatePluginLoading(boolean inUserGuide) {
        // Loading is enabled only outside the user guide, and leaving the guide loads the other
        // plugins at once.
        this.pluginLoader.setLoadingEnabled(!inUserGuide);
        if (!inUserGuide) {
            this.pluginLoader.loadOtherPlugins();
        }
    }

    public final void waitFirstCameraOpened() {
        Log.debug("l", "waitFirstCameraOpened = {}", Boolean.valueOf(!this.firstCameraOpened));
        if (!this.firstCameraOpened) {
            // Waits at most 1000 ms; the method returns even if no camera opened in that time.
            this.cameraOpenedSignal.block(1000L);
        }
    }

    public final void waitUiReady() {
        // Waits at most 1000 ms and returns whether or not the signal opened.
        this.uiReadySignal.block(1000);
    }

    /**
     * Waits for the first camera to open, at most the given time.
     *
     * @param timeoutMs the longest wait in milliseconds
     */
    public final void waitFirstCameraOpened(long timeoutMs) {
        Log.debug("l", "waitFirstCameraOpened = {}", Boolean.valueOf(!this.firstCameraOpened));
        if (!this.firstCameraOpened) {
            this.cameraOpenedSignal.block(timeoutMs);
        }
    }

    /**
     * Waits for the first preview frame, at most the given time.
     *
     * @param timeoutMs the longest wait in milliseconds
     */
    public final void waitFirstFrame(long timeoutMs) {
        this.uiReadySignal.block(timeoutMs);
    }

    /**
     * Name of the mode the camera starts in: the persisted mode, else the default one.
     *
     * @return the mode name
     */
    public final String getStartupModeName() {
        return getPersistOrDefaultMode();
    }

    /**
     * Refreshes all modes and functions as on a create.
     */
    public final void resetAndRefreshAll() {
        // Animated, queued on the mode-switch thread, and not waiting for the UI.
        refreshAll(true, false, false);
    }

    /**
     * Removes every mode plugin of the given symbolic name.
     *
     * @param symbolicName the symbolic name of the removed plugin
     */
    public final void removeMode(String symbolicName) {
        removeModeBySymbolicName(symbolicName);
    }

    /**
     * Adds a function plugin; isNotify tells it of the opened camera and refreshes the current
     * mode when the function applies to it.
     *
     * @param functionPluginWrapper the function plugin
     * @param isNotify whether the camera already runs
     */
    public final void addFunction(FunctionPluginWrapper functionPluginWrapper, boolean isNotify) {
        addFunctionPlugin(functionPluginWrapper, isNotify);
    }

    final void postNotifyCurrentModeChanged() {
        // Only with an Activity context: the change is announced on the UI thread, and the surface
        // callback is added to whichever mode is current when that runs.
        if (this.cameraEnvironment.get(Context.class) instanceof Activity) {
            ActivityUtil.runOnUiThread((Activity) this.cameraEnvironment.get(Context.class), this.mainHandler, () -> {
                notifyCurrentModeChanged();
                notifyModeAddStateCallback(this.currentModePlugin);
            });
        }
    }

    /**
     * Tells the listeners that the current mode changed and adds the surface state callback to it.
     */
    public static void notifyModeChangedAndAdd(ModePluginManager manager) {
        manager.notifyCurrentModeChanged();
        manager.notifyModeAddStateCallback(manager.currentModePlugin);
    }

    public final void setCameraEntryType(int i) {
        // addMode and addFunctionPlugin filter against this value, so modes and functions added
        // earlier are not filtered again when it changes.
        this.cameraEntryType = i;
    }

    @Override
    public final void setUiService(UiServiceImpl uiServiceImpl, FunctionConflictFilterInterface functionConflictFilterInterface) {
        // Switches use the UI service directly, so this must run before the first setCurrentMode.
        this.uiService = uiServiceImpl;
        this.conflictFilter = functionConflictFilterInterface;
    }

    // Re-arms the CPU boost once per second, at most five times.
    static void cpuBoostStep(ModePluginManager modePluginManager, int i) {
        // Step 6 ends the chain. Steps 1 to 5 each boost once and queue the next step 1000 ms
        // later, so an uncancelled switch gets five boosts about a second apart.
        if (i > 5) {
            return;
        }
        // Pending steps are removed first, so at most one step is queued at a time.
        modePluginManager.cancelCpuBoost();
        CameraScene.cpuBoost();
        Log.debug("l", "cpu boost " + i + " times.");
        modePluginManager.modeSwitchHandler.sendMessageDelayed(modePluginManager.modeSwitchHandler.obtainMessage(0, Integer.valueOf(i + 1)), 1000L);
    }

    final String getPersistOrDefaultMode() {
        String modeName = this.entryName;
        // entryName wins. A persisted mode replaces the default only with preferences and when
        // none of the low three bits of cameraEntryType is set.
        if (modeName != null) {
            return modeName;
        }
        String defaultMode = getDefaultMode();
        Log.debug("l", "defaultMode is = {}", defaultMode);
        if (!(this.sharedPreferences == null || (this.cameraEntryType & 7) != 0)) {
            String readPersistMode = PreferencesUtil.readPersistMode(this.cameraEntryType, defaultMode);
            Log.debug("l", "persist mode name is = {}", readPersistMode);
            if (readPersistMode != null) {
                defaultMode = readPersistMode;
            }
        }
        return defaultMode;
    }

    @Override
    public final void persistMode(@NonNull ModePluginWrap modePluginWrap) {
        DynamicModeGroup modeGroup = modePluginWrap.getModeGroup();
        String modeName;
        // A mode in a dynamic group persists the name MivoViaModeConfig resolves for the group,
        // not its own name.
        if (modeGroup != null) {
            modeName = MivoViaModeConfig.resolveModeName(modeGroup.getName());
        } else {
            modeName = modePluginWrap.getModeConfiguration2().getName();
        }
        Log.debug("l", "persistMode: " + modeName);
        // Burst and underwater recording are never persisted, so the previously persisted mode
        // stays.
        if ("com.huawei.camera2.mode.burst.BurstMode".equals(modeName) || "com.huawei.camera2.mode.underwater.UnderWaterRecordingMode".equals(modeName)) {
            Log.debug("l", "don't persist = {}", modeName);
            return;
        }
        PreferencesUtil.writePersistMode(this.cameraEntryType, modeName, false);
    }

    public final void refreshMode(boolean withAnimation) {
        Log begin = Log.begin("l", "refreshMode");
        // Does nothing while paused.
        if (!isActivityResumed()) {
            begin.end();
            return;
        }
        StartPreviewInterface startPreviewManager2 = getStartPreviewManager();
        SilentCameraCharacteristics silentCameraCharacteristics = this.characteristics;
        int i = this.cameraType;
        ModePluginWrap targetMode;
        boolean isSupported;
        // The current mode and its support are read together under modeLock; the default-mode
        // search then runs outside the lock.
        synchronized (modeLock) {
            isSupported = isModeSupportedForCamera(this.currentModePlugin, silentCameraCharacteristics, i);
            targetMode = this.currentModePlugin;
        }
        // An unsupported current mode gives way to chooseDefaultMode, whose result can be null and
        // is passed on as is.
        if (!isSupported) {
            targetMode = chooseDefaultMode(i, silentCameraCharacteristics);
        }
        startPreviewManager2.setCurrentMode(null, targetMode, true, withAnimation, true);
        begin.end();
    }

    /**
     * Runs the camera opened refresh under the switch lock, as the task queued by postOpenedRefresh does.
     */
    public static void doOnCameraOpenedLocked(ModePluginManager manager) {
        synchronized (switchLock) {
            manager.doOnCameraOpened();
        }
    }

    /**
     * Static form of postOpenedRefresh, which queues the camera opened refresh on the mode switch thread.
     */
    public static void requestCameraOpenedRefreshOnSwitch(ModePluginManager manager) {
        manager.postOpenedRefresh();
    }
}
