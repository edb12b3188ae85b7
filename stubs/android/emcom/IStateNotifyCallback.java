/*
 * Stand-in for android.emcom.IStateNotifyCallback, a hidden binder interface of the phone platform's connection manager
 * (emcom): told by the connection manager about the states of connected devices.
 */
package android.emcom;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder callback told by the connection manager about the states of connected devices.
 */
public interface IStateNotifyCallback extends IInterface {
    /**
     * Reports the states of the connected devices.
     *
     * @param deviceList the device ids
     * @param stateList the states, as JSON texts, in the order of the ids
     * @param forceRefresh whether the receiver must refresh even if nothing changed
     */
    void notifyDeviceState(List<String> deviceList, List<String> stateList, boolean forceRefresh);

    /**
     * The local side of the callback: a Binder that unpacks the calls it receives.
     */
    abstract class Stub extends Binder implements IStateNotifyCallback {
        private static final String DESCRIPTOR = "android.emcom.IStateNotifyCallback";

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
            notifyDeviceState(data.createStringArrayList(), data.createStringArrayList(), data.readInt() != 0);
            if (reply != null) {
                reply.writeNoException();
            }
            return true;
        }
    }
}
