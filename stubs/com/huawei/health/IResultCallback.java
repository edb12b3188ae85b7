/*
 * Stand-in for com.huawei.health.IResultCallback of the maker's health SDK: a binder callback told the result of a request to the health service.
 */
package com.huawei.health;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback told the result of a request to the health service. The app extends the local side by its short name {@code a}.
 */
public interface IResultCallback extends IInterface {
    /**
     * Called when the request succeeded.
     *
     * @param data the result
     * @throws RemoteException when the call fails
     */
    void onSuccess(Bundle data) throws RemoteException;

    /**
     * Called when the request failed.
     *
     * @param data the failure
     * @throws RemoteException when the call fails
     */
    void onFailed(Bundle data) throws RemoteException;

    /**
     * Called when the service failed.
     *
     * @param data the failure
     * @throws RemoteException when the call fails
     */
    void onServiceException(Bundle data) throws RemoteException;

    /**
     * The local side of the callback.
     */
    abstract class Stub extends Binder implements IResultCallback {
        /**
         * Creates the stub.
         */
        public Stub() {
            attachInterface(this, "com.huawei.health.IResultCallback");
        }

        /**
         * No onTransact here, so calls from another process reach none of the three callbacks,
         * unlike an AIDL-generated Stub.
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
