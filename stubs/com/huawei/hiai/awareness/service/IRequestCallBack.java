/*
 * Stand-in for com.huawei.hiai.awareness.service.IRequestCallBack of the maker's awareness SDK: a binder callback
 * told the result of a request.
 */
package com.huawei.hiai.awareness.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback told the result of a request. The app extends the local side also by its short name {@code a}.
 */
public interface IRequestCallBack extends IInterface {
    /**
     * Called with the result of a request.
     *
     * @param requestResult the result
     * @throws RemoteException when the call fails
     */
    void onRequestResult(RequestResult requestResult) throws RemoteException;

    /**
     * The local side of the callback.
     */
    abstract class Stub extends Binder implements IRequestCallBack {
        /**
         * Creates the stub.
         */
        public Stub() {
            attachInterface(this, "com.huawei.hiai.awareness.service.IRequestCallBack");
        }

        /**
         * No onTransact here, so onRequestResult is never called across processes, unlike an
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
