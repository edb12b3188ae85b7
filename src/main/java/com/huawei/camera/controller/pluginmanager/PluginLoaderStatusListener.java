/*
 * Callbacks for two plugin-loading stages: built-in plugins loaded, and all plugins loaded.
 */
package com.huawei.camera.controller.pluginmanager;

public abstract interface PluginLoaderStatusListener {
    public  abstract void onBuiltinPluginsLoaded();

    public abstract void onAllPluginsLoaded();
}
