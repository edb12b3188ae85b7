/*
 * Stand-in for com.huawei.msdp.devicestatus.a of the maker's device-status (MSDP) SDK: the client of the
 * device-status service by its short name, with its methods under short names.
 */
package com.huawei.msdp.devicestatus;

import android.content.Context;

/**
 * The device-status client as the app names it: {@code k} connects, {@code m} disconnects, {@code n} enables and
 * {@code l} disables the report of a status. It does what {@link HwMSDPDeviceStatus} does: there is no device-status
 * service on this platform.
 */
public class a extends HwMSDPDeviceStatus {
    private static final long NO_LATENCY = 0L;

    /**
     * Creates the client.
     *
     * @param context the context
     */
    public a(Context context) {
        super(context);
    }

    /**
     * Connects to the service, as {@link #connectService}.
     *
     * @param callback told the status changes
     * @param connection told about the connection
     * @return whether the connection was started
     */
    public boolean k(HwMSDPDeviceStatusChangedCallBack callback, HwMSDPDeviceStatusServiceConnection connection) {
        return connectService(callback, connection);
    }

    /**
     * Disconnects from the service, as {@link #disconnectService}.
     *
     * @return whether the disconnection was done
     */
    public boolean m() {
        return disconnectService();
    }

    /**
     * Enables the report of a status, reported at once, as {@link #enableDeviceStatusEvent}.
     *
     * @param eventType the kind of event (entering or leaving the status)
     * @param status the status
     * @return whether it was enabled
     */
    public boolean n(int eventType, String status) {
        return enableDeviceStatusEvent(status, eventType, NO_LATENCY);
    }

    /**
     * Disables the report of a status, as {@link #disableDeviceStatusEvent}.
     *
     * @param eventType the kind of event (entering or leaving the status)
     * @param status the status
     * @return whether it was disabled
     */
    public boolean l(int eventType, String status) {
        return disableDeviceStatusEvent(status, eventType);
    }
}
