package com.huawei.camera.controller;

import com.huawei.camera.controller.pluginmanager.PluginLoaderStatusListener;

/**
 * Plugin loader status listener of CameraApi2Module; StartupTask finishes the module startup
 * through the module it keeps.
 */
abstract class CameraApi2Module$PluginStatusListener implements PluginLoaderStatusListener {
    /**
     * The module this listener belongs to.
     */
    final CameraApi2Module module;

    /**
     * The module is kept so the startup task can finish the module startup through it.
     */
    CameraApi2Module$PluginStatusListener(CameraApi2Module module) {
        this.module = module;
    }
}
