/*
 * Starts each builtin plugin activator in a given list, in list order, handing every one the same
 * register passed at construction, and wraps the whole batch in a begin/end log pair.
 */
package com.huawei.camera2.plugin;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.utils.Log;

import java.util.List;

/**
 * plugin loader.
 */

public class BuiltinPluginLoader {
    private static final String TAG = "BuiltinPluginLoader";
    private static final boolean IS_DEBUG = false;

    private final BuiltinPluginRegister register; // plugin activator register

    /**
     * @param register builtin plugin register
     */
    public BuiltinPluginLoader(BuiltinPluginRegister register) {
        this.register = register;
    }

    /**
     * loadBuiltinPlugins.
     * @param activators plugin activators
     */
    public void loadBuiltinPlugins(List<BuiltinPluginActivator> activators) {
        // A null list is logged and ignored; an empty list still opens and closes the begin/end
        // log.
        if (activators == null) {
            Log.debug(TAG, "loadBuiltinPlugins activators = null");
            return;
        }
        Log log = Log.begin(TAG, "loadBuiltinPlugins = " + activators.size());
        // An exception from one activator's start leaves the loop, so later activators are not
        // started and log.end is not reached.
        for (BuiltinPluginActivator activator : activators) {
            activator.start(register);
        }
        log.end();
    }
}
