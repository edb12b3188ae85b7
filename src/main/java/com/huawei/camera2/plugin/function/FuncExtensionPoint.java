/*
 * Links an OSGi service tracker for function plugins to the mode plugin manager. As the tracker
 * reports a service added, modified or removed, each callback wraps the service with its bundle's
 * symbolic name and version. It then passes the wrapper to the matching manager call.
 */
package com.huawei.camera2.plugin.function;

import com.huawei.camera2.api.plugin.FunctionPlugin;
import app.camera.plugins.ModePluginManager;
import app.mode2.FunctionPluginWrapper;
import com.huawei.camera2.utils.Log;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

public class FuncExtensionPoint implements ServiceTrackerCustomizer<FunctionPlugin, FunctionPlugin> {
    private final ModePluginManager pluginManager;

    public FuncExtensionPoint(ModePluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    @Override
    public FunctionPlugin addingService(ServiceReference<FunctionPlugin> reference) {
        Log.d("FuncExtensionPoint", "addingService " + reference);
        Bundle bundle = reference.getBundle();
        BundleContext context = bundle.getBundleContext();
        Log.d("FuncExtensionPoint", "extension from " + context.getBundle().getSymbolicName());
        // The service object is fetched through the registering bundle's own context, not a
        // tracker-owned one.
        FunctionPlugin service = context.getService(reference);
        Log.d("FuncExtensionPoint", "extension id " + reference.hashCode());
        pluginManager.addFunction(new FunctionPluginWrapper(service, bundle.getSymbolicName(), bundle.getVersion().toString()));
        // Returning the service makes the tracker keep it and hand it back on modify and remove. A
        // null return would leave the service untracked.
        return service;
    }

    @Override
    public void modifiedService(ServiceReference<FunctionPlugin> reference, FunctionPlugin service) {
        pluginManager.updateFunction(new FunctionPluginWrapper(service, reference.getBundle().getSymbolicName(),
                reference.getBundle().getVersion().toString()));
    }

    @Override
    public void removedService(ServiceReference<FunctionPlugin> reference, FunctionPlugin service) {
        Log.d("FuncExtensionPoint", "removedService " + reference);
        // A new wrapper is built here from the same service, name and version that were used when
        // it was added.
        pluginManager.removeFunction(new FunctionPluginWrapper(service, reference.getBundle().getSymbolicName(),
                reference.getBundle().getVersion().toString()));
    }
}
