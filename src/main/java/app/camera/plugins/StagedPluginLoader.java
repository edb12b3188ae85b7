/*
 * Loads camera plugins in stages by posting messages to a loader thread. The public and package
 * methods mostly just queue messages or work on the split loader from the caller's thread.
 * loadStartupMode has to run first: it creates the split loader and queues the core stage. The
 * core stage builds the plugin registry and loader that the other stage needs. The state field and
 * loadingEnabled decide whether a queued stage actually runs. Two BuiltinPluginRegister instances
 * carry activator output into the mode manager, one for built-in plugins and one for split
 * plugins. release unregisters the install controller, empties the queue and quits the thread.
 */
package app.camera.plugins;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import app.mode2.FunctionPluginWrapper;
import app.mode2.ModeEnvironment;
import app.mode3.ModePluginWrap;
import app.mode3.PluginGroupRegistry;
import app.plugin.PluginInstallController;
import app.plugin.cache.ModeRegistry;

import com.huawei.camera.controller.DeviceTaskRunnable;
import com.huawei.camera.controller.LogUtil;
import com.huawei.camera.controller.pluginmanager.PluginLoaderStatusListener;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.MaterialDataService;
import com.huawei.camera2.api.plugin.FunctionPlugin;
import com.huawei.camera2.api.plugin.ModePlugin;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.api.plugin.mode.ModeEntry;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;

/**
 * Loads built-in, split and thumbnail/extra plugins in stages on one background HandlerThread. The
 * state field moves NONE, then AVAILABLE_MODE_LOADED or CORE_MODE_LOADED, then OTHER_LOADED, and
 * handlers compare it numerically, so the status constants must stay in that order.
 */
public final class StagedPluginLoader {
    /** 模式Plugin管理器 */
    private ModePluginManager modeManager;

    /**
     * Passed to the split loader, and also used directly by removeSplitPlugin to drop entries by
     * package name.
     */
    private final ModeRegistry pluginRepository;

    /**
     * Null until initCorePlugins runs. initOtherPlugins treats null as the sign that the core
     * stage has not started yet.
     */
    private PluginRegistry builtinPlugins;

    /** Plugin 加载状态监听器 */
    private PluginLoaderStatusListener statusListener = null;

    /**
     * Created in initCorePlugins with builtinRegister. The same loader is then used for the core,
     * thumbnail and extra activators.
     */
    private PluginLoader functionLoader = null;

    /**
     * Null until loadStartupMode. A non-null value also marks the startup load as begun, and most
     * split-related methods skip their work while it is null.
     */
    private SplitPluginLoader splitLoader = null;
    /** 服务平台对象 */
    private PlatformService platformService;

    private final PluginInstallController switcher;

    /**
     * Message codes must stay distinct from one another. Their numeric order does not matter; only
     * the switch in MessageHandler reads them.
     */
    private static final int MSG_LOAD_CORE_BUILT_IN_PLUGINS = 0;

    private static final int MSG_LOAD_OTHER_BUILT_IN_PLUGINS = 1;

    private static final int MSG_NOTICE_ARMODES = 5;

    private static final int MSG_RESET_AND_REFRESH_ALL = 6;

    /**
     * Queued by notifyPluginLoaded. canLoadOtherPlugins also checks the queue for it.
     */
    private static final int MSG_ON_CORE_PLUGIN_LOADED = 4;

    private static final int MSG_ADD_ARMODE = 8;

    /**
     * 处理plugin加载消息的handler
     */
    private MessageHandler handler;

    /**
     * core plugins（MSG_ON_CORE_PLUGIN_LOADED）加载完成
     */
    private static final int STATUS_CORE_MODE_LOADED = 3;

    /**
     * thumbnail plugins、extral plugins加载完成
     */
    private static final int STATUS_OTHER_LOADED = 4;

    private static final String TAG = "PluginLoader";

    /**
     * Held for the whole of initOtherPlugins so that the stage's loading and its state change
     * happen as one unit.
     */
    private final Object stateLock = new Object();

    /**
     * Written only on the loader thread, by initCorePlugins, initOtherPlugins and
     * handleCorePluginLoaded. isOtherPluginsLoaded and canLoadOtherPlugins read it from the
     * caller's thread.
     */
    private int state = STATUS_NONE;

