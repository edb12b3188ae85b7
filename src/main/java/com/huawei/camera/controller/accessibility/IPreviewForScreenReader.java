/*
 * Defines a Binder IPC contract for fetching a preview Bitmap for a given timestamp, with an
 * abstract stub for the serving side and a private proxy for the calling side. The proxy writes
 * the interface token and the long timestamp into a Parcel and sends transaction code 1. The
 * stub's onTransact checks the token, reads the long, calls the implementation's getPreview, and
 * writes a no-exception header, a presence flag and the bitmap. asInterface chooses between the
 * same-process object and a proxy. Both sides must agree on DESCRIPTOR and on the order of values
 * in each parcel.
 */
package com.huawei.camera.controller.accessibility;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder interface that provides preview frames to a screen reader.
 *
 */
public interface IPreviewForScreenReader extends IInterface {
    /**
     * Token used by attachInterface, queryLocalInterface, enforceInterface and the
     * INTERFACE_TRANSACTION reply; if caller and callee disagree on it, enforceInterface rejects
     * the call.
     */
    String DESCRIPTOR = "com.huawei.camera.controller.accessibility.IPreviewForScreenReader";

    /**
     * get the preview frame for the given timestamp.
     *
     * @param previewTime
     *            the preview the timestamp
     * @return the preview bitmap.
     * @exception RemoteException
     *                exception occurs when perform IPC.
     */
    Bitmap getPreview(long previewTime) throws RemoteException;

    abstract class PreviewStub extends Binder implements IPreviewForScreenReader {
        /**
         * Shared by proxy and stub; the value 1 equals Binder's FIRST_CALL_TRANSACTION, so it lies
         * inside the range where onTransact enforces the token.
         */
        static final int TRANSACTION_getPreview = 1;

        public PreviewStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process returns it, which lets asInterface skip the proxy and call directly.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null binder gives null; a same-process implementation is returned as is; any other
         * binder is wrapped in a Proxy that marshals each call.
         */
        public static IPreviewForScreenReader asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPreviewForScreenReader) {
                return (IPreviewForScreenReader) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the Binder user-call range carry an interface token; system codes such
            // as INTERFACE_TRANSACTION arrive without one, so enforcing on them would fail.
            if (code >= 0x01 && code <= 0xFFFFFF) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
            case TRANSACTION_getPreview:
                long previewTime = data.readLong();
                Bitmap _result = this.getPreview(previewTime);
                // Reply order is exception header, then int 1 followed by the bitmap, or int 0 for
                // null; the proxy reads back exactly this order.
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            default:
                break;
            }
            // Codes not handled here fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements IPreviewForScreenReader {
            private IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public final IBinder asBinder() {
                return this.binder;
            }

            @Override
            public final Bitmap getPreview(long previewTime) throws RemoteException {
                // Both parcels come from the pool and are recycled in the finally block, so they
                // are returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Bitmap result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(previewTime);
                    // Flags 0 make this a blocking two-way call that returns only after the stub
                    // has filled the reply.
                    this.binder.transact(TRANSACTION_getPreview, data, reply, 0);

                    // Rethrows any exception the remote side recorded before the result is read.
                    reply.readException();
                    // Mirrors the stub's flag: nonzero means a bitmap follows, zero means the
                    // remote returned null.
                    if (0 != reply.readInt()) {
                        result = Bitmap.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
