/*
 * Defines a Binder callback with one no-argument onResult, plus the code that carries it across
 * processes. The abstract Stub is the receiving side: a subclass supplies onResult, and onTransact
 * routes incoming transaction code 1 to it after checking the interface token. Proxy2 is the
 * sending side: it wraps a remote IBinder and turns each onResult call into a code-1 transaction.
 * Both sides must agree on the descriptor string and the code for a call to reach the
 * implementation.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDataServiceMemoryFileCallback extends IInterface {
    /**
     * Result callback.
     *
     * @throws RemoteException exception during IPC procedure
     */
    void onResult() throws RemoteException;

    abstract class Stub extends Binder implements IDataServiceMemoryFileCallback {

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface in the same
            // process can return it directly.
            this.attachInterface(this, "com.huawei.hiai.pdk.dataservice.IDataServiceMemoryFileCallback");
        }

        public final IBinder asBinder() {
            return this;
        }

        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.huawei.hiai.pdk.dataservice.IDataServiceMemoryFileCallback");
                    return true;
                // Code 1 is the only method code handled here and must match the code Proxy2
                // sends.
                case 1:
                    data.enforceInterface("com.huawei.hiai.pdk.dataservice.IDataServiceMemoryFileCallback");
                    this.onResult();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy2 implements IDataServiceMemoryFileCallback {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            public final void onResult() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.huawei.hiai.pdk.dataservice.IDataServiceMemoryFileCallback");
                    // Flags 0 makes the call synchronous, so it blocks until the remote onResult
                    // returns; readException then rethrows any exception the remote side reported.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }
}
