/*
 * Runs one of two deferred actions. Opcode 0 hides a view by setting it to GONE, and any other
 * opcode initialises the sensor controllers of a module.
 */
package com.huawei.camera.controller;

import android.view.View;

public final class VisibilityTask implements Runnable {
    public final Object sender;
    public final int type;

    public VisibilityTask(Object obj, int i) {
        this.type = i;
        this.sender = obj;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                ((View) this.sender).setVisibility(View.GONE);
                return;
            // Every non-zero type lands here, so the sender must then be a CameraApi2Module.
            default:
                CameraApi2Module.initSensorControllers((CameraApi2Module) this.sender);
                return;
        }
    }
}
