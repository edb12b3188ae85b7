/*
 * Links an OSGi service tracker for mode plugins to the plugin manager. Added and modified
 * services are wrapped with their bundle's symbolic name and version and then handed on. A removed
 * service is instead resolved through the manager's own lookup.
 */
package com.huawei.camera2.plugin.mode;

import com.huawei.camera2.api.plugin.ModePlugin;
import app.camera.plugins.ModePluginManager;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.utils.Log;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

public class ModeExtensionPoint implements ServiceTrackerCustomizer<ModePlugin, ModePlugin> {
    private ModePluginManager pluginManager;

    public ModeExtensionPoint(ModePluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    @Override
    public ModePlugin addingService(ServiceReference<ModePlugin> reference) {
        Bundle bundle = reference.getBundle();
        BundleContext context = bundle.getBundleContext();
        Log.d("ModeExtensionPoint", "extension from " + bundle.getSymbolicName());
        ModePlugin service = context.getService(reference);
        Log.d("ModeExtensionPoint", "extension id " + reference.hashCode());
        // Returning the service makes the tracker keep it and pass the same object to
        // modifiedService and removedService.
        pluginManager.addMode(new ModePluginWrap(service, bundle.getSymbolicName(), bundle.getVersion().toString()));
        return service;
    }

    @Override
    public void modifiedService(ServiceReference<ModePlugin> reference, ModePlugin service) {
        Log.d("ModeExtensionPoint", "modifiedService begin, pluginManager=" + pluginManager);
        pluginManager.updateMode(new ModePluginWrap(service, reference.getBundle().getSymbolicName(),
                reference.getBundle().getVersion().toString()));
        Log.d("ModeExtensionPoint", "modifiedService end");
    }

    @Override
    public void removedService(ServiceReference<ModePlugin> reference, ModePlugin service) {
        Log.d("ModeExtensionPoint", "removedService begin, pluginManager=" + pluginManager);
        // Removal does not build a new wrap. It removes whatever the manager's lookup returns for
        // this service object.
        pluginManager.removeMode(pluginManager.findModePluginWrapByModePlugin(service));
        Log.d("ModeExtensionPoint", "removedService end");
    }
}