    /** Whether the other plugins may be loaded; false while the user guide holds loading back. */
    private volatile boolean loadingEnabled = true;

    /**
     * Started in the constructor and quit in release. Every load message runs on its looper, one
     * at a time.
     */
    private HandlerThread thread;

    /**
     * init plugin loader
     *
     * @param context         context
     * @param modeManager     模式Plugin管理器
     * @param platformService 服务平台
     * @param isSecure        安全相机标志
     */
    StagedPluginLoader(Context context, ModePluginManager modeManager, PlatformService platformService, boolean isSecure,
        ModeRegistry pluginRepository) {
        this.modeManager = modeManager;
        this.platformService = platformService;
        this.pluginRepository = pluginRepository;
        // The install controller is kept for the loader's lifetime and is unregistered only in
        // release().
        switcher = new PluginInstallController(context, isSecure, modeManager);
        // 新建线程，处理plugin加载消息队列，并开始处理消息
        thread = new HandlerThread("CameraModuleThread");
        // The thread must be started before getLooper() is called, or the handler would have no
        // looper to bind to.
        thread.start();
        // The handler holds this loader weakly, but the thread itself keeps running until release
        // quits it.
        handler = new MessageHandler(this, thread.getLooper());
        // This DeviceTaskRunnable is the first job on the new thread, queued ahead of any load
        // message.
        handler.post(new DeviceTaskRunnable(2));
    }

    /**
     * The lowest value, so handleCorePluginLoaded can tell that the core stage has not run yet.
     */
    private static final int STATUS_NONE = 0;

    /**
     * Means the core stage ran but onPluginsLoaded returned false. handleCorePluginLoaded retries
     * only from this value.
     */
    private static final int STATUS_AVAILABLE_MODE_LOADED = 1;

    /**
     * Holds the owner weakly, so a queued message does not keep a released loader alive. Messages
     * that arrive after the owner is collected are dropped.
     */
    private static final class MessageHandler extends Handler {
        private final WeakReference<StagedPluginLoader> ownerRef;

        MessageHandler(StagedPluginLoader pluginLoader2, Looper looper) {
            super(looper);
            ownerRef = new WeakReference<>(pluginLoader2);
        }

        public void handleMessage(Message msg) {
            StagedPluginLoader owner = ownerRef.get();
            if (owner == null) {
                return;
            }
            Log log = Log.begin(TAG, "execute message = " + msg.what);
            switch (msg.what) {
                case MSG_LOAD_CORE_BUILT_IN_PLUGINS:
                    boolean isWaitFirstCameraOpened = false;
                    // msg.obj is treated as the "wait for first camera" flag only when it is a
                    // Boolean. Any other value, or null, means do not wait.
                    if (msg.obj instanceof Boolean) {
                        isWaitFirstCameraOpened = (boolean) msg.obj;
                    }
                    initCorePlugins(owner, isWaitFirstCameraOpened);
                    break;
                case MSG_LOAD_OTHER_BUILT_IN_PLUGINS:
                    // The "other" stage runs once. A repeated request after OTHER_LOADED is
                    // ignored here, and initOtherPlugins checks again under the lock.
                    if (owner.state >= STATUS_OTHER_LOADED) {
                        Log.debug(TAG, "MSG_LOAD_OTHER_BUILT_IN_PLUGINS state not true = {}", owner.state);
                        log.end();
                        return;
                    }
                    initOtherPlugins(owner);
                    break;
                case MSG_ON_CORE_PLUGIN_LOADED:
                    // A true return means the state did not allow the core-loaded notice. The log
                    // end runs before returning, because the break path is skipped.
                    if (handleCorePluginLoaded(owner)) {
                        log.end();
                        return;
                    }
                    break;
                case MSG_ADD_ARMODE:
                    initARModes(owner);
                    break;
                case MSG_RESET_AND_REFRESH_ALL:
                    resetAndRefreshAll(owner);
                    break;
                case MSG_NOTICE_ARMODES:
                    onCharacteristicsChanged(owner);
                    break;
                default:
                    Log.error(TAG, "invalid message");
                    break;
            }
            log.end();
        }
    }

