package com.huawei.camera2.api.platform.service;

/**
 * Execution interface for black screen.
 */
public interface BlackScreenExecutor {

    /**
     * enable black screen module.
     */
    void enableBlackScreen();

    /**
     * disable black screen module.
     */
    void disableBlackScreen();

    /**
     * exit black screen.
     */
    void exitBlackScreen();

}
