/*
 * Defines the watch-connected camera service contract and a stub that receives it, turning
 * incoming binder transactions into calls on the four abstract methods. Codes 1 and 2 register a
 * camera listener or a surface and write back an int result. Codes 3 and 4 pass one int to
 * connectStatus or disconnectHwCamera and reply only with success. Any other code goes to Binder's
 * default handling.
 */
package com.huawei.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Surface;

public interface IWatchConnectedService extends IInterface {
    String DESCRIPTOR = "com.huawei.common.service.IWatchConnectedService";

    void connectStatus(int i);

    void disconnectHwCamera(int i);

    int registerHwCameraListener(HwCameraListener hwCameraListener);

    int registerSurface(Surface surface);

    /**
     * Subclasses supply the four methods; the stub only unpacks arguments and packs replies.
     */
    public static abstract class WatchConnectedServiceStub extends Binder implements IWatchConnectedService {
        public WatchConnectedServiceStub() {
            // Attaching itself under the descriptor lets queryLocalInterface return this object to
            // callers in the same process, so those calls skip parceling.
            attachInterface(this, "com.huawei.common.service.IWatchConnectedService");
        }

        @Override // android.os.IInterface
        public final IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Surface _arg0;
            // Codes 1 to 16777215 are the user call range, so each method call must carry the
            // matching interface token, while system codes such as the interface query are not
            // checked.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.huawei.common.service.IWatchConnectedService");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.huawei.common.service.IWatchConnectedService");
                return true;
            } else if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 4) {
                            return super.onTransact(code, data, reply, flags);
                        }
                        disconnectHwCamera(data.readInt());
                    } else {
                        connectStatus(data.readInt());
                    }
                    reply.writeNoException();
                    return true;
                }
                // A leading nonzero int marks a parceled Surface that follows; 0 stands for a null
                // surface.
                if (data.readInt() != 0) {
                    _arg0 = Surface.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                int _result = registerSurface(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            } else {
                HwCameraListener listener = null;
                IBinder binder = data.readStrongBinder();
                // A null binder gives a null listener; an in-process listener is used directly,
                // and any other is wrapped in HwCameraListenerProxy.
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.huawei.common.service.HwCameraListener");
                    if (localInterface != null && localInterface instanceof HwCameraListener) {
                        listener = (HwCameraListener) localInterface;
                    } else {
                        listener = new HwCameraListenerProxy(binder);
                    }
                }
                int _result2 = registerHwCameraListener(listener);
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            }
        }
    }
}
