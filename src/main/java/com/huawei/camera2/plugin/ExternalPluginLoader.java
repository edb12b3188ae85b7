/*
 * Loads external mode plugins through the plugin manager library, wraps each one that implements
 * EpMode in an EpModeAdapter, and registers the adapter's modes with BuiltinPluginRegister under
 * the plugin name. Adapters are kept in a lock-guarded map so release() can release all of them
 * and empty it. unload() removes a plugin's modes from the register and asks the library to
 * release the plugin. Each library call catches NoClassDefFoundError, so a runtime without the
 * library gives a failed load or a false result rather than a crash.
 */
package com.huawei.camera2.plugin;

import android.content.Context;

import com.huawei.camera.pluginsdk.EpMode;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.ModePlugin;
import com.huawei.camera2.plugin.external.adapter.EpModeAdapter;
import com.huawei.camera2.plugin.function.FunctionEnvironment;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.pluginmanager.IPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to load an external plugin into camera Context
 */

public class ExternalPluginLoader {

    public static final String EXTERNAL_PLUGIN_NAME_COSPLAY_MODE = "cosplaymode";

    private static final String TAG = ExternalPluginLoader.class.getSimpleName();

    /**
     * Keyed by plugin name; loading the same name again overwrites the earlier adapter, so
     * release() only reaches the latest one.
     */
    private final Map<String, EpModeAdapter> loadedEpAdapters = new HashMap<>();

    /**
     * Guards every read and write of loadedEpAdapters in load() and release().
     */
    private final Object loadedEpAdaptersLock = new Object();

    private final BuiltinPluginRegister register;
    private final FunctionEnvironment functionEnv;

    public ExternalPluginLoader(BuiltinPluginRegister register, FunctionEnvironment functionEnv) {
        this.register = register;
        this.functionEnv = functionEnv;
    }

    /**
     * Returns null when the plugin manager classes are absent at runtime; load() treats a null
     * context as failure.
     */
    private Context getPluginContext(String pluginName) {
        Context pluginContext = null;
        try {
            pluginContext = com.huawei.pluginmanager.PluginLoader.getPluginInfo(pluginName).getPluginContext();
        } catch (NoClassDefFoundError e) {
            Log.warn(TAG, "getPluginInfo failed, NoClassDefFoundError");
        }
        return pluginContext;
    }

    /**
     * Judge whether the plugin exists
     *
     * @param context     the context of HwCamera
     * @param pluginName  plugin name
     *
     * @return whether the plugin exists
     */
    public static boolean hasExternalPlugin(Context context, String pluginName) {
        if (context == null) {
            return false;
        }

        if (StringUtil.isEmptyString(pluginName)) {
            return false;
        }

        boolean isSupport = false;
        String[] availablePluginNames = new String[0];
        try {
            //obtain available plugin name collection
            availablePluginNames = com.huawei.pluginmanager.PluginManager.getPluginNames(context);
        } catch (NoClassDefFoundError e) {
            Log.warn(TAG, "getPluginNames failed, NoClassDefFoundError");
            return false;
        }

        // Exact, case-sensitive match against each name; a null or empty list leaves isSupport
        // false, e.g. names {"a","b"} with pluginName "b" returns true.
        if (availablePluginNames != null && availablePluginNames.length >= 1) {
            for (String avail : availablePluginNames) {
                if (avail.equals(pluginName)) {
                    isSupport = true;
                    break;
                }
            }
        }

        return isSupport;
    }

    /**
     * Loads with the application context of the function environment; returns null if the library
     * classes are missing.
     */
    private IPlugin loadPlugin(String pluginName) {
        IPlugin plugin = null;
        try {
            plugin = com.huawei.pluginmanager.PluginLoader.loadPlugin(functionEnv.getContext().getApplicationContext(), pluginName);
        } catch (NoClassDefFoundError e) {
            Log.warn(TAG, "loadPlugin failed, NoClassDefFoundError");
        }
        return plugin;
    }

    private void unloadPlugin(String pluginName) {
        try {
            com.huawei.pluginmanager.PluginLoader.releasePlugin(pluginName);
        } catch (NoClassDefFoundError e) {
            Log.warn(TAG, "unloadPlugin failed, NoClassDefFoundError");
        }
    }

    /**
     * The process of loading an external plugin as follows:
     *      1. Load plugin by invoking PluginLoader.loadPlugin() and get the plugin context
     *      2. Wrap the EpMode plugin into an EpModeAdapter
     *      3. Register the modes created by the adapter to BuiltinPluginRegister
     *
     * @param pluginName the plugin is loaded
     *
     * @return Whether the load succeed
     */
    public boolean load(String pluginName) {
        boolean isSuccess = false;
        // Empty names are rejected before any library call or trace is started.
        if (StringUtil.isEmptyString(pluginName)) {
            return false;
        }

        Log trace = Log.begin(TAG, "loadPlugin " + pluginName);

        // Load plugin
        IPlugin plugin = loadPlugin(pluginName);
        Context pluginContext = getPluginContext(pluginName);

        // instanceof is false for a null plugin, so a missing plugin, one that does not implement
        // EpMode, or a missing context all fall to the failure branch and register nothing.
        if (plugin instanceof EpMode && pluginContext != null) {
            Log.info(TAG, "plugin load pluginContext = " + pluginContext);
            Log.info(TAG, "plugin load pluginContext ClassLoader = " + pluginContext.getClassLoader());
            Log.info(TAG, "plugin load pluginContext getAssets =" + pluginContext.getAssets());
            EpModeAdapter epModeAdapter = new EpModeAdapter((EpMode) plugin, functionEnv, pluginContext);
            // The adapter is recorded before its modes are registered, so release() can reach it
            // afterwards.
            synchronized (loadedEpAdaptersLock) {
                loadedEpAdapters.put(pluginName, epModeAdapter);
            }
            Log.info(TAG, "Base class new EpModeAdapter ClassLoader = " + EpModeAdapter.class.getClassLoader());

            for (ModePlugin mode : epModeAdapter.createModes()) {
                Log.info(TAG, "plugin load " + pluginName + ", registerMode mode = " + mode);
                // Each mode is registered with the plugin name and a fixed version "1.0"; unload()
                // later removes modes by that same name.
                register.registerMode(mode, new PluginConfig(pluginName, "1.0"));
            }
            isSuccess = true;
        } else {
            Log.info(TAG, "load " + pluginName + " failed, plugin=" + plugin + ", pluginContext=" + pluginContext);
        }

        // Reached on both branches, so the trace started above is closed whether or not the load
        // succeeded.
        trace.end();

        return isSuccess;
    }

    /**
     * Invoke plugin's release function and release all the resources
     */
    public void release() {
        Log.debug(TAG, "release");
        // Releases each adapter while holding the lock, then empties the map; registered modes and
        // library-loaded plugins are left as they are.
        synchronized (loadedEpAdaptersLock) {
            for (Map.Entry<String, EpModeAdapter> entry : loadedEpAdapters.entrySet()) {
                entry.getValue().release();
            }
            loadedEpAdapters.clear();
        }
    }

    /**
     * unload plugin by invoking {@link com.huawei.pluginmanager.PluginLoader#releasePlugin(String)}
     *
     * @param pluginName the plugin is be removed
     */
    public void unload(String pluginName) {
        Log.debug(TAG, "unload " + pluginName);
        // Modes are removed from the register by plugin name before the library releases the
        // plugin; the adapter stays in the map until release().
        register.removeMode(pluginName);
        unloadPlugin(pluginName);
    }

}
