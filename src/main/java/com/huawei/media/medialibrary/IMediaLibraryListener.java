/*
 * Defines the callbacks a media library service uses to tell an app about device, album, file,
 * photo and camera changes, plus a Binder stub that receives them. ListenerStub registers itself
 * under the interface descriptor. Its onTransact turns each incoming transaction code into the
 * matching callback: it checks the interface token, reads the arguments in the order the sender
 * wrote them, calls the method and writes an empty success reply. Subclasses implement the eight
 * notice methods, and the stub handles the transport.
 */
package com.huawei.media.medialibrary;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Notify app of each listening event.
 *
 */
public interface IMediaLibraryListener extends IInterface {
    /**
     * device add callback
     * @param deviceId deviceId
     * @param deviceName deviceName
     */
    void noticeDeviceAdd(String deviceId, String deviceName);

    /**
     * device remove callback
     * @param deviceId deviceId
     * @param deviceName deviceName
     */
    void noticeDeviceRemove(String deviceId, String deviceName);

    /**
     * album change callback
     * @param data data
     * @param relativeBucketId relativeBucketId
     */
    void noticeAlbumChange(String data, String relativeBucketId);

    /**
     * alumList change callback
     * @param data data
     * @param deviceId deviceId
     */
    void noticeAlbumListChange(String data, String deviceId);

    /**
     * file change callback
     * @param data data
     * @param filePath filePath
     */
    void noticeRemoteFileChange(String data, String filePath);

    /**
     * updateThumbnail callback
     * @param data data
     * @param photo photo
     */
    void noticeUpdatePhoto(String data, String photo);

    /**
     * camera execution mode changed callback
     * @param deviceId deviceId
     * @param state state
     */
    void noticeCameraExecutionModeChanged(String deviceId, int state);

    /**
     * camera status callback
     * @param deviceId deviceId
     * @param state state
     */
    void noticeCameraStateChanged(String deviceId, int state);

    /**
     * ListenerStub
     */
    abstract class ListenerStub extends Binder implements IMediaLibraryListener {
        /**
         * ListenerStub constructor
         */
        public ListenerStub() {
            super();
            // Registering the descriptor lets queryLocalInterface with this same string return
            // this object directly, so a caller in the same process skips parceling.
            attachInterface(this, "com.huawei.media.medialibrary.IMediaLibraryListener");
        }

        @Override
        public final IBinder asBinder() {
            // The stub is itself the Binder, so it returns itself as the transport object.
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: // INTERFACE_TRANSACTION: 0x5f4e5446
                    // Answers the framework's descriptor query with the interface name; no token
                    // check is made for this code.
                    reply.writeString("com.huawei.media.medialibrary.IMediaLibraryListener");
                    return true;
                case 1: // TRANSACTION_noticeDeviceAdd: 1
                    // enforceInterface throws SecurityException when the parcel's leading token is
                    // not this descriptor, so a mismatched parcel never reaches the callback.
                    data.enforceInterface("com.huawei.media.medialibrary.IMediaLibraryListener");
                    String deviceId0 = data.readString();
                    String deviceName = data.readString();
                    this.noticeDeviceAdd(deviceId0, deviceName);
                    // The reply carries only this no-exception marker, because none of the
                    // callbacks return data.
                    reply.writeNoException();
                    return true;
                case 2: // TRANSACTION_noticeDeviceRemove: 2
                    data.enforceInterface("com.huawei.media.medialibrary.IMediaLibraryListener");
                    String deviceId1 = data.readString();
                    String deviceName1 = data.readString();
                    this.noticeDeviceRemove(deviceId1, deviceName1);
                    reply.writeNoException();
                    return true;
                case 3: // TRANSACTION_noticeAlbumChange: 3
                    data.enforceInterface("com.huawei.media.medialibrary.IMediaLibraryListener");
                    String changeData = data.readString();
                    String relativeBucketId = data.readString();
                    this.noticeAlbumChange(changeData, relativeBucketId);
                    reply.writeNoException();
                    return true;
                case 4: // TRANSACTION_noticeAlbumListChange: 4
                    data.enforceInterface("com.huawei.media.medialibrary.IMediaLibraryListener");
                    String changeAlbumData = data.readString();
                    String deviceId2 = data.readString();
                    this.noticeAlbumListChange(changeAlbumData, deviceId2);
                    reply.writeNoException();
                    return true;
                case 5: // TRANSACTION_noticeRemoteFileChange: 5
                    data.enforceInterface("com.huawei.media.medialibrary.IMediaLibraryListener");
                    String changeFileData = data.readString();
                    String filePath = data.readString();
                    this.noticeRemoteFileChange(changeFileData, filePath);
                    reply.writeNoException();
                    return true;
                case 6: // TRANSACTION_noticeUpdatePhoto: 6
                    data.enforceInterface("com.huawei.media.medialibrary.IMediaLibraryListener");
                    String updatePhotoData = data.readString();
                    String photo = data.readString();
                    this.noticeUpdatePhoto(updatePhotoData, photo);
                    reply.writeNoException();
                    return true;
                case 7: // TRANSACTION_noticeCameraExecutionModeChanged: 7
                    data.enforceInterface("com.huawei.media.medialibrary.IMediaLibraryListener");
                    String cameraId0 = data.readString();
                    // The state is read as an int, so the sender must write it with writeInt right
                    // after the device id string.
                    int executionModeState = data.readInt();
                    this.noticeCameraExecutionModeChanged(cameraId0, executionModeState);
                    reply.writeNoException();
                    return true;
                case 8: // TRANSACTION_noticeCameraStateChanged: 8
                    data.enforceInterface("com.huawei.media.medialibrary.IMediaLibraryListener");
                    String cameraId1 = data.readString();
                    int cameraState = data.readInt();
                    this.noticeCameraStateChanged(cameraId1, cameraState);
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder.onTransact, which handles the framework's
                    // built-in codes and otherwise reports the code as not handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
