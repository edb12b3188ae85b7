/*
 * Stand-in for com.huawei.recsys.aidl.HwRecSysAidlInterface of the maker's recommendation service SDK: the binder
 * interface of the recommendation service.
 */
package com.huawei.recsys.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The recommendation service: the app registers a callback and asks for recommendations of a job.
 */
public interface HwRecSysAidlInterface extends IInterface {
    /**
     * Registers a callback.
     *
     * @param callback the callback
     * @param packageName the app
     * @throws RemoteException when the call fails
     */
    void registerCallBack(IHwRecSysCallBack callback, String packageName) throws RemoteException;

    /**
     * Unregisters a callback.
     *
     * @param callback the callback
     * @param packageName the app
     * @throws RemoteException when the call fails
     */
    void unregisterCallBack(IHwRecSysCallBack callback, String packageName) throws RemoteException;

    /**
     * Asks for the recommendations of a job; they come to the callback.
     *
     * @param callback the callback
     * @param jobName the job
     * @throws RemoteException when the call fails
     */
    void requestRecRes(IHwRecSysCallBack callback, String jobName) throws RemoteException;

    /**
     * Adds, deletes, updates or queries the rules of a job.
     *
     * @param jobName the job
     * @param rule the rules (JSON), or null for a query
     * @param ruleOption what is done with the rules
     * @return the service's result code
     * @throws RemoteException when the call fails
     */
    int ruleManager(String jobName, String rule, int ruleOption) throws RemoteException;

    /**
     * The service side of the interface.
     */
    abstract class Stub extends Binder implements HwRecSysAidlInterface {
        private static final String DESCRIPTOR = "com.huawei.recsys.aidl.HwRecSysAidlInterface";

        /**
         * Creates the stub.
         */
        public Stub() {
            // With no onTransact override, remote calls are not dispatched here, unlike in a
            // generated Stub.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the interface of a service binder: the local service object when the binder is one. This
         * platform has no recommendation service, whose remote protocol is not known here, so a remote binder gives
         * null.
         *
         * @param binder the binder
         * @return the interface, or null
         */
        public static HwRecSysAidlInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A generated AIDL Stub would wrap a remote binder in a proxy instead.
            return local instanceof HwRecSysAidlInterface ? (HwRecSysAidlInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
