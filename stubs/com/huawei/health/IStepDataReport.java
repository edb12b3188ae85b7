/*
 * Stand-in for com.huawei.health.IStepDataReport of the maker's health SDK: a binder callback told step data reports of the health service.
 */
package com.huawei.health;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback told step data reports of the health service. The app extends the local side by its short name {@code a}.
 */
public interface IStepDataReport extends IInterface {
    /**
     * Called with a step data report.
     *
     * @param data the report
     * @throws RemoteException when the call fails
     */
    void report(Bundle data) throws RemoteException;

    /**
     * The local side of the callback.
     */
    abstract class Stub extends Binder implements IStepDataReport {
        /**
         * Creates the stub.
         */
        public Stub() {
            attachInterface(this, "com.huawei.health.IStepDataReport");
        }

        /**
         * No onTransact here, so calls from another process never reach report; an AIDL-generated
         * Stub dispatches them.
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
