/*
 * Stand-in for com.huawei.hiai.vision.common.ConnectionCallback of the maker's HiAI vision SDK: told when the vision
 * service connects or disconnects.
 */
package com.huawei.hiai.vision.common;

/**
 * Told about the connection to the vision service.
 */
public interface ConnectionCallback {
    /**
     * Called when the service is connected.
     */
    void onServiceConnect();

    /**
     * Called when the service is disconnected.
     */
    void onServiceDisconnect();
}
