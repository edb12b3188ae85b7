/*
 * When run, makes the mode group given at construction current on the tab bar controller's plugin
 * manager, passing false as the second argument.
 */
package com.huawei.camera2.controller;

import com.huawei.camera2.api.plugin.PluginManagerController;

public final class ModeGroupRunnable implements Runnable {
    public final ModeTabBarController listener;
    public final String modeGroup;

    public ModeGroupRunnable(ModeTabBarController listener, String modeGroup) {
        this.listener = listener;
        this.modeGroup = modeGroup;
    }

    @Override
    public final void run() {
        ((PluginManagerController) this.listener.pluginManager).setCurrentModeGroup(this.modeGroup, false);
    }
}
