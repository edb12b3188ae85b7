/*
 * Stand-in for com.huawei.dmsdpsdk.DMSDPListener of the maker's distributed-device SDK (DMSDP): told when a remote
 * device or one of its services changes.
 */
package com.huawei.dmsdpsdk;

import java.util.Map;

/**
 * Told by the distributed-device SDK about remote devices and their services.
 */
public interface DMSDPListener {
    /**
     * Called when a remote device changes (connects, disconnects…).
     *
     * @param device the device
     * @param eventCode what happened
     * @param info the event's details
     */
    void onDeviceChange(DMSDPDevice device, int eventCode, Map<String, Object> info);

    /**
     * Called when a service of a remote device changes (starts, stops, updates…).
     *
     * @param service the service
     * @param eventCode what happened
     * @param info the event's details
     */
    void onDeviceServiceChange(DMSDPDeviceService service, int eventCode, Map<String, Object> info);
}
