package com.huawei.pluginmarket;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the plugin market asks the camera about its plugin modes, in the
 * form that the AIDL tool gives an interface.
 */
public interface IPluginService extends IInterface {
    /**
     * Gets the description of a plugin mode.
     *
     * @param modeName the mode name
     * @return the answer
     * @throws RemoteException when the call to the service fails
     */
    String getPluginDescription(String modeName) throws RemoteException;

    /**
     * Gets the brief of a plugin mode.
     *
     * @param modeName the mode name
     * @return the answer
     * @throws RemoteException when the call to the service fails
     */
    String getPluginBrief(String modeName) throws RemoteException;

    /**
     * Gets the title of a plugin mode.
     *
     * @param modeName the mode name
     * @return the answer
     * @throws RemoteException when the call to the service fails
     */
    String getPluginTitle(String modeName) throws RemoteException;

    /**
     * Tells whether a plugin mode is visible.
     *
     * @param modeName the mode name
     * @return the answer
     * @throws RemoteException when the call to the service fails
     */
    boolean isPluginModeVisible(String modeName) throws RemoteException;

    /**
     * Gets an attribute of a plugin's version.
     *
     * @param modeName the mode name
     * @param attribute the attribute
     * @return the answer
     * @throws RemoteException when the call to the service fails
     */
    String getPluginVersion(String modeName, String attribute) throws RemoteException;

    /**
     * Gets the plugins' developer.
     *
     * @return the answer
     * @throws RemoteException when the call to the service fails
     */
    String getPluginDeveloper() throws RemoteException;

    /**
     * Tells whether the device supports DM plugins.
     *
     * @return the answer
     * @throws RemoteException when the call to the service fails
     */
    boolean isDmSupport() throws RemoteException;

    /**
     * Tells whether a plugin mode is supported.
     *
     * @param modeName the mode name
     * @return the answer
     * @throws RemoteException when the call to the service fails
     */
    boolean isPluginSupported(String modeName) throws RemoteException;

    /**
     * Local side of the interface: a service returns it from onBind.
     */
    abstract class Stub extends Binder implements IPluginService {
        /**
         * Both sides must use the same descriptor: writeInterfaceToken sends it and
         * enforceInterface checks it. Changing it breaks calls between the two sides.
         */
        private static final String DESCRIPTOR = "com.huawei.pluginmarket.IPluginService";
        /**
         * These codes are the wire contract between proxy and stub. A new method takes the next
         * number; renumbering breaks callers built against the old numbers.
         */
        static final int TRANSACTION_getPluginDescription = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getPluginBrief = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getPluginTitle = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isPluginModeVisible = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getPluginVersion = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getPluginDeveloper = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_isDmSupport = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_isPluginSupported = IBinder.FIRST_CALL_TRANSACTION + 7;

        /**
         * Creates the stub and attaches it to the binder.
         */
        public Stub() {
            // Lets queryLocalInterface return this object to callers in the same process, so
            // asInterface skips the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Casts a binder to the interface, making a proxy when the binder is in another process.
         *
         * @param obj the binder
         * @return the interface, or null for a null binder
         */
        public static IPluginService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the stub itself comes back and calls go directly, with no
            // parceling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPluginService) {
                return (IPluginService) local;
            }
            // No check is made that a remote binder implements this interface. A wrong one is
            // found only when a call reaches enforceInterface on the other side.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The system's descriptor query; answering with DESCRIPTOR lets getInterfaceDescriptor
            // work on this binder.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_getPluginDescription: {
                    // The token is checked before any argument is read. Arguments are read in the
                    // order the proxy writes them.
                    data.enforceInterface(DESCRIPTOR);
                    String modeName = data.readString();
                    String result = this.getPluginDescription(modeName);
                    // Status comes before the result, because the proxy calls readException before
                    // reading the value.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getPluginBrief: {
                    data.enforceInterface(DESCRIPTOR);
                    String modeName = data.readString();
                    String result = this.getPluginBrief(modeName);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getPluginTitle: {
                    data.enforceInterface(DESCRIPTOR);
                    String modeName = data.readString();
                    String result = this.getPluginTitle(modeName);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_isPluginModeVisible: {
                    data.enforceInterface(DESCRIPTOR);
                    String modeName = data.readString();
                    boolean result = this.isPluginModeVisible(modeName);
                    reply.writeNoException();
                    // Booleans travel as ints, 1 or 0; the proxy takes any nonzero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getPluginVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String modeName = data.readString();
                    // Read in the order the proxy writes them: modeName first, then attribute.
                    String attribute = data.readString();
                    String result = this.getPluginVersion(modeName, attribute);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getPluginDeveloper: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getPluginDeveloper();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_isDmSupport: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isDmSupport();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isPluginSupported: {
                    data.enforceInterface(DESCRIPTOR);
                    String modeName = data.readString();
                    boolean result = this.isPluginSupported(modeName);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    // Codes not defined here go to Binder, which handles system codes and
                    // otherwise returns false.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Remote side of the interface: it sends each call through the binder.
         */
        private static class Proxy implements IPluginService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // The remote binder, not this proxy, is what callers pass on or compare.
                return remote;
            }

            @Override
            public String getPluginDescription(String modeName) throws RemoteException {
                // Parcels come from a pool; the finally block recycles both even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(modeName);
                    // Flags 0 make the call synchronous: the thread blocks until the reply
                    // arrives.
                    remote.transact(Stub.TRANSACTION_getPluginDescription, data, reply, 0);
                    // Rethrows an exception the service wrote in place of writeNoException; this
                    // must be read before the result.
                    reply.readException();
                    // May be null, since the stub writes whatever the implementation returned.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getPluginBrief(String modeName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(modeName);
                    remote.transact(Stub.TRANSACTION_getPluginBrief, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getPluginTitle(String modeName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(modeName);
                    remote.transact(Stub.TRANSACTION_getPluginTitle, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPluginModeVisible(String modeName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(modeName);
                    remote.transact(Stub.TRANSACTION_isPluginModeVisible, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getPluginVersion(String modeName, String attribute) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(modeName);
                    data.writeString(attribute);
                    remote.transact(Stub.TRANSACTION_getPluginVersion, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getPluginDeveloper() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments follow the token; the stub reads none either.
                    remote.transact(Stub.TRANSACTION_getPluginDeveloper, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isDmSupport() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_isDmSupport, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPluginSupported(String modeName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(modeName);
                    remote.transact(Stub.TRANSACTION_isPluginSupported, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
