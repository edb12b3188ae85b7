/*
 * Adapts the plugin manager's mode-changed callback by calling
 * CameraApi2Module.notifyCurrentModeChanged with the module held since construction; the
 * ModePluginWrap argument is not passed on.
 */
package com.huawei.camera.controller;

import app.mode3.ModePluginWrap;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;

public final class CurrentModeChangedForwarder implements PluginManagerInterface.CurrentModeChangedListener {
    public final CameraApi2Module cameraModule;

    public CurrentModeChangedForwarder(CameraApi2Module cameraApi2Module) {
        this.cameraModule = cameraApi2Module;
    }

    @Override // com.huawei.camera.controller.pluginmanager.PluginManagerInterface.CurrentModeChangedListener
    public final void onCurrentModeChanged(ModePluginWrap modePluginWrap) {
        CameraApi2Module.notifyCurrentModeChanged(this.cameraModule);
    }
}
