/*
 * Loads external mode plugins by name through PluginLoader, wraps each EpMode plugin in an
 * EpModeController and registers that controller's capture modes with the BuiltinPluginRegister
 * under the plugin name. Controllers are kept in a map keyed by plugin name and guarded by a
 * private lock. release notifies each controller and then clears the map. unloadPlugin removes the
 * modes from the register and releases the plugin. A NoClassDefFoundError from the plugin manager
 * classes is caught and logged, so it becomes a false or failed result rather than a thrown error.
 */
package app.camera.plugins;

import android.content.Context;

import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera.pluginsdk.EpMode;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.ModePlugin;
import com.huawei.camera2.plugin.external.adapter.EpModeController;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.pluginmanager.IPlugin;
import com.huawei.pluginmanager.PluginLoader;
import com.huawei.pluginmanager.PluginManager;

import app.mode2.ModeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.PathJoiner;

/**
 * Loads external mode plugins and registers their modes.
 */
public final class SplitInstallManager {
    /**
     * key: pluginName, value: adapter
     */
    private final HashMap adapters = new HashMap();

    /**
     * Receives each mode created from a loaded plugin, and is asked to remove modes by plugin name
     * when a plugin is unloaded.
     */
    private final BuiltinPluginRegister pluginRegister;
    private final ModeEnvironment contextProvider;
    /**
     * Guards adapters, which loadPlugin writes and release iterates and clears. HashMap is not
     * thread-safe on its own.
     */
    private final Object lock = new Object();

    /**
     * Creates the plugin loader.
     *
     * @param register app register
     * @param provider environment
     */
    public SplitInstallManager(BuiltinPluginRegister register, ModeEnvironment provider) {
        this.pluginRegister = register;
        this.contextProvider = provider;
    }

    /**
     * Checks whether a plugin with the given name is installed.
     *
     * @param context Context
     * @param pluginName String
     * @return boolean
     */
    public static boolean isPluginInstalled(Context context, String pluginName) {
        if (context == null) {
            return false;
        }
        if (StringUtil.isEmptyString(pluginName)) {
            return false;
        }
        String[] names;
        try {
            // Matching is an exact string comparison against the installed names. A null or empty
            // name list gives false.
            names = PluginManager.getPluginNames(context);
        } catch (NoClassDefFoundError e) {
            Log.warn("h", "getPluginNames failed, NoClassDefFoundError");
            return false;
        }
        if (names == null || names.length < 1) {
            return false;
        }
        for (String name : names) {
            if (name.equals(pluginName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * loadPlugin by name.
     *
     * @param pluginName the plugin name
     */
    public boolean loadPlugin(String pluginName) {
        // Returns true only when the loaded object is an EpMode and its plugin context was
        // obtained. An empty name returns false before anything is loaded.
        if (StringUtil.isEmptyString(pluginName)) {
            return false;
        }
        Log trace = PathJoiner.beginLog("loadPlugin ", pluginName, "h");
        boolean result = false;
        IPlugin plugin = null;
        // A load failure is logged without returning, so plugin stays null and the instanceof
        // check below sends control to the failure branch.
        try {
            plugin = PluginLoader.loadPlugin(contextProvider.getContext().getApplicationContext(), pluginName);
        } catch (NoClassDefFoundError e) {
            Log.warn("h", "loadPlugin failed, NoClassDefFoundError");
        }
        Context pluginContext = null;
        try {
            pluginContext = PluginLoader.getPluginInfo(pluginName).getPluginContext();
        } catch (NoClassDefFoundError e) {
            Log.warn("h", "getPluginInfo failed, NoClassDefFoundError");
        }
        if (plugin instanceof EpMode && pluginContext != null) {
            Log.info("h", "plugin load pluginContext = " + pluginContext);
            Log.info("h", "plugin load pluginContext ClassLoader = " + pluginContext.getClassLoader());
            Log.info("h", "plugin load pluginContext getAssets =" + pluginContext.getAssets());
            EpMode pluginMode = (EpMode) plugin;
            EpModeController adapter = new EpModeController(pluginMode, contextProvider, pluginContext);
            // Loading the same name again replaces the earlier controller in the map.
            synchronized (lock) {
                adapters.put(pluginName, adapter);
            }
            Log.info("h", "Base class new EpModeAdapter ClassLoader = " + EpModeController.class.getClassLoader());
            List<? extends ModePlugin> modes = adapter.createCaptureModes();
            for (ModePlugin mode : modes) {
                Log.info("h", "plugin load " + pluginName + ", registerMode mode = " + mode);
                // Each mode is registered with a PluginConfig carrying the plugin name and version
                // "1.0".
                pluginRegister.registerMode(mode, new PluginConfig(pluginName, "1.0"));
            }
            result = true;
        } else {
            Log.info("h", "load " + pluginName + " failed, plugin=" + plugin + ", pluginContext=" + pluginContext);
        }
        // The trace ends on both the success path and the failure path before the result is
        // returned.
        trace.end();
        return result;
    }

    /**
     * Each stored controller is notified under the lock, and then the map is emptied. Registered
     * modes and loaded plugins are left in place.
     */
    public void release() {
        Log.debug("h", "release");
        synchronized (lock) {
            for (Map.Entry<String, EpModeController> entry
                    : (Set<Map.Entry<String, EpModeController>>) adapters.entrySet()) {
                entry.getValue().notifyPreviewReady();
            }
            adapters.clear();
        }
    }

    /**
     * unloadPlugin by name.
     *
     * @param pluginName the plugin name
     */
    public void unloadPlugin(String pluginName) {
        ValueUtil.logDebug("unload ", pluginName, "h");
        // Modes are removed from the register before the plugin is released. A
        // NoClassDefFoundError during release is only logged, and the adapters map is not touched.
        pluginRegister.removeMode(pluginName);
        try {
            PluginLoader.releasePlugin(pluginName);
        } catch (NoClassDefFoundError e) {
            Log.warn("h", "unloadPlugin failed, NoClassDefFoundError");
        }
    }
}
