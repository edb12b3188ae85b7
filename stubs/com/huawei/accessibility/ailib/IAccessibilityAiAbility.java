/*
 * Stand-in for com.huawei.accessibility.ailib.IAccessibilityAiAbility of the maker's accessibility AI library: the
 * binder interface of the screen reader's AI service, which announces what the camera sees.
 */
package com.huawei.accessibility.ailib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.accessibility.ailib.data.AccessibilityGuideData;

import java.util.List;

/**
 * The screen reader's AI service: whether it can announce, whether it is announcing, and the objects to announce.
 */
public interface IAccessibilityAiAbility extends IInterface {
    /**
     * Returns whether the service can announce what the camera sees.
     *
     * @return true when it can
     * @throws RemoteException when the call fails
     */
    boolean hasAiAbility() throws RemoteException;

    /**
     * Returns whether the service is announcing.
     *
     * @return true while announcing
     * @throws RemoteException when the call fails
     */
    boolean isAnnouncing() throws RemoteException;

    /**
     * Passes the objects in the preview to announce.
     *
     * @param datas the objects
     * @param width the preview width
     * @param height the preview height
     * @param orientation the device orientation
     * @param isBack whether the back camera is used
     * @throws RemoteException when the call fails
     */
    void transportAiResult(List<AccessibilityGuideData> datas, int width, int height, int orientation, boolean isBack)
            throws RemoteException;

    /**
     * The service side of the interface.
     */
    abstract class Stub extends Binder implements IAccessibilityAiAbility {
        private static final String DESCRIPTOR = "com.huawei.accessibility.ailib.IAccessibilityAiAbility";

        /**
         * Creates the stub.
         */
        public Stub() {
            // No onTransact is defined, unlike an AIDL-generated stub, so calls from another
            // process never reach these methods.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the interface of a service binder: the local service object when the binder is one. This
         * platform has no such service, whose remote protocol is not known here, so a remote binder gives null.
         *
         * @param binder the binder
         * @return the interface, or null
         */
        public static IAccessibilityAiAbility asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // AIDL-generated code would return a proxy here for a remote binder.
            return local instanceof IAccessibilityAiAbility ? (IAccessibilityAiAbility) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * The service side, by its short name; its {@code a(IBinder)} is {@link Stub#asInterface(IBinder)}.
     */
    abstract class a extends Stub {
        /**
         * Returns the interface of a service binder, as {@link Stub#asInterface(IBinder)}.
         *
         * @param binder the binder
         * @return the interface, or null
         */
        public static IAccessibilityAiAbility a(IBinder binder) {
            return asInterface(binder);
        }
    }
}
