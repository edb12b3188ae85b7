/*
 * Declares a Binder interface with one call that returns a Bundle. Its Stub answers call code 1 by
 * calling getHwCameraCharacteristics and writing the Bundle into the reply, answers
 * INTERFACE_TRANSACTION with the descriptor, and passes other codes to Binder.
 */
package com.huawei.camera;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IThemeInterface extends IInterface {
    String DESCRIPTOR = "com.huawei.camera.IThemeInterface";

    Bundle getHwCameraCharacteristics();

    public static abstract class Stub extends Binder implements IThemeInterface {

        /**
         * Registers this object under DESCRIPTOR, so a caller in the same process can get it back
         * through queryLocalInterface.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            final int TRANSAC_HIGH = 0x00ffffff;
            // Only user call codes must carry the interface token; system codes such as
            // INTERFACE_TRANSACTION lie outside this range.
            if (code >= FIRST_CALL_TRANSACTION && code <= TRANSAC_HIGH) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case 1: {
                    Bundle characteristics = this.getHwCameraCharacteristics();
                    reply.writeNoException();
                    // The 1 marks a non-null value ahead of the Bundle, and the flag passed to
                    // writeToParcel is PARCELABLE_WRITE_RETURN_VALUE.
                    reply.writeInt(1);
                    characteristics.writeToParcel(reply, 1);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }


    }
}
