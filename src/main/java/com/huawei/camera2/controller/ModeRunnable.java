package com.huawei.camera2.controller;

import app.mode3.ModePluginWrap;

/**
 * Makes the given mode current through the tab bar controller's start preview manager.
 */
public final class ModeRunnable implements Runnable {
    public final ModeTabBarController controller;
    public final ModePluginWrap mode;

    public ModeRunnable(ModeTabBarController controller, ModePluginWrap modePluginWrap) {
        this.controller = controller;
        this.mode = modePluginWrap;
    }

    @Override
    public final void run() {
        // The first argument is passed as null, and the last flag is false.
        this.controller.startPreview.setCurrentMode(null, this.mode, false);
    }
}
