/*
 * Stand-in for HwCameraListenerProxy of the watch camera service whose binder interfaces the tree holds in this
 * package (HwCameraListener, IWatchConnectedService): the proxy that calls a remote HwCameraListener.
 */
package com.huawei.common.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calls a HwCameraListener in another process through its binder. Each method is one transaction, numbered from
 * IBinder.FIRST_CALL_TRANSACTION in the order the interface declares them.
 */
public class HwCameraListenerProxy implements HwCameraListener {
    private static final int TRANSACTION_ON_DISMISS_DIALOG = IBinder.FIRST_CALL_TRANSACTION;

    private static final int TRANSACTION_ON_HW_CAMERA_NOTIFY = IBinder.FIRST_CALL_TRANSACTION + 1;

    private static final int TRANSACTION_ON_ORIENTATION_CHANGE = IBinder.FIRST_CALL_TRANSACTION + 2;

    private static final int TRANSACTION_ON_SURFACE_EXPIRED = IBinder.FIRST_CALL_TRANSACTION + 3;

    private final IBinder remote;

    /**
     * Wraps the listener's binder.
     *
     * @param remote the binder
     */
    public HwCameraListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    private interface Writer {
        void write(Parcel data);
    }

    private void call(int code, Writer writer) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            writer.write(data);
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onDismissDialog() throws RemoteException {
        call(TRANSACTION_ON_DISMISS_DIALOG, data -> { });
    }

    @Override
    public void onHwCameraNotify(int event, String message) throws RemoteException {
        call(TRANSACTION_ON_HW_CAMERA_NOTIFY, data -> {
            data.writeInt(event);
            data.writeString(message);
        });
    }

    @Override
    public void onOrientationChange(int orientation) throws RemoteException {
        call(TRANSACTION_ON_ORIENTATION_CHANGE, data -> data.writeInt(orientation));
    }

    @Override
    public void onSurfaceExpired(int width, int height, int fps) throws RemoteException {
        call(TRANSACTION_ON_SURFACE_EXPIRED, data -> {
            data.writeInt(width);
            data.writeInt(height);
            data.writeInt(fps);
        });
    }
}
