/*
 * Loads camera mode and function plugins in stages on a dedicated background thread. Callers queue
 * messages to WorkHandler, which calls private methods on that thread. mCurrentState moves from
 * IDLE through CORE_FUNCTION_LOADED or CORE_MODE_LOADED to OTHER_PLUGIN_LOADED, and repeated or
 * early requests are dropped based on it. Built-in plugins go through builtinPluginRegister and
 * split or external plugins through splitPluginRegister; both wrap each plugin and pass it to the
 * shared ModePluginManager. loadSplitMode uses splitPluginLoader, which loadStartupModeFirst
 * creates, and listener callbacks report when built-in and then all plugins are loaded.
 */
package com.huawei.camera2.plugin;

import app.common.util.log.LogHelper;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import app.camera.plugins.ModePluginManager;
import com.huawei.bundle.BundleManagerLocalProxy;
import com.huawei.camera.controller.pluginmanager.PluginLoaderStatusListener;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.MaterialDataService;
import com.huawei.camera2.api.plugin.FunctionPlugin;
import com.huawei.camera2.api.plugin.ModePlugin;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.api.plugin.mode.ModeEntry;
import com.huawei.camera2.plugin.function.FunctionEnvironment;
import app.mode2.FunctionPluginWrapper;
import com.huawei.camera2.plugin.info.ModeEntries;
import com.huawei.camera2.plugin.mode.ModeInfoConstant;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.utils.CameraScene;
import com.huawei.camera2.utils.Log;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * Loader of plugins. Including Core plugins and Other plugins.
 */
public class PluginLoader {
    private static final String TAG = "PluginLoader";
    /**
     * Upper bound in milliseconds passed to waitFirstCameraOpened, and only on first startup,
     * before core loading is checked.
     */
    private static final long WAIT_CAMERA_OPENED_MS_BEFORE_CORE_LOADED = 1000;
    /**
     * Stage values are ordered, so comparisons such as mCurrentState < OTHER_PLUGIN_LOADED mean
     * "loading not finished yet".
     */
    private static final int IDLE = 0;
    private static final int CORE_FUNCTION_LOADED = 1;
    private static final int CORE_MODE_LOADING = 2;
    private static final int CORE_MODE_LOADED = 3;
    private static final int OTHER_PLUGIN_LOADED = 4;

    private static final String REGISTER_FUNCTION = "registerFunction = {}";
    private static final String ON_OTHER_PLUGIN_LOADED = "onOtherPluginLoaded";

    /**
     * Message codes that WorkHandler.handleMessage dispatches on; any other code is logged as
     * invalid.
     */
    private static final int MSG_LOAD_CORE_BUILT_IN_PLUGINS = 0;
    private static final int MSG_LOAD_OTHER_BUILT_IN_PLUGINS = 1;
    private static final int MSG_ON_CORE_PLUGIN_LOADED = 4;
    private static final int MSG_ON_CHARACTERISTICS_CHANGED = 5;
    private static final int MSG_REFRESH_ALL = 6;
    private static final int MSG_LOAD_AR_MODES = 8;

    /**
     * Monitor held while initOtherPlugins checks mCurrentState, loads the remaining plugins and
     * sets the final state.
     */
    private final Object otherFunctionObj = new Object();

    private ModePluginManager pluginManager;
    private final BundleManagerLocalProxy bundleManagerProxy;

    private BuiltinPlugins builtinPlugins;
    private BuiltinPluginLoader builtinPluginLoader = null;
    private SplitPluginLoader splitPluginLoader = null;
    private final ModeEntries modeEntries;

    /**
     * Written on the work thread by initCorePlugins, doLoadOtherPluginIfNeed and initOtherPlugins.
     * It is read by needLoadOtherPlugin and isBuiltinPluginLoaded from the callers' threads.
     */
    private int mCurrentState = IDLE;
    private PluginLoaderStatusListener loadStatusListener = null;
    private PlatformService platformService;

