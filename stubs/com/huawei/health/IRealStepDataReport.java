/*
 * Stand-in for com.huawei.health.IRealStepDataReport of the maker's health SDK: a binder callback told the real-time step count of the health service.
 */
package com.huawei.health;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback told the real-time step count of the health service. The app extends the local side by its short name {@code a}.
 */
public interface IRealStepDataReport extends IInterface {
    /**
     * Called with the step count.
     *
     * @param realStepCount the steps
     * @param stepMode the step mode (walking, running…)
     * @throws RemoteException when the call fails
     */
    void report(int realStepCount, int stepMode) throws RemoteException;

    /**
     * The local side of the callback.
     */
    abstract class Stub extends Binder implements IRealStepDataReport {
        /**
         * Creates the stub.
         */
        public Stub() {
            attachInterface(this, "com.huawei.health.IRealStepDataReport");
        }

        /**
         * No onTransact here, so calls from another process never reach report; an AIDL-generated
         * Stub unpacks and dispatches them.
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
