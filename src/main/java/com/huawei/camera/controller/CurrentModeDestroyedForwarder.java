/*
 * Adapts the plugin manager's mode-destroyed callback by calling
 * CameraApi2Module.removeDelayedCallbacks with the module held since construction; the
 * ModePluginWrap argument is ignored.
 */
package com.huawei.camera.controller;

import app.mode3.ModePluginWrap;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;

public final class CurrentModeDestroyedForwarder implements PluginManagerInterface.CurrentModeDestroyedListener {
    public final CameraApi2Module cameraModule;

    public CurrentModeDestroyedForwarder(CameraApi2Module cameraApi2Module) {
        this.cameraModule = cameraApi2Module;
    }

    @Override // com.huawei.camera.controller.pluginmanager.PluginManagerInterface.CurrentModeDestroyedListener
    public final void onCurrentModeDestroyed(ModePluginWrap modePluginWrap) {
        CameraApi2Module.removeDelayedCallbacks(this.cameraModule);
    }
}
