/*
 * Stand-in for com.huawei.android.emcom.EmcomManagerEx, the phone platform's connection manager (emcom) client.
 */
package com.huawei.android.emcom;

import android.emcom.IConnectCallback;
import android.emcom.IStateNotifyCallback;
import android.util.Log;

/**
 * Client of the platform's connection manager. This platform has no such service: registrations fail (-1) and
 * device states are not passed on.
 */
public final class EmcomManagerEx {
    private static final String TAG = "EmcomManagerEx";

    private static final int RESULT_NO_SERVICE = -1;

    private static final EmcomManagerEx INSTANCE = new EmcomManagerEx();

    private EmcomManagerEx() {
    }

    /**
     * Returns the client.
     *
     * @return the client
     */
    public static EmcomManagerEx getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the manager of a device's service.
     *
     * @param deviceId the device
     * @param serviceType the service
     * @param callback told to disconnect the device
     * @return -1: no connection manager on this platform
     */
    public int registerDeviceStateManagerCb(String deviceId, String serviceType, IConnectCallback callback) {
        Log.i(TAG, "no connection manager: registerDeviceStateManagerCb " + serviceType);
        return RESULT_NO_SERVICE;
    }

    /**
     * Unregisters the manager of a device's service.
     *
     * @param deviceId the device
     * @param serviceType the service
     * @return -1: no connection manager on this platform
     */
    public int unRegisterDeviceStateManagerCb(String deviceId, String serviceType) {
        return RESULT_NO_SERVICE;
    }

    /**
     * Registers a subscriber to device states.
     *
     * @param callback told the device states
     * @return -1: no connection manager on this platform
     */
    public int registerDeviceStateSubscriberCb(IStateNotifyCallback callback) {
        Log.i(TAG, "no connection manager: registerDeviceStateSubscriberCb");
        return RESULT_NO_SERVICE;
    }

    /**
     * Unregisters the subscriber to device states.
     *
     * @return -1: no connection manager on this platform
     */
    public int unRegisterDeviceStateSubscriberCb() {
        return RESULT_NO_SERVICE;
    }

    /**
     * Reports the connection state of a device's service.
     *
     * @param deviceId the device
     * @param serviceType the service
     * @param state the state, as JSON text
     * @return -1: no connection manager on this platform
     */
    public int notifyDeviceConnectState(String deviceId, String serviceType, String state) {
        return RESULT_NO_SERVICE;
    }
}