    /**
     * Runs on handlerThread's looper and holds the loader only through a WeakReference, so
     * messages that arrive after the loader has been collected are dropped.
     */
    private static class WorkHandler extends Handler {
        private final WeakReference<PluginLoader> loaderRef;

        WorkHandler(PluginLoader pluginLoader, Looper looper) {
            super(looper);
            loaderRef = new WeakReference<>(pluginLoader);
        }

        @Override
        public void handleMessage(Message message) {
            PluginLoader loader = this.loaderRef.get();
            if (loader == null) {
                return;
            }

            Log log = Log.begin(PluginLoader.TAG, "execute message = " + message.what);

            switch (message.what) {
                case MSG_LOAD_CORE_BUILT_IN_PLUGINS:
                    Object firstStartup = message.obj;
                    // A missing or non-Boolean firstStartup counts as not the first startup, so the
                    // camera-open wait is skipped.
                    loader.initCorePlugins(firstStartup instanceof Boolean ? ((Boolean) firstStartup).booleanValue() : false);
                    break;
                case MSG_LOAD_OTHER_BUILT_IN_PLUGINS:
                    // A repeated load request after the other plugins are loaded is logged and
                    // ignored here.
                    if (loader.mCurrentState < OTHER_PLUGIN_LOADED) {
                        loader.initOtherPlugins();
                    } else {
                        Log.debug(PluginLoader.TAG, "MSG_LOAD_OTHER_BUILT_IN_PLUGINS state not true = {}", Integer
                                .valueOf(loader.mCurrentState));
                        return;
                    }
                    break;
                case MSG_ON_CHARACTERISTICS_CHANGED:
                    loader.onCharacteristicsChanged();
                    break;
                case MSG_REFRESH_ALL:
                    loader.resetAndRefreshAll();
                    break;
                case MSG_ON_CORE_PLUGIN_LOADED:
                    // doLoadOtherPluginIfNeed returns true when core loading has not started or is
                    // already done, and the message is then dropped.
                    if (PluginLoader.doLoadOtherPluginIfNeed(loader)) {
                        return;
                    }
                    break;

                case MSG_LOAD_AR_MODES:
                    loader.initArModes();
                    break;
                default:
                    Log.error(PluginLoader.TAG, "invalid message");
                    break;
            }

            log.end();
        }
    }

    /**
     * Register handed to BuiltinPluginLoader. Each plugin is wrapped with its symbolic name and
     * version and added with false as the last flag, whereas splitPluginRegister passes true.
     */
    private BuiltinPluginRegister builtinPluginRegister = new BuiltinPluginRegister() {
        @Override
        public void registerFunction(@NonNull FunctionPlugin functionPlugin, @NonNull PluginConfig config) {
            Log.debug(PluginLoader.TAG, PluginLoader.REGISTER_FUNCTION, config.getSymbolicName());
            FunctionPluginWrapper functionWrap = new FunctionPluginWrapper(functionPlugin, config.getSymbolicName(),
                    config.getVersion());
            pluginManager.addFunction(functionWrap, false);
        }

        @Override
        public void registerMode(@NonNull ModePlugin modePlugin, @NonNull PluginConfig config) {
            Log.debug(PluginLoader.TAG, "builtin registerMode = {}", config.getSymbolicName());
            ModePluginWrap modeWrap = new ModePluginWrap(modePlugin, config.getSymbolicName(), config.getVersion());
            pluginManager.addMode(modeWrap, false, false);
        }

        @Override
        public void registerFunction(@NonNull FunctionInterface function) {
            Log.debug(PluginLoader.TAG, PluginLoader.REGISTER_FUNCTION + "builtinPluginRegister", function);
            // addUiServiceFunctions takes a list, so the single function is wrapped in a
            // one-element list.
            pluginManager.addUiServiceFunctions(Collections.singletonList(function));
        }

        @Override
        public void removeMode(@NonNull String modeName) {
        }
    };

