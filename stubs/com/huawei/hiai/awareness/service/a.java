/*
 * Stand-in for com.huawei.hiai.awareness.service.a of the maker's awareness SDK: the client of the awareness service
 * by its short name, with its methods under short names.
 */
package com.huawei.hiai.awareness.service;

import android.content.Context;

/**
 * The awareness client as the app names it: {@code e} connects, {@code f} disconnects, {@code h} registers and
 * {@code i} unregisters a fence's listener. It does what {@link AwarenessManager} does: there is no awareness service
 * on this platform.
 */
public class a extends AwarenessManager {
    /**
     * Creates the client.
     *
     * @param context the context
     */
    public a(Context context) {
        super(context);
    }

    /**
     * Connects to the service, as {@link #connectService}.
     *
     * @param connection told about the connection
     * @return whether the connection was started
     */
    public boolean e(AwarenessServiceConnection connection) {
        return connectService(connection);
    }

    /**
     * Disconnects from the service, as {@link #disconnectService}.
     *
     * @return whether the disconnection was started
     */
    public boolean f() {
        return disconnectService();
    }

    /**
     * Registers a listener for a fence, as {@link #registerAwarenessListener}.
     *
     * @param callback told the result of the request
     * @param fence the fence
     * @param listener told the fence's events
     * @return whether the request was sent
     */
    public boolean h(IRequestCallBack callback, ExtendAwarenessFence fence, IAwarenessListener listener) {
        return registerAwarenessListener(callback, fence, listener);
    }

    /**
     * Unregisters a listener for a fence, as {@link #unRegisterAwarenessListener}.
     *
     * @param callback told the result of the request
     * @param fence the fence
     * @param listener the listener
     * @return whether the request was sent
     */
    public boolean i(IRequestCallBack callback, ExtendAwarenessFence fence, IAwarenessListener listener) {
        return unRegisterAwarenessListener(callback, fence, listener);
    }
}
