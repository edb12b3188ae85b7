/*
 * Stand-in for com.huawei.hiai.vision.common.IHiAIVisionCallback of the maker's HiAI vision SDK: the binder callback
 * through which the vision service returns a detection.
 */
package com.huawei.hiai.vision.common;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback told the result, information or failure of a detection. The app extends the local side by its
 * short name {@code a}.
 */
public interface IHiAIVisionCallback extends IInterface {
    /**
     * Called with the result.
     *
     * @param bundle the result
     * @throws RemoteException when the call fails
     */
    void onResult(Bundle bundle) throws RemoteException;

    /**
     * Called with information on the detection.
     *
     * @param bundle the information
     * @throws RemoteException when the call fails
     */
    void onInfo(Bundle bundle) throws RemoteException;

    /**
     * Called when the detection failed.
     *
     * @param errorCode the error code
     * @throws RemoteException when the call fails
     */
    void onError(int errorCode) throws RemoteException;

    /**
     * The local side of the callback.
     */
    abstract class Stub extends Binder implements IHiAIVisionCallback {
        /**
         * Creates the stub.
         */
        public Stub() {
            attachInterface(this, "com.huawei.hiai.vision.common.IHiAIVisionCallback");
        }

        /**
         * Unlike an AIDL stub, this has no onTransact, so calls through the binder never reach
         * onResult, onInfo or onError.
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