    /**
     * Register shared by SplitPluginLoader and ExternalPluginLoader. Unlike the built-in register,
     * it passes true as the last flag to addFunction and addMode and forwards removeMode to the
     * manager.
     */
    private BuiltinPluginRegister splitPluginRegister = new BuiltinPluginRegister() {
        @Override
        public void registerFunction(@NonNull FunctionPlugin functionPlugin, @NonNull PluginConfig config) {
            Log.debug(PluginLoader.TAG, PluginLoader.REGISTER_FUNCTION, config.getSymbolicName());
            FunctionPluginWrapper functionWrap = new FunctionPluginWrapper(functionPlugin, config.getSymbolicName(),
                    config.getVersion());
            pluginManager.addFunction(functionWrap, true);
        }

        @Override
        public void registerMode(@NonNull ModePlugin modePlugin, @NonNull PluginConfig config) {
            Log.debug(PluginLoader.TAG, "split registerMode = {}", config.getSymbolicName());
            ModePluginWrap modeWrap = new ModePluginWrap(modePlugin, config.getSymbolicName(), config.getVersion());
            pluginManager.addMode(modeWrap, false, true);
        }

        @Override
        public void removeMode(@NonNull String modeName) {
            pluginManager.removeMode(modeName);
        }

        @Override
        public void registerFunction(@NonNull FunctionInterface function) {
            Log.debug(PluginLoader.TAG, PluginLoader.REGISTER_FUNCTION + "splitPluginRegister", function);
            pluginManager.addUiServiceFunctions(Collections.singletonList(function));
        }
    };

    private HandlerThread handlerThread;
    private WorkHandler workHandler;

    /**
     * Starts the "CameraModuleThread" at once, so each instance owns a running thread until
     * onDestroy quits it.
     */
    PluginLoader(Context appContext, ModePluginManager manager, PlatformService service,
                 boolean supportMultiCamera, ModeEntries modeEntries) {
        pluginManager = manager;
        platformService = service;
        this.modeEntries = modeEntries;
        bundleManagerProxy = new BundleManagerLocalProxy(appContext, supportMultiCamera, manager);
        handlerThread = new HandlerThread("CameraModuleThread");
        handlerThread.start();
        workHandler = new WorkHandler(this, handlerThread.getLooper());
        // Posted before any load message can be queued, so the thread priority is set before
        // loading starts; the argument is the negation of needTransferCpuToHal.
        workHandler.post(() -> CameraScene.setThreadPriority(!CameraScene.needTransferCpuToHal()));
    }

    /**
     * Runs loadStartupModeFirst synchronously on the caller's thread, then queues the core load.
     * firstStartup is boxed into message.obj, and handleMessage unpacks it.
     */
    void loadCorePlugins(boolean firstStartup) {
        loadStartupModeFirst();
        Message message = Message.obtain(workHandler, MSG_LOAD_CORE_BUILT_IN_PLUGINS);
        message.obj = firstStartup;
        workHandler.sendMessage(message);
    }

    private void loadStartupModeFirst() {
        Log before = Log.begin(TAG, "loadStartupModeFirst");
        // Both loaders register through splitPluginRegister, and the external loader also receives
        // the FunctionEnvironment taken from the camera environment.
        ExternalPluginLoader externalPluginLoader = new ExternalPluginLoader(splitPluginRegister, pluginManager.getCameraEnvironment().get(FunctionEnvironment.class));
        splitPluginLoader = new SplitPluginLoader(splitPluginRegister, modeEntries, externalPluginLoader);

        String startupModeName = pluginManager.getStartupModeName();
        // When the startup mode is photo mode, no mode is preloaded here, but splitPluginLoader
        // has already been created, so loadSplitMode still works later.
        if ("com.huawei.camera2.mode.photo.PhotoMode".equals(startupModeName)) {
            before.end();
            return;
        }

        LogHelper.logInfoWithValue("loadStartupModeFirst with : ", startupModeName, TAG);
        ModePluginWrap modePlugin = pluginManager.getModePlugin(startupModeName);
        if (modePlugin == null) {
            Log.info(TAG, "loadStartupModeFirst got none plugin");
            before.end();
            return;
        }

        // A startup mode can name a paired photo/video mode, and that partner is loaded now. The
        // startup mode itself is loaded later on the work thread by initCorePlugins.
        String switchPhotoVideoMode = modePlugin.getModeConfiguration().getSwitchPhotoVideoMode();
        LogHelper.logInfoWithValue("loadStartupModeFirst getSwitchPhotoVideoMode ", switchPhotoVideoMode, TAG);
        if (switchPhotoVideoMode != null) {
            loadSplitMode(switchPhotoVideoMode);
        }

        before.end();
    }

