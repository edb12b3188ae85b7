package com.huawei.camera2.impl.cameraservice.session;

/**
 * Tells the owner of a session task how the task ended.
 */
public interface SessionTaskStateCallBack {
    /**
     * Called when the session task has completed.
     */
    void onSessionTaskComplete();

    /**
     * Called when the session task was aborted.
     */
    void onSessionTaskAborted();
}
