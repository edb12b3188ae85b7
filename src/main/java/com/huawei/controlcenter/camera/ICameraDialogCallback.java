/*
 * Declares a binder callback that reports dialog state changes as an int, and a stub that receives
 * them. Transaction code 1 checks the interface token and calls onDialogStateChange with one int.
 * The interface query replies with the descriptor, and any other code goes to Binder's default
 * handling.
 */
package com.huawei.controlcenter.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICameraDialogCallback extends IInterface {
    void onDialogStateChange(int i);

    public static abstract class CameraDialogCallbackStub extends Binder implements ICameraDialogCallback {
        public CameraDialogCallbackStub() {
            attachInterface(this, "com.huawei.controlcenter.camera.ICameraDialogCallback");
        }

        @Override // android.os.IInterface
        public final IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token check throws when the caller wrote a different descriptor, before any
            // argument is read.
            if (code == 1) {
                data.enforceInterface("com.huawei.controlcenter.camera.ICameraDialogCallback");
                onDialogStateChange(data.readInt());
                reply.writeNoException();
                return true;
            } else if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("com.huawei.controlcenter.camera.ICameraDialogCallback");
                return true;
            }
        }
    }
}