    void loadOtherPlugin() {
        Log begin = Log.begin(TAG, "call loadOtherPlugin");
        Message message = Message.obtain(workHandler, MSG_LOAD_OTHER_BUILT_IN_PLUGINS);
        workHandler.sendMessage(message);
        begin.end();
    }

    void onPluginLoaded() {
        Log begin = Log.begin(TAG, "call onPluginLoaded");
        Message message = Message.obtain(workHandler, MSG_ON_CORE_PLUGIN_LOADED);
        workHandler.sendMessage(message);
        begin.end();
    }

    /**
     * Example: with an empty queue and state CORE_MODE_LOADED (3), the result is true. If either
     * message is still queued, or the state is 4, the result is false.
     */
    boolean needLoadOtherPlugin() {
        boolean noMegs = !workHandler.hasMessages(MSG_LOAD_OTHER_BUILT_IN_PLUGINS) && !workHandler.hasMessages
                (MSG_ON_CORE_PLUGIN_LOADED);
        return noMegs && mCurrentState < OTHER_PLUGIN_LOADED;
    }

    boolean isBuiltinPluginLoaded() {
        return mCurrentState == OTHER_PLUGIN_LOADED;
    }

    void onAllPluginsLoaded() {
        if (loadStatusListener != null) {
            loadStatusListener.onAllPluginsLoaded();
        }
    }

    /**
     * Releases the bundle proxy and split loader and removes every queued message and callback.
     * quitSafely lets the thread finish the message it is running before it stops.
     */
    public void onDestroy() {
        if (bundleManagerProxy != null) {
            bundleManagerProxy.onDestory();
        }

        if (splitPluginLoader != null) {
            splitPluginLoader.release();
        }

        workHandler.removeCallbacksAndMessages(null);
        handlerThread.quitSafely();
        platformService = null;
    }

    /**
     * Acts only in states 1 or 2: it retries onCorePluginLoaded and moves to CORE_MODE_LOADED on
     * success. For example, in state 1 with the manager returning false, the state stays 1 and the
     * result is false, so the handler goes on to end its log.
     */
    private static boolean doLoadOtherPluginIfNeed(PluginLoader loader) {
        if (loader.mCurrentState >= CORE_MODE_LOADED || loader.mCurrentState == IDLE) {
            Log.debug(TAG, "MSG_ON_CORE_PLUGIN_LOADED state not true = {}", Integer.valueOf(loader.mCurrentState));
            return true;
        }

        if (loader.onCorePluginLoaded()) {
            loader.mCurrentState = CORE_MODE_LOADED;
        }
        return false;
    }

    void bindActivity() {
    }

