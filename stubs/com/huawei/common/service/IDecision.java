/*
 * Stand-in for com.huawei.common.service.IDecision of the phone platform's decision service (which suggests actions
 * for events): its binder interface.
 */
package com.huawei.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * The decision service: the app reports an event and is told the decision.
 */
public interface IDecision extends IInterface {
    /**
     * Reports an event.
     *
     * @param fields the event's fields
     * @param callback told the decision
     * @throws RemoteException when the call fails
     */
    void executeEvent(Map fields, IDecisionCallback callback) throws RemoteException;

    /**
     * The service side of the interface.
     */
    abstract class Stub extends Binder implements IDecision {
        /**
         * Unlike an AIDL-generated Stub, this one has no onTransact, so a remote call never
         * reaches executeEvent.
         */
        private static final String DESCRIPTOR = "com.huawei.common.service.IDecision";

        /**
         * Creates the stub.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the interface of a service binder: the local service object when the binder is one. This
         * platform has no decision service, whose remote protocol is not known here, so a remote binder gives null.
         *
         * @param binder the binder
         * @return the interface, or null
         */
        public static IDecision asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDecision ? (IDecision) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
