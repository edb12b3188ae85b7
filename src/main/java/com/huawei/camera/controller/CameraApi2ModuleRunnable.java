/*
 * Defers CameraApi2Module.initMenuPage for the module in the given holder, so the menu page is
 * built whenever this runnable is run.
 */
package com.huawei.camera.controller;

/**
 * CameraApi2Module runnable
 *
 */
public final class CameraApi2ModuleRunnable implements Runnable {
    public final CameraApi2Module.Holder holder;

    public CameraApi2ModuleRunnable(CameraApi2Module.Holder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        CameraApi2Module.initMenuPage(this.holder.module);
    }
}