    /**
     * Runs on the loader thread. It builds the registries first, then loads core activators, then
     * the startup split mode, and only then notifies onPluginsLoaded2, so the notice sees every
     * core plugin.
     */
    private static void initCorePlugins(StagedPluginLoader owner, boolean isWaitFirstCameraOpened) {
        Log initCorePlugins = Log.begin(TAG, "initCorePlugins");
        // Read once and used both to seed the registry and as the split mode loaded after the core
        // activators.
        String startupMode = owner.modeManager.getPersistOrDefaultMode();

        // A new registry and loader are built on each call, so a second core message would replace
        // those made by the first.
        owner.builtinPlugins = new PluginRegistry();
        // builtinRegister is a field initialised at construction, so it is already set by the time
        // this handler runs.
        owner.functionLoader = new PluginLoader(owner.builtinRegister);

        Log.debug(TAG, "initCorePlugins startupMode = {}", startupMode);
        owner.builtinPlugins.initPluginList(startupMode);

        Log initConfigMap = Log.begin(TAG, "getUiServiceFunctions");
        // UI service functions are registered before the core activators load.
        owner.modeManager.addUiServiceFunctions(owner.builtinPlugins.getAvailableFunctions());
        initConfigMap.end();

        // Only the core activators are loaded here. Thumbnail and extra activators wait for
        // initOtherPlugins.
        owner.functionLoader.loadBuiltinPlugins(owner.builtinPlugins.getCoreActivators());

        // 加载startupMode的modePlugin
        owner.loadSplitMode(startupMode);

        owner.modeManager.notifyUpdateFunctionalStartupUi();
        // wait first camera
        if (isWaitFirstCameraOpened) {
            // wait first camera opened
            Log waitFirstCameraOpened = Log.begin(TAG, "waitFirstCameraOpened");
            // This blocks the loader thread until the first camera opens. Messages queued behind
            // it wait too.
            owner.modeManager.waitFirstCameraOpened();
            waitFirstCameraOpened.end();
        }

        // notify that core plugins are loaded
        Log onPluginLoaded2 = Log.begin(TAG, "onCorePluginLoaded");
        // The core notice passes a null listener and true, true. initOtherPlugins calls the same
        // method with a listener and true, false.
        boolean corePluginsLoaded = owner.modeManager.onPluginsLoaded(null, true, true);
        onPluginLoaded2.end();

        // If onPluginsLoaded2 reports the core set is not complete, state stays at
        // AVAILABLE_MODE_LOADED. A later MSG_ON_CORE_PLUGIN_LOADED then retries through
        // handleCorePluginLoaded.
        if (corePluginsLoaded) {
            owner.state = STATUS_CORE_MODE_LOADED;
        } else {
            owner.state = STATUS_AVAILABLE_MODE_LOADED;
        }
        // A request for the other plugins that came before the core had loaded found no
        // builtinPlugins; unless loading is held back, it is served now.
        if (owner.loadingEnabled && owner.state == STATUS_CORE_MODE_LOADED) {
            initOtherPlugins(owner);
        }

        initCorePlugins.end();
    }

    /**
     * Loads thumbnail activators, waits for the UI, then loads extra activators. The whole
     * sequence runs under stateLock so it is not repeated.
     */
    private static void initOtherPlugins(StagedPluginLoader owner) {
        Log initOtherPlugins = Log.begin(TAG, "initOtherPlugins");
        synchronized (owner.stateLock) {
            Log.debug(TAG, "initOtherFunctions mCurrentState = {}", owner.state);
            // This guard runs inside the lock. The matching check in handleMessage runs before the
            // lock is taken, and the call from initCorePlugins skips that check entirely.
            if (owner.state == STATUS_OTHER_LOADED) {
                initOtherPlugins.end();
                return;
            }

            // The other stage cannot run before initCorePlugins has created builtinPlugins. In
            // that case it returns without changing state, so a later request can retry.
            if (owner.builtinPlugins == null) {
                Log.warn(TAG, "builtinPlugins is null");
                initOtherPlugins.end();
                return;
            }

            Log.debug(TAG, "load plugins");
            owner.functionLoader.loadBuiltinPlugins(owner.builtinPlugins.getThumbnailActivators());

            Log waitUIReady = Log.begin(TAG, "waitToInitOtherPlugins");
            // wait until UI is ready
            owner.modeManager.waitUiReady();
            waitUIReady.end();

            owner.functionLoader.loadBuiltinPlugins(owner.builtinPlugins.getExtraActivators());
            // State is set before notifying, so listeners called back from onPluginsLoaded2
            // already see isOtherPluginsLoaded() as true.
            owner.state = STATUS_OTHER_LOADED;
            Log onPluginLoaded = Log.begin(TAG, "onOtherPluginLoaded");
            owner.modeManager.onPluginsLoaded(new OtherPluginLoadedListener(owner), true, false);
            // If setStatusListener has not been called by now, onBuiltinPluginsLoaded is never
            // delivered for this load; the miss is only logged.
            if (owner.statusListener != null) {
                owner.statusListener.onBuiltinPluginsLoaded();
            } else {
                Log.error(TAG, "loadStatusListener is null");
            }
            onPluginLoaded.end();
        }

        initOtherPlugins.end();
    }

