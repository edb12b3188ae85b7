/*
 * Deferred step that StoryGimbalListener.onConnected posts on the main handler. When it runs, it
 * passes the stored gimbal interface to applyConnected, which applies the connection to the
 * controller.
 */
package com.huawei.camera2.shared.story;

import com.huawei.camera2.api.platform.gimbal.GimbalCommandInterface;

public final class GimbalConnectedRunnable
        implements Runnable {
    public final StoryGimbalListener listener;
    public final GimbalCommandInterface gimbal;

    public GimbalConnectedRunnable(StoryGimbalListener listener, GimbalCommandInterface gimbal) {
        this.listener = listener;
        this.gimbal = gimbal;
    }

    @Override
    public final void run() {
        StoryGimbalListener.applyConnected(listener, gimbal);
    }
}
