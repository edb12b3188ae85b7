/*
 * Stand-in for android.emcom.IConnectCallback, a hidden binder interface of the phone platform's connection manager
 * (emcom): told by the connection manager to disconnect a device from a service.
 */
package android.emcom;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback told by the connection manager to disconnect a device from a service.
 */
public interface IConnectCallback extends IInterface {
    /**
     * Asks the app to disconnect a device from a service.
     *
     * @param deviceId the device
     * @param serviceType the service
     */
    void disconnectDevice(String deviceId, String serviceType);

    /**
     * The local side of the callback: a Binder that unpacks the calls it receives.
     */
    abstract class Stub extends Binder implements IConnectCallback {
        private static final String DESCRIPTOR = "android.emcom.IConnectCallback";

        private static final int TRANSACTION_CALL = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Creates the stub.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_CALL) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            disconnectDevice(data.readString(), data.readString());
            if (reply != null) {
                reply.writeNoException();
            }
            return true;
        }
    }
}
