/*
 * Declares a Binder interface for a media library service, plus a client-side proxy that turns
 * each call into a synchronous transaction. Stub.asInterface takes an IBinder. It returns either
 * the in-process implementation registered under the interface descriptor, or a Proxy that wraps
 * the binder. Each Proxy method obtains a data Parcel and a reply Parcel, writes the descriptor
 * token and then the arguments in a fixed order, and transacts under a fixed numeric code. It then
 * rethrows any exception carried in the reply, decodes the result and recycles both parcels. The
 * codes and the argument order form the wire contract that the receiving side must read back
 * identically.
 */
package com.huawei.media.medialibrary;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.List;

import ohos.media.medialibrary.thumbnail.operation.ret.BatchResult;

/**
 * Every method declares RemoteException because asInterface may hand callers a Proxy that crosses
 * processes; a same-process implementation returned by asInterface is called directly with no
 * marshalling.
 */
public interface IMediaLibraryService extends IInterface {
    boolean addImage(long j, String str) throws RemoteException;

    boolean cancelRequestImage(long j) throws RemoteException;

    ParcelFileDescriptor createFile(String str, String str2, String str3) throws RemoteException;

    /**
     * The four methods returning List<BatchResult> (putThumbnails, deleteThumbnails,
     * setReferences, removeReferences) take string arrays. They decode the reply with
     * BatchResult.CREATOR, so the result can be null if the remote side wrote a null list.
     */
    List<BatchResult> deleteThumbnails(String[] strArr) throws RemoteException;

    void flushDevice(String str) throws RemoteException;

    /**
     * Sent as transaction code 25 although it is declared before updateGpsInfo, which uses 24; the
     * codes follow the Proxy, not the declaration order, and must match the receiver.
     */
    int getCameraState() throws RemoteException;

    String getNetWorkIdBySelfId(String str) throws RemoteException;

    List<String> getPathByThumbnailKey(String[] strArr) throws RemoteException;

    String getPeerDataSyncState(String str) throws RemoteException;

    ParcelFileDescriptor getThumbnail(String str) throws RemoteException;

    boolean hasThumbnail(String str) throws RemoteException;

    boolean isRemoteSessionServiceReady() throws RemoteException;

    String notifyDeviceWork(String str, String str2, String str3) throws RemoteException;

    List<BatchResult> putThumbnails(String[] strArr, String[] strArr2) throws RemoteException;

    void registerListener(IMediaLibraryListener iMediaLibraryListener) throws RemoteException;

    void remoteDeviceOffline(String str) throws RemoteException;

    void remoteDeviceOnline(String str, byte[] bArr) throws RemoteException;

    boolean removeImage(long j) throws RemoteException;

    List<BatchResult> removeReferences(String[] strArr) throws RemoteException;

    boolean requestImage(long j, int i) throws RemoteException;

    void requestMediaDatabase(String str) throws RemoteException;

    void setOfflineQuickly() throws RemoteException;

    List<BatchResult> setReferences(String[] strArr) throws RemoteException;

    void unRegisterListener(IMediaLibraryListener iMediaLibraryListener) throws RemoteException;

    boolean updateGpsInfo(long[] jArr, double d, double d2) throws RemoteException;

    /**
     * Abstract Binder subclass that leaves every interface method to a concrete subclass; its
     * static asInterface decides whether callers get that local object or a Proxy.
     */
    public static abstract class Stub extends Binder implements IMediaLibraryService {
        /**
         * Passed as the flags argument of every transact. With no one-way bit set, each call
         * blocks until the remote side replies, so readException and the result reads always see
         * the remote outcome.
         */
        public static final int noneValue = 0;

