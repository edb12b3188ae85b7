/*
 * Stand-in for com.huawei.hiai.awareness.service.IAwarenessListener of the maker's awareness SDK: a binder callback
 * told the events of a fence.
 */
package com.huawei.hiai.awareness.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback told the events of a fence. The app extends the local side also by its short name {@code a}.
 */
public interface IAwarenessListener extends IInterface {
    /**
     * Called with an event of a fence.
     *
     * @param fence the fence
     * @param data the event's data
     * @throws RemoteException when the call fails
     */
    void handleEvent(ExtendAwarenessFence fence, Bundle data) throws RemoteException;

    /**
     * The local side of the callback.
     */
    abstract class Stub extends Binder implements IAwarenessListener {
        /**
         * Creates the stub.
         */
        public Stub() {
            attachInterface(this, "com.huawei.hiai.awareness.service.IAwarenessListener");
        }

        /**
         * No onTransact here, so handleEvent is never called across processes, unlike an
         * AIDL-generated Stub.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * The local side of the callback, by its short name.
     */
    abstract class a extends Stub {
    }
}
