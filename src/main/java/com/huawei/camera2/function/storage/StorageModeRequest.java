package com.huawei.camera2.function.storage;

import app.camera.plugins.ModePluginManager;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.plugin.core.Mode;

/**
 * Mode request and mode refresh listener; the target is a ReviewStorageFunction when used as a
 * request and a ModePluginManager when used as a listener.
 */
public final class StorageModeRequest
        implements Mode.Request, PluginManagerInterface.CurrentModeRefreshListener {
    public final Object target;

    public StorageModeRequest(Object obj) {
        target = obj;
    }

    @Override
    public void apply(Mode mode) {
        // Only valid when this object was built around a ReviewStorageFunction; any other target
        // throws ClassCastException here.
        ReviewStorageFunction f = (ReviewStorageFunction) target;
        mode.getCaptureFlow().addPostCaptureHandler(new ReviewPostCaptureHandler(f));
    }

    @Override
    public void onCurrentModeRefreshCompleted() {
        // Only valid when the target is a ModePluginManager; one instance must not serve as both
        // request and listener.
        ModePluginManager.notifyModeChangedAndAdd((ModePluginManager)target);
    }
}