        /**
         * Returns null for a null binder. A binder living in this process yields its own
         * implementation with no Parcel traffic; any other binder is wrapped in a new Proxy on
         * each call.
         */
        public static IMediaLibraryService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // This descriptor must equal the token each Proxy method writes first, because the
            // lookup and the receiver's token check both key on it.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.huawei.media.medialibrary.IMediaLibraryService");
            // A null result means the binder belongs to another process. A non-null result of a
            // different interface type is also treated as remote rather than cast, which avoids a
            // ClassCastException.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IMediaLibraryService)) {
                return new Proxy(iBinder);
            }
            return (IMediaLibraryService) queryLocalInterface;
        }

        /**
         * Holds nothing but the remote binder, so its methods share no state beyond it and each
         * call stands alone.
         */
        private static final class Proxy implements IMediaLibraryService {
            /**
             * Set once in the constructor. Every transaction goes through it, and asBinder returns
             * it, so passing this Proxy into another Binder call sends the underlying remote
             * binder.
             */
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override // com.huawei.media.medialibrary.IMediaLibraryService
            public final void registerListener(IMediaLibraryListener iMediaLibraryListener) throws RemoteException {
                IBinder iBinder;
                // Both parcels come from a shared pool and must be returned; the finally block
                // recycles them even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes before any argument because the receiver checks it first and
                    // reads arguments only after it.
                    data.writeInterfaceToken("com.huawei.media.medialibrary.IMediaLibraryService");
                    if (iMediaLibraryListener != null) {
                        iBinder = iMediaLibraryListener.asBinder();
                    } else {
                        iBinder = null;
                    }
                    data.writeStrongBinder(iBinder);
                    // Whatever transact returns, execution continues to readException. That call
                    // throws here any exception the remote implementation wrote into the reply.
                    if (!this.remote.transact(1, data, reply, Stub.noneValue)) {
                    }
                    // Must come before any result read, since the reply begins with the exception
                    // header and the payload follows it.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.media.medialibrary.IMediaLibraryService
            public final void unRegisterListener(IMediaLibraryListener iMediaLibraryListener) throws RemoteException {
                IBinder iBinder;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.media.medialibrary.IMediaLibraryService");
                    if (iMediaLibraryListener != null) {
                        iBinder = iMediaLibraryListener.asBinder();
                    } else {
                        iBinder = null;
                    }
                    data.writeStrongBinder(iBinder);
                    if (!this.remote.transact(2, data, reply, Stub.noneValue)) {
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.media.medialibrary.IMediaLibraryService
            public final boolean isRemoteSessionServiceReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.media.medialibrary.IMediaLibraryService");
                    if (!this.remote.transact(3, data, reply, Stub.noneValue)) {
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return true;
                    }
                    return false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.media.medialibrary.IMediaLibraryService
            public final void setOfflineQuickly() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.media.medialibrary.IMediaLibraryService");
                    if (!this.remote.transact(4, data, reply, Stub.noneValue)) {
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.media.medialibrary.IMediaLibraryService
            public final void remoteDeviceOnline(String str, byte[] bArr) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.media.medialibrary.IMediaLibraryService");
                    data.writeString(str);
                    data.writeByteArray(bArr);
                    if (!this.remote.transact(5, data, reply, Stub.noneValue)) {
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.media.medialibrary.IMediaLibraryService
            public final void remoteDeviceOffline(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.media.medialibrary.IMediaLibraryService");
                    data.writeString(str);
                    if (!this.remote.transact(6, data, reply, Stub.noneValue)) {
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.media.medialibrary.IMediaLibraryService
            public final void flushDevice(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.media.medialibrary.IMediaLibraryService");
                    data.writeString(str);
                    if (!this.remote.transact(7, data, reply, Stub.noneValue)) {
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.media.medialibrary.IMediaLibraryService
            public final String getNetWorkIdBySelfId(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.media.medialibrary.IMediaLibraryService");
                    data.writeString(str);
                    if (!this.remote.transact(8, data, reply, Stub.noneValue)) {
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.media.medialibrary.IMediaLibraryService
            public final void requestMediaDatabase(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.media.medialibrary.IMediaLibraryService");
                    data.writeString(str);
                    if (!this.remote.transact(9, data, reply, Stub.noneValue)) {
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.media.medialibrary.IMediaLibraryService
            public final String getPeerDataSyncState(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.media.medialibrary.IMediaLibraryService");
                    data.writeString(str);
                    if (!this.remote.transact(10, data, reply, Stub.noneValue)) {
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.media.medialibrary.IMediaLibraryService
            public final String notifyDeviceWork(String str, String str2, String str3) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.media.medialibrary.IMediaLibraryService");
                    data.writeString(str);
                    data.writeString(str2);
                    data.writeString(str3);
                    if (!this.remote.transact(11, data, reply, Stub.noneValue)) {
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.media.medialibrary.IMediaLibraryService
            public final ParcelFileDescriptor createFile(String str, String str2, String str3) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.media.medialibrary.IMediaLibraryService");
                    data.writeString(str);
                    data.writeString(str2);
                    data.writeString(str3);
                    if (!this.remote.transact(12, data, reply, Stub.noneValue)) {
                    }
                    reply.readException();
                    // A marker of 0 means the remote side returned null and nothing further is
                    // read. A nonzero marker means a file descriptor follows and is rebuilt
                    // through CREATOR.
                    if (reply.readInt() != 0) {
                        return ParcelFileDescriptor.CREATOR.createFromParcel(reply);
                    }
                    return null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.media.medialibrary.IMediaLibraryService
            public final boolean hasThumbnail(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.media.medialibrary.IMediaLibraryService");
                    data.writeString(str);
                    if (!this.remote.transact(13, data, reply, Stub.noneValue)) {
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return true;
                    }
                    return false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.media.medialibrary.IMediaLibraryService
            public final List<BatchResult> putThumbnails(String[] strArr, String[] strArr2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.media.medialibrary.IMediaLibraryService");
                    data.writeStringArray(strArr);
                    data.writeStringArray(strArr2);
                    if (!this.remote.transact(14, data, reply, Stub.noneValue)) {
                    }
                    reply.readException();
                    return reply.createTypedArrayList(BatchResult.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.media.medialibrary.IMediaLibraryService
            public final ParcelFileDescriptor getThumbnail(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.media.medialibrary.IMediaLibraryService");
                    data.writeString(str);
                    if (!this.remote.transact(15, data, reply, Stub.noneValue)) {
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return ParcelFileDescriptor.CREATOR.createFromParcel(reply);
                    }
                    return null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.media.medialibrary.IMediaLibraryService
            public final List<BatchResult> deleteThumbnails(String[] strArr) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.media.medialibrary.IMediaLibraryService");
                    data.writeStringArray(strArr);
                    if (!this.remote.transact(16, data, reply, Stub.noneValue)) {
                    }
                    reply.readException();
                    return reply.createTypedArrayList(BatchResult.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.media.medialibrary.IMediaLibraryService
            public final List<BatchResult> setReferences(String[] strArr) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.media.medialibrary.IMediaLibraryService");
                    data.writeStringArray(strArr);
                    if (!this.remote.transact(17, data, reply, Stub.noneValue)) {
                    }
                    reply.readException();
                    return reply.createTypedArrayList(BatchResult.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.media.medialibrary.IMediaLibraryService
            public final List<BatchResult> removeReferences(String[] strArr) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.media.medialibrary.IMediaLibraryService");
                    data.writeStringArray(strArr);
                    if (!this.remote.transact(18, data, reply, Stub.noneValue)) {
                    }
                    reply.readException();
                    return reply.createTypedArrayList(BatchResult.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.media.medialibrary.IMediaLibraryService
            public final List<String> getPathByThumbnailKey(String[] strArr) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.media.medialibrary.IMediaLibraryService");
                    data.writeStringArray(strArr);
                    if (!this.remote.transact(19, data, reply, Stub.noneValue)) {
                    }
                    reply.readException();
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.media.medialibrary.IMediaLibraryService
            public final boolean addImage(long j, String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.media.medialibrary.IMediaLibraryService");
                    data.writeLong(j);
                    data.writeString(str);
                    if (!this.remote.transact(20, data, reply, Stub.noneValue)) {
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return true;
                    }
                    return false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.media.medialibrary.IMediaLibraryService
            public final boolean requestImage(long j, int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.media.medialibrary.IMediaLibraryService");
                    data.writeLong(j);
                    data.writeInt(i);
                    if (!this.remote.transact(21, data, reply, Stub.noneValue)) {
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return true;
                    }
                    return false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.media.medialibrary.IMediaLibraryService
            public final boolean cancelRequestImage(long j) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.media.medialibrary.IMediaLibraryService");
                    data.writeLong(j);
                    if (!this.remote.transact(22, data, reply, Stub.noneValue)) {
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return true;
                    }
                    return false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.media.medialibrary.IMediaLibraryService
            public final boolean removeImage(long j) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.media.medialibrary.IMediaLibraryService");
                    data.writeLong(j);
                    if (!this.remote.transact(23, data, reply, Stub.noneValue)) {
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return true;
                    }
                    return false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.media.medialibrary.IMediaLibraryService
            public final int getCameraState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.media.medialibrary.IMediaLibraryService");
                    if (!this.remote.transact(25, data, reply, Stub.noneValue)) {
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.media.medialibrary.IMediaLibraryService
            public final boolean updateGpsInfo(long[] jArr, double d, double d2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.media.medialibrary.IMediaLibraryService");
                    data.writeLongArray(jArr);
                    data.writeDouble(d);
                    data.writeDouble(d2);
                    if (!this.remote.transact(24, data, reply, Stub.noneValue)) {
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        return true;
                    }
                    return false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
