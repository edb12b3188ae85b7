package com.huawei.camera2.controller;

import app.mode3.ModePluginWrap;

/**
 * Makes the given mode current through the tab listener's outer mode manager.
 */
public final class ModeRunnable implements Runnable {
    public final ModeTabBarController$TabListener listener;
    public final ModePluginWrap mode;

    public ModeRunnable(ModeTabBarController$TabListener listener, ModePluginWrap modePluginWrap) {
        this.listener = listener;
        this.mode = modePluginWrap;
    }

    @Override
    public final void run() {
        // The first argument is passed as null, and the last flag is false.
        this.listener.this$0.modeManager.setCurrentMode(null, this.mode, false);
    }
}
