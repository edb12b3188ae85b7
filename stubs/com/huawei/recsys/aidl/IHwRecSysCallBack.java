/*
 * Stand-in for com.huawei.recsys.aidl.IHwRecSysCallBack of the maker's recommendation service SDK: a binder callback
 * told the recommendations.
 */
package com.huawei.recsys.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback told the recommendations.
 */
public interface IHwRecSysCallBack extends IInterface {
    /**
     * Called with recommendations.
     *
     * @param objectContainer the recommendations
     * @throws RemoteException when the call fails
     */
    void onRecResult(HwObjectContainer objectContainer) throws RemoteException;

    /**
     * Called with the result of a configuration request; the stand-in service sends none.
     *
     * @param resCode the result code
     * @param description the result's description
     * @throws RemoteException when the call fails
     */
    default void onConfigResult(int resCode, String description) throws RemoteException {
    }

    /**
     * The local side of the callback.
     */
    abstract class Stub extends Binder implements IHwRecSysCallBack {
        /**
         * Creates the stub.
         */
        public Stub() {
            // With no onTransact here, remote onRecResult calls go undispatched, unlike in a
            // generated Stub.
            attachInterface(this, "com.huawei.recsys.aidl.IHwRecSysCallBack");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
