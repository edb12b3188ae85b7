/*
 * Stand-in for com.huawei.hiai.awareness.service.AwarenessServiceConnection of the maker's awareness SDK: told when
 * the awareness service connects or disconnects.
 */
package com.huawei.hiai.awareness.service;

/**
 * Told about the connection to the awareness service.
 */
public abstract class AwarenessServiceConnection {
    /**
     * Called when the service is connected.
     */
    public abstract void onServiceConnected();

    /**
     * Called when the service is disconnected.
     */
    public abstract void onServiceDisconnected();
}