    /**
     * Returns true when the message should be ignored: before core init has run (STATUS_NONE), or
     * once the core set has already loaded. Returns false after a retry attempt, whether or not
     * that attempt succeeded.
     */
    private static boolean handleCorePluginLoaded(StagedPluginLoader owner) {
        // Example: state 1 passes and retries the notice. State 0, 3 or 4 falls to the else branch
        // and returns true.
        if (owner.state < STATUS_CORE_MODE_LOADED && owner.state != STATUS_NONE) {
            Log onPluginLoaded2 = Log.begin(TAG, "onCorePluginLoaded");
            boolean corePluginsLoaded = owner.modeManager.onPluginsLoaded(null, true, true);
            onPluginLoaded2.end();
            if (corePluginsLoaded) {
                owner.state = STATUS_CORE_MODE_LOADED;
            }
            // Returns false even when the retry fails, so handleMessage finishes normally and
            // state stays at 1 for the next attempt.
            return false;
        } else {
            Log.debug(TAG, "MSG_ON_CORE_PLUGIN_LOADED state not true = {}", owner.state);
            return true;
        }
    }

    private static void onCharacteristicsChanged(StagedPluginLoader owner) {
        Log initARModes = Log.begin(TAG, "onCharacteristicsChanged");
        initARModes.end();
    }

    /**
     * Runs refreshAll on the loader thread, so it happens after any load message queued before it.
     */
    private static void resetAndRefreshAll(StagedPluginLoader owner) {
        Log resetAndRefreshAll = Log.begin(TAG, "resetAndRefreshAll");
        owner.modeManager.refreshAll(true, false, false);
        resetAndRefreshAll.end();
    }

    /**
     * MSG_ADD_ARMODE leads here. The only work is availableModesChanged, run on the loader thread.
     */
    private static void initARModes(StagedPluginLoader owner) {
        Log addArMode = Log.begin(TAG, "initARModes");
        owner.modeManager.availableModesChanged();
        addArMode.end();
    }

    /**
     * 添加split plugin
     *
     * @param activatorName activatorName
     */
    public void addSplitPlugin(String activatorName) {
        // Runs on the caller's thread, not the loader thread. Native paths are refreshed only once
        // loadStartupMode has created the split loader.
        ValueUtil.debugLog("addSplitPlugin ", activatorName, TAG);
        String modeName = PluginGroupRegistry.getMappedName(activatorName);
        // The mode name is mapped from the activator name before the lookup.
        modeManager.addMode(modeManager.getModePlugin(modeName), true, false);
        if (splitLoader != null) {
            splitLoader.refreshNativePaths(getContext());
        }
    }

    /**
     * 停止 split loader
     */
    public void stopSplitLoader() {
        // Only the entries are cleared. The loader object stays, so a later loadStartupMode still
        // returns early.
        if (splitLoader != null) {
            splitLoader.clearModeEntries();
        }
    }