    /**
     * Yields the CPU for 100 ms when needed, builds the plugin list for the startup mode,
     * registers UI service functions and loads core functions. It then loads the startup split
     * mode and, on first startup, waits up to 1000 ms for the camera to open. Finally it asks the
     * manager whether core loading is complete: success sets state 3, otherwise state 1, so a
     * later MSG_ON_CORE_PLUGIN_LOADED can retry.
     */
    private void initCorePlugins(boolean firstStartup) {
        Log begin = Log.begin(TAG, "initCorePlugins");
        if (CameraScene.needTransferCpuToHal()) {
            CameraScene.sleepToGiveCpu(100L);
        }

        String startupModeName = pluginManager.getStartupModeName();
        this.builtinPlugins = new BuiltinPlugins();
        this.builtinPluginLoader = new BuiltinPluginLoader(this.builtinPluginRegister);
        Log.debug(TAG, "initCorePlugins startupMode = {}", startupModeName);
        // initPluginList receives the startup mode name before the list getters below are read.
        this.builtinPlugins.initPluginList(startupModeName);

        Log functionBegin = Log.begin(TAG, "getUiServiceFunctions");
        this.pluginManager.addUiServiceFunctions(this.builtinPlugins.getUiServiceFunctions());
        functionBegin.end();
        this.builtinPluginLoader.loadBuiltinPlugins(this.builtinPlugins.getCoreFunctions());
        loadSplitMode(startupModeName);
        if (firstStartup) {
            Log waitBegin = Log.begin(TAG, "waitFirstCameraOpened");
            this.pluginManager.waitFirstCameraOpened(WAIT_CAMERA_OPENED_MS_BEFORE_CORE_LOADED);
            waitBegin.end();
        }

        if (onCorePluginLoaded()) {
            this.mCurrentState = CORE_MODE_LOADED;
        } else {
            this.mCurrentState = CORE_FUNCTION_LOADED;
        }
        begin.end();
    }

    /**
     * Passes the Context from the camera environment to splitPluginLoader. A failure is only
     * logged as a warning and returned as false, not thrown.
     */
    boolean loadSplitMode(final String modeName) {
        Log before = LogHelper.beginLog("loadSplitMode ", modeName, TAG);

        boolean isSuccess = splitPluginLoader.loadSplitPlugin(pluginManager.getCameraEnvironment().get(Context.class),
                modeName);

        Log.info(TAG, "Is success=" + isSuccess);
        before.end();
        if (!isSuccess) {
            LogHelper.logWarnWithValue("loadSplitMode failed, ", modeName, TAG);
        }

        return isSuccess;
    }

    public List<ModeEntry> getAvailableModeEntries(Context context) {
        // splitPluginLoader is null until loadStartupModeFirst runs, so an empty list is returned
        // before that.
        if (splitPluginLoader != null) {
            return splitPluginLoader.getAvailableModeEntries(context);
        }
        return Collections.emptyList();
    }

    public void onPackageChanged() {
        Log.debug(TAG, "onPackageChanged");
        if (splitPluginLoader != null) {
            splitPluginLoader.refreshNativePath(pluginManager.getCameraEnvironment().get(Context.class));
        }
    }

    private void onCharacteristicsChanged() {
        Log before = Log.begin(TAG, "onCharacteristicsChanged");

        before.end();
    }

    private void initArModes() {
        Log before = Log.begin(TAG, "initARModes");
        this.pluginManager.availableModesChanged();
        before.end();
    }

    /**
     * Calls the manager with no listener and both flags true. The boolean it returns decides
     * whether the state becomes CORE_MODE_LOADED.
     */
    private boolean onCorePluginLoaded() {
        Log before = Log.begin(TAG, "onCorePluginLoaded");
        boolean isLoaded = this.pluginManager.onPluginsLoaded(null, true, true);
        before.end();
        return isLoaded;
    }

