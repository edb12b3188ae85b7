/*
 * Deferred connect step that GimbalConnectionHandler.onConnected posts on the main-looper handler;
 * when run, it passes its handler and gimbal command to GimbalConnectionHandler.finishConnect.
 */
package com.huawei.camera2.function.aitrackingservice;

import com.huawei.camera2.api.platform.gimbal.GimbalCommandInterface;

public final class GimbalConnectRunnable implements Runnable {
    public final GimbalConnectionHandler listener;
    public final GimbalCommandInterface gimbalCommand;

    public GimbalConnectRunnable(GimbalConnectionHandler listener, GimbalCommandInterface command) {
        this.listener = listener;
        this.gimbalCommand = command;
    }

    @Override
    public void run() {
        GimbalConnectionHandler.finishConnect(listener, gimbalCommand);
    }
}
