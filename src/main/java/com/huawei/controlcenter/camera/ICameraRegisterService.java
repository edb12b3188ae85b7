/*
 * Declares the camera register service contract for showing or dismissing the device list and
 * adding or removing a dialog status callback, along with the client side that reaches it over
 * binder. asInterface picks a direct object or a proxy. The proxy writes the interface token and
 * arguments into one parcel and sends a blocking transaction: code 1 for show, 2 for dismiss, 3
 * for register and 4 for unregister. It then rethrows any exception the service put in the reply.
 */
package com.huawei.controlcenter.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICameraRegisterService extends IInterface {
    void dismissDeviceList() throws RemoteException;

    void registerDialogStatusCallback(ICameraDialogCallback iCameraDialogCallback) throws RemoteException;

    boolean showDeviceList(boolean z, String str) throws RemoteException;

    void unregisterDialogStatusCallback(ICameraDialogCallback iCameraDialogCallback) throws RemoteException;

    public static abstract class CameraRegisterServiceStub extends Binder implements ICameraRegisterService {
        /**
         * Flag value 0 requests a two-way call that waits for the reply.
         */
        public static final int DEFAULT_FLAGS = 0;

        /**
         * Returns the service behind a binder: the binder's own interface when it lives in this
         * process, else a proxy that sends each call to the remote binder.
         *
         * @param binder the service's binder, may be null
         * @return the service, or null for a null binder
         */
        public static ICameraRegisterService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.huawei.controlcenter.camera.ICameraRegisterService");
            // A null local interface fails instanceof, so a remote binder falls through to the
            // proxy.
            if (localInterface instanceof ICameraRegisterService) {
                return (ICameraRegisterService) localInterface;
            }
            return new CameraRegisterServiceProxy(binder);
        }

        static final class CameraRegisterServiceProxy implements ICameraRegisterService {
            /**
             * Binder of the service; every proxy method sends its transaction here.
             */
            private IBinder remote;

            CameraRegisterServiceProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override // android.os.IInterface
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override // com.huawei.controlcenter.camera.ICameraRegisterService
            public final boolean showDeviceList(boolean isExternalCall, String status) throws RemoteException {
                // Request and reply parcels come from Parcel's pool and go back in finally, even
                // when the call throws.
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    // The token must match the descriptor the receiving side enforces, or the call
                    // fails there.
                    parcel.writeInterfaceToken("com.huawei.controlcenter.camera.ICameraRegisterService");
                    // The boolean travels as an int: 1 for true, 0 for false.
                    parcel.writeInt(isExternalCall ? 1 : 0);
                    parcel.writeString(status);
                    if (!this.remote.transact(1, parcel, parcel2, 0)) {
                        // no default implementation; the reply is read anyway
                    }
                    // Rethrows an exception the service wrote into the reply; only after that is
                    // the result read.
                    parcel2.readException();
                    // Any nonzero int decodes as true.
                    return parcel2.readInt() != 0;
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override // com.huawei.controlcenter.camera.ICameraRegisterService
            public final void dismissDeviceList() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.huawei.controlcenter.camera.ICameraRegisterService");
                    if (!this.remote.transact(2, parcel, parcel2, 0)) {
                    }
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override // com.huawei.controlcenter.camera.ICameraRegisterService
            public final void registerDialogStatusCallback(ICameraDialogCallback iCameraDialogCallback) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.huawei.controlcenter.camera.ICameraRegisterService");
                    // A null callback is sent as a null binder rather than being rejected here.
                    IBinder iBinder = null;
                    if (iCameraDialogCallback != null) {
                        iBinder = iCameraDialogCallback.asBinder();
                    }
                    parcel.writeStrongBinder(iBinder);
                    if (!this.remote.transact(3, parcel, parcel2, 0)) {
                    }
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override // com.huawei.controlcenter.camera.ICameraRegisterService
            public final void unregisterDialogStatusCallback(ICameraDialogCallback iCameraDialogCallback) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.huawei.controlcenter.camera.ICameraRegisterService");
                    IBinder iBinder = null;
                    if (iCameraDialogCallback != null) {
                        iBinder = iCameraDialogCallback.asBinder();
                    }
                    parcel.writeStrongBinder(iBinder);
                    // Code 4 is the unregister counterpart of code 3; both send the callback's
                    // binder.
                    if (!this.remote.transact(4, parcel, parcel2, 0)) {
                    }
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }
        }
    }
}
