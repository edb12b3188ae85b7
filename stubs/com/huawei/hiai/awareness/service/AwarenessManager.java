/*
 * Stand-in for com.huawei.hiai.awareness.service.AwarenessManager of the maker's awareness SDK: the client of the
 * awareness service (eye gaze, face direction…).
 */
package com.huawei.hiai.awareness.service;

import android.content.Context;
import android.util.Log;

/**
 * Client of the awareness service. This platform has no awareness service: connecting fails, so no fence is ever
 * registered and no listener is told anything.
 */
public class AwarenessManager {
    private static final String TAG = "AwarenessManager";

    /**
     * Creates the client.
     *
     * @param context the context
     */
    public AwarenessManager(Context context) {
    }

    /**
     * Connects to the service.
     *
     * @param connection told about the connection
     * @return false: no awareness service on this platform
     */
    public boolean connectService(AwarenessServiceConnection connection) {
        Log.i(TAG, "no awareness service on this platform");
        return false;
    }

    /**
     * Disconnects from the service.
     *
     * @return false: never connected
     */
    public boolean disconnectService() {
        return false;
    }

    /**
     * Registers a listener for a fence.
     *
     * @param callback told the result of the request
     * @param fence the fence
     * @param listener told the fence's events
     * @return false: not connected
     */
    public boolean registerAwarenessListener(IRequestCallBack callback, ExtendAwarenessFence fence,
            IAwarenessListener listener) {
        return false;
    }

    /**
     * Unregisters a listener for a fence.
     *
     * @param callback told the result of the request
     * @param fence the fence
     * @param listener the listener
     * @return false: not connected
     */
    public boolean unRegisterAwarenessListener(IRequestCallBack callback, ExtendAwarenessFence fence,
            IAwarenessListener listener) {
        return false;
    }
}