    /**
     * 获取split mode entries
     *
     * @param context context
     * @return list of mode entries
     */
    public List<ModeEntry> getSplitModeEntries(Context context) {
        // Before loadStartupMode this returns Collections.emptyList, which cannot be modified.
        if (splitLoader != null) {
            return splitLoader.getModeEntries(context);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Register for built-in activators. Function plugins are added with flag false. Built-in modes
     * are never removed, so removeMode does nothing.
     */
    private final BuiltinPluginRegister builtinRegister = new BuiltinPluginRegister() {
        @Override
        public final void registerFunction(@NonNull FunctionPlugin pluginObject,
            @NonNull PluginConfig config) {
            Log.debug(TAG, "registerFunction = {}", config.getSymbolicName());
            modeManager.addFunctionPlugin(new FunctionPluginWrapper(pluginObject, config.getSymbolicName(), config.getVersion()), false);
        }

        @Override
        public final void registerFunction(@NonNull FunctionInterface functionInterface) {
            Log.debug(TAG, "registerFunction = {}builtinPluginRegister", functionInterface);
            modeManager.addUiServiceFunctions(Collections.singletonList(functionInterface));
        }

        @Override
        public void registerMode(@NonNull ModePlugin pluginObject, @NonNull PluginConfig config) {
            Log.debug(TAG, "builtin registerMode = {}", config.getSymbolicName());
            // Built-in modes pass false, false here. The split register passes false, true for the
            // same call.
            modeManager.addMode(new ModePluginWrap(pluginObject, config.getSymbolicName(), config.getVersion()), false, false);
        }

        @Override
        public void removeMode(@NonNull String symbolicName) {
            // no need remove builtin mode
        }
    };

    /**
     * Register for split plugins. It differs from builtinRegister in its flag values and in
     * removeMode, which actually removes the mode by symbolic name.
     */
    private final BuiltinPluginRegister splitRegister = new BuiltinPluginRegister() {
        @Override
        public final void registerFunction(@NonNull FunctionPlugin pluginObject,
            @NonNull PluginConfig config) {
            Log.debug(TAG, "registerFunction = {}", config.getSymbolicName());
            modeManager.addFunctionPlugin(new FunctionPluginWrapper(pluginObject, config.getSymbolicName(), config.getVersion()), true);
        }

        @Override
        public final void registerFunction(@NonNull FunctionInterface functionInterface) {
            Log.debug(TAG, "registerFunction = {}splitPluginRegister", functionInterface);
            modeManager.addUiServiceFunctions(Collections.singletonList(functionInterface));
        }

        @Override
        public final void registerMode(@NonNull ModePlugin pluginObject, @NonNull PluginConfig config) {
            Log.debug(TAG, "split registerMode = {}", config.getSymbolicName());
            modeManager.addMode(new ModePluginWrap(pluginObject, config.getSymbolicName(), config.getVersion()), false, true);
        }

        @Override
        public final void removeMode(@NonNull String symbolicName) {
            modeManager.removeModeBySymbolicName(symbolicName);
        }
    };

    /**
     * 判断extra plugins是否加载完成
     *
     * @return boolean 是否加载完成
     */
    final boolean isOtherPluginsLoaded() {
        // Becomes true in initOtherPlugins before its listeners are notified, and stays true for
        // the loader's lifetime.
        return state == STATUS_OTHER_LOADED;
    }

    /**
     * 加载启动支持的模式插件
     *
     * @param isWaitFirstCameraOpened 是否等待首次打开相机
     */
    final void loadStartupMode(boolean isWaitFirstCameraOpened) {
        // Asked again (camera opened, then a resume) before the core stage ends: it is already under way.
        if (splitLoader != null) {
            return;
        }
        Log builder = Log.begin(TAG, "loadStartupModeFirst");
        // The split loader is created here, so loadSplitMode (also called from initCorePlugins)
        // must not run before this method.
        SplitInstallManager installManager = new SplitInstallManager(splitRegister, modeManager.getCameraEnvironment().get(ModeEnvironment.class));

        // Both the install manager and the loader use splitRegister, so modes they load can later
        // be removed by symbolic name.
        splitLoader = new SplitPluginLoader(splitRegister, pluginRepository, installManager);

        String startupMode = modeManager.getPersistOrDefaultMode();
        // For any startup mode other than PhotoMode, the mode's photo/video switch counterpart is
        // loaded first, and only when the plugin has one.
        if (!"com.huawei.camera2.mode.photo.PhotoMode".equals(startupMode)) {
            LogUtil.debugLog("loadStartupModeFirst with : ", startupMode, TAG);
            ModePluginWrap modePluginWrap = modeManager.getModePlugin(startupMode);
            if (modePluginWrap == null) {
                Log.info(TAG, "loadStartupModeFirst got none plugin");
            } else {
                String currentLitePhotoMode = modePluginWrap.getModeConfiguration2().getSwitchPhotoVideoMode();
                LogUtil.debugLog("loadStartupModeFirst getSwitchPhotoVideoMode ", currentLitePhotoMode, TAG);
                if (currentLitePhotoMode != null) {
                    loadSplitMode(currentLitePhotoMode);
                }
            }
        }
        builder.end();
        // Core loading runs on the loader thread. This method returns without waiting for it.
        Message message = Message.obtain(handler, MSG_LOAD_CORE_BUILT_IN_PLUGINS);
        // Autoboxed to Boolean, which is the exact type handleMessage checks before it reads the
        // flag.
        message.obj = isWaitFirstCameraOpened;
        handler.sendMessage(message);
    }

    /**
     * 加载其他Plugins
     */
    final void loadOtherPlugins() {
        // Only posts the message. loadingEnabled is not checked on this path; only
        // canLoadOtherPlugins and initCorePlugins read it.
        Log loadExtraPluginsBuilder = Log.begin(TAG, "call loadOtherPlugin");
        Message loadExtraPluginMsg = Message.obtain(handler, MSG_LOAD_OTHER_BUILT_IN_PLUGINS);
        handler.sendMessage(loadExtraPluginMsg);
        loadExtraPluginsBuilder.end();
    }

    /**
     * 根据模式名加载split模式
     *
     * @param modeName 模式名
     * @return 加载是否成功
     */
    final boolean loadSplitMode(String modeName) {
        Log builder = Log.begin(TAG, "loadSplitMode " + modeName);
        boolean isSuccess = splitLoader.loadSplitPlugin(getContext(), modeName);
        Log.info(TAG, "Is success=" + isSuccess);
        builder.end();
        // A failure is only logged and returned. initCorePlugins and loadStartupMode both ignore
        // the result.
        if (!isSuccess) {
            Log.warn(TAG, "loadSplitMode failed, " + modeName);
        }
        return isSuccess;
    }

    final void loadPluginActivator(String modeName) {
        // The UltraHighPixel activator is started only when the persisted support flag differs
        // from the current device value. Otherwise this call does nothing.
        if ("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode".equals(modeName)
            && PreferencesUtil.readBoolean("isSupportBothUltraResAndAiUltraPhoto")
            != CameraUtil.isSupportBothUltraResAndAiUltraPhoto()) {
            try {
                // The activator is loaded reflectively through the environment Context's class
                // loader. Every reflection failure is logged and swallowed.
                Class<?> clazz = modeManager.getCameraEnvironment().get(Context.class).getClassLoader()
                    .loadClass("com.huawei.camera2.mode.ultrahighpixel.Activator");
                Object ultraHighPixelActivator = clazz.getDeclaredConstructor().newInstance();
                // An object of any other type is dropped without a log. Only a
                // BuiltinPluginActivator is started, and it is given splitRegister.
                if (ultraHighPixelActivator instanceof BuiltinPluginActivator) {
                    ((BuiltinPluginActivator) ultraHighPixelActivator).start(splitRegister);
                }
            } catch (ClassNotFoundException exception) {
                Log.warn(TAG, "ClassNotFoundException : " + CameraUtil.getExceptionMessage(exception));
            } catch (IllegalAccessException exception) {
                Log.error(TAG, "load plugin " + modeName + " IllegalAccessException: "
                    + CameraUtil.getExceptionMessage(exception));
            } catch (InstantiationException exception) {
                Log.error(TAG, "load plugin " + modeName + " InstantiationException: "
                    + CameraUtil.getExceptionMessage(exception));
            } catch (InvocationTargetException exception) {
                Log.error(TAG, "load plugin " + modeName + " InvocationTargetException: "
                    + CameraUtil.getExceptionMessage(exception));
            } catch (NoSuchMethodException exception) {
                Log.error(TAG, "load plugin " + modeName + " NoSuchMethodException: "
                    + CameraUtil.getExceptionMessage(exception));
            }
        }
    }

    /**
     * Returns false while a load-other or core-loaded message is still queued, or once the other
     * stage has finished.
     */
    final boolean canLoadOtherPlugins() {
        // Example: loading enabled, neither message queued and state 3 gives true. State 4, or a
        // queued MSG_ON_CORE_PLUGIN_LOADED, gives false.
        return loadingEnabled && !handler.hasMessages(MSG_LOAD_OTHER_BUILT_IN_PLUGINS)
            && !handler.hasMessages(MSG_ON_CORE_PLUGIN_LOADED) && state < STATUS_OTHER_LOADED;
    }

    /**
     * Allows or holds back loading the other plugins (held back while the user guide shows).
     *
     * @param isEnabled whether the other plugins may be loaded
     */
    final void setLoadingEnabled(boolean isEnabled) {
        // Volatile, so a value set from another thread is seen when initCorePlugins reads it on
        // the loader thread.
        loadingEnabled = isEnabled;
    }

    /**
     * Called directly on the caller's thread, unlike onBuiltinPluginsLoaded, which fires from the
     * loader thread.
     */
    final void notifyAllPluginsLoaded() {
        if (statusListener != null) {
            statusListener.onAllPluginsLoaded();
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        if (switcher != null) {
            switcher.unregister();
        }
        if (splitLoader != null) {
            splitLoader.resetSplitState();
        }
        // Pending messages are cleared before the thread quits, so no queued load step runs after
        // release. A message already being handled still finishes.
        handler.removeCallbacksAndMessages(null);
        // The handler and thread fields are kept, so messages sent after release go to a looper
        // that is quitting and are not handled.
        thread.quitSafely();
        this.platformService = null;
    }

    /**
     * 获取平台服务
     *
     * @param tClass class
     * @param <T>    服务类型
     * @return 服务对象
     */
    private <T> T getPlatFormService(Class<T> tClass) {
        return platformService.getService(tClass);
    }

    private Context getContext() {
        // Both split loading and native path refreshes fetch their Context from the camera
        // environment each time they run.
        return modeManager.getCameraEnvironment().get(Context.class);
    }

    /**
     * 外部 package变更通知
     */
    public void onPackageChanged() {
        Log.debug(TAG, "onPackageChanged");
        if (splitLoader != null) {
            splitLoader.refreshNativePaths(getContext());
        }
    }

    /**
     * Plugins加载完成，发送回调消息，继续下面操作
     */
    final void notifyPluginLoaded() {
        Log pluginLoadedBuilder = Log.begin(TAG, "call onPluginLoaded");
        // May be called from any thread. The retry itself runs later in handleCorePluginLoaded on
        // the loader thread.
        Message onPluginLoadedMsg = Message.obtain(handler, MSG_ON_CORE_PLUGIN_LOADED);
        handler.sendMessage(onPluginLoadedMsg);
        pluginLoadedBuilder.end();
    }

    /**
     * 删除split模式插件
     *
     * @param packageName packageName
     */
    public void removeSplitPlugin(String packageName) {
        ValueUtil.debugLog("removeSplitPlugin ", packageName, TAG);
        // The material service is told about the removal only when it also implements the callback
        // interface. The repository entry is removed either way.
        MaterialDataService materialData = getPlatFormService(MaterialDataService.class);
        if (materialData instanceof MaterialDataService.MaterailDataCallback) {
            ((MaterialDataService.MaterailDataCallback) materialData)
                .onNewMessageArrived(PluginGroupRegistry.getMappedName(packageName));
        }
        // The split loader is told last, and only if loadStartupMode has already created it.
        pluginRepository.removeSplitModeEntry(packageName);
        if (splitLoader != null) {
            splitLoader.removeSplit(packageName);
        }
    }

    /**
     * 设置插件加载 有状态的回调监听器
     *
     * @param listener loaderStatusListener
     */
    final void setStatusListener(PluginLoaderStatusListener listener) {
        // Read in initOtherPlugins and notifyAllPluginsLoaded. Setting it after the other stage
        // has finished means onBuiltinPluginsLoaded is never received.
        statusListener = listener;
    }
}
