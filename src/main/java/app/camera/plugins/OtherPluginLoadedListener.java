/*
 * Listener that, when the plugin manager reports the remaining plugins loaded, logs the event and
 * tells its StagedPluginLoader that all plugins are loaded.
 */
package app.camera.plugins;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.utils.Log;

final class OtherPluginLoadedListener implements PluginManagerInterface.OnPluginsLoadedListener {
    final StagedPluginLoader owner;
    OtherPluginLoadedListener(StagedPluginLoader loader) {
        owner = loader;
    }

    @Override
    public void onPluginsLoaded() {
        Log.info("PluginLoader", "onOtherPluginLoaded");
        owner.notifyAllPluginsLoaded();
    }
}