    /**
     * Loads in two batches: main-page functions first, then a wait of up to 1000 ms for the first
     * frame, then the rest. The state is set to OTHER_PLUGIN_LOADED before the notification, so
     * listeners see isBuiltinPluginLoaded as true.
     */
    private void initOtherPlugins() {
        Log before = Log.begin(TAG, "initOtherPlugins");
        synchronized (this.otherFunctionObj) {
            Log.debug(TAG, "initOtherFunctions mCurrentState = {}", Integer.valueOf(this.mCurrentState));
            if (this.mCurrentState == OTHER_PLUGIN_LOADED) {
                before.end();
                return;
            }

            // Reached when other plugins are requested before initCorePlugins has built the list.
            // mCurrentState is left unchanged, so needLoadOtherPlugin can report true again.
            if (this.builtinPlugins == null) {
                Log.warn(TAG, "builtinPlugins is null");
                return;
            }

            Log.debug(TAG, "load plugins");
            this.builtinPluginLoader.loadBuiltinPlugins(this.builtinPlugins.getMainPageShownFunctions());

            Log mainPageLoadBegin = Log.begin(TAG, "waitToInitOtherPlugins");
            this.pluginManager.waitFirstFrame(1000);
            mainPageLoadBegin.end();
            this.builtinPluginLoader.loadBuiltinPlugins(this.builtinPlugins.getOtherFunctions());
            this.mCurrentState = OTHER_PLUGIN_LOADED;
            onOtherPluginLoaded();
        }
        before.end();
    }

    /**
     * Gives the manager a listener that forwards to onAllPluginsLoaded, with flags true and false.
     * onBuiltinPluginsLoaded is reported directly once the manager call returns.
     */
    private void onOtherPluginLoaded() {
        Log begin = Log.begin(TAG, ON_OTHER_PLUGIN_LOADED);
        pluginManager.onPluginsLoaded(
                new PluginManagerInterface.OnPluginsLoadedListener() {
                    @Override
                    public void onPluginsLoaded() {
                        Log.info(TAG, ON_OTHER_PLUGIN_LOADED);
                        onAllPluginsLoaded();
                    }
                },
                true, false);

        if (loadStatusListener != null) {
            loadStatusListener.onBuiltinPluginsLoaded();
        } else {
            Log.error(TAG, "loadStatusListener is null");
        }

        begin.end();
    }

    private void resetAndRefreshAll() {
        Log begin = Log.begin(TAG, "resetAndRefreshAll");
        this.pluginManager.resetAndRefreshAll();
        begin.end();
    }

    boolean isMainShowModeLoaded() {
        return true;
    }

    /**
     * Registers the package's mode entries first, then adds the mode plugin looked up by the mode
     * name derived from the package name, then refreshes the native library path.
     */
    public void addSplitPlugin(String pkgName) {
        LogHelper.logDebugWithValue("addSplitPlugin ", pkgName, TAG);
        modeEntries.addSplitPluginDynamically(pkgName);
        pluginManager.addMode(pluginManager.getModePlugin(ModeInfoConstant.getModePluginName(pkgName)));
        if (splitPluginLoader != null) {
            splitPluginLoader.refreshNativePath(pluginManager.getCameraEnvironment().get(Context.class));
        }
    }

    /**
     * Sends the material notification first, then removes the package's mode entries and drops the
     * installed split from the split loader.
     */
    public void removeSplitPlugin(String pkgName) {
        LogHelper.logDebugWithValue("removeSplitPlugin ", pkgName, TAG);
        removeMaterialIfNeed(pkgName);
        modeEntries.removeSplitPluginDynamically(pkgName);
        if (splitPluginLoader != null) {
            splitPluginLoader.removeInstalledSplit(pkgName);
        }
    }

    public void clearModeEntries() {
        if (splitPluginLoader != null) {
            splitPluginLoader.clearModeEntries();
        }
    }

    void setPluginLoaderStatusListener(PluginLoaderStatusListener listener) {
        this.loadStatusListener = listener;
    }

    /**
     * Notifies only when the material service implements the callback interface; the message
     * carries the mode plugin name derived from the entry.
     */
    private void removeMaterialIfNeed(String entry) {
        Object materialService = platformService.getService(MaterialDataService.class);
        if (materialService instanceof MaterialDataService.MaterailDataCallback) {
            String modeName = ModeInfoConstant.getModePluginName(entry);
            ((MaterialDataService.MaterailDataCallback) materialService).onNewMessageArrived(modeName);
        }
    }
}
