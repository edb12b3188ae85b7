/*
 * Starts each built-in plugin activator against one shared register, in list order, wrapped in a
 * timed log span.
 */
package app.camera.plugins;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.utils.Log;

import java.util.List;

public final class PluginLoader
{
    private final BuiltinPluginRegister register;

    public PluginLoader(BuiltinPluginRegister register)
    {
        this.register = register;
    }

    public final void loadBuiltinPlugins(List<BuiltinPluginActivator> activators)
    {
        // A null list only logs and returns; an empty list still opens and closes the log span,
        // with a count of 0.
        if (activators == null)
        {
            Log.debug("a", "loadBuiltinPlugins activators = null");
            return;
        }

        Log begin = Log.begin("a", "loadBuiltinPlugins = " + activators.size());

        for (BuiltinPluginActivator activator : activators)
        {
            activator.start(register);
        }

        begin.end();
    }
}
