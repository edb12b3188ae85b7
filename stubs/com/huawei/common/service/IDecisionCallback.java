/*
 * Stand-in for com.huawei.common.service.IDecisionCallback of the phone platform's decision service (which suggests
 * actions for events): a binder callback told a decision.
 */
package com.huawei.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder callback told the decision on an event.
 */
public interface IDecisionCallback extends IInterface {
    /**
     * Called with the decision.
     *
     * @param result the decision's fields
     * @throws RemoteException when the call fails
     */
    void onResult(Map result) throws RemoteException;

    /**
     * The local side of the callback.
     */
    abstract class Stub extends Binder implements IDecisionCallback {
        /**
         * Creates the stub.
         */
        public Stub() {
            // Unlike AIDL-generated stubs, this has no onTransact, so remote onResult calls are
            // not dispatched.
            attachInterface(this, "com.huawei.common.service.IDecisionCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
