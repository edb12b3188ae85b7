/*
 * Stand-in for com.huawei.pluginmanager.PluginLoader of the maker's plugin manager SDK: loads installed plugins (the
 * app's split APKs).
 */
package com.huawei.pluginmanager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads plugins from the app's installed splits: a loaded plugin gets the context of its split. The entry object of
 * a plugin is declared in the plugin package's own manifest data, which this loader does not read, so it yields no
 * plugin object.
 */
public final class PluginLoader {
    private static final String TAG = "PluginLoader";

    private static final Map<String, PluginInfo> PLUGINS = new ConcurrentHashMap<>();

    private PluginLoader() {
    }

    /**
     * Loads an installed plugin.
     *
     * @param context the app's context
     * @param pluginName the plugin (split) name
     * @return null: the plugin's entry object is not known to this loader
     */
    public static IPlugin loadPlugin(Context context, String pluginName) {
        try {
            Context splitContext = context.createContextForSplit(pluginName);
            PLUGINS.put(pluginName, new PluginInfo(pluginName, splitContext));
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "plugin not installed: " + pluginName);
            PLUGINS.put(pluginName, new PluginInfo(pluginName, null));
        }
        return null;
    }

    /**
     * Returns the information of a plugin.
     *
     * @param pluginName the plugin name
     * @return the information (with a null context when the plugin was not loaded)
     */
    public static PluginInfo getPluginInfo(String pluginName) {
        PluginInfo info = PLUGINS.get(pluginName);
        return info == null ? new PluginInfo(pluginName, null) : info;
    }

    /**
     * Forgets a loaded plugin.
     *
     * @param pluginName the plugin name
     */
    public static void releasePlugin(String pluginName) {
        PLUGINS.remove(pluginName);
    }

    /**
     * A loaded plugin: its name and the context of its split.
     */
    public static final class PluginInfo {
        private final String pluginName;

        private final Context pluginContext;

        PluginInfo(String pluginName, Context pluginContext) {
            this.pluginName = pluginName;
            this.pluginContext = pluginContext;
        }

        /**
         * Returns the plugin name.
         *
         * @return the name
         */
        public String getPluginName() {
            return pluginName;
        }

        /**
         * Returns the context of the plugin's split.
         *
         * @return the context, or null when the plugin is not installed
         */
        public Context getPluginContext() {
            return pluginContext;
        }
    }
}
