package com.huawei.camera2.impl.cameraservice.session;

/**
 * Listener that the session tasks take at construction; the task keeps it as its
 * {@link SessionTaskStateCallBack} and reports through it how the task ended.
 */
public interface SessionTaskStateListener extends SessionTaskStateCallBack {
}
