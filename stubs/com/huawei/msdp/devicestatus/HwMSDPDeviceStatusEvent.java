/*
 * Stand-in for com.huawei.msdp.devicestatus.HwMSDPDeviceStatusEvent of the maker's device-status (MSDP) SDK: one
 * recognised device status (such as lying flat screen down) and whether it was entered or left.
 */
package com.huawei.msdp.devicestatus;

/**
 * A recognised device status and its event type (1 entered, 2 left). The app reads the status also as {@code a()}
 * and the event type as {@code b()}.
 */
public class HwMSDPDeviceStatusEvent {
    private final String deviceStatus;

    private final int eventType;

    /**
     * Creates the event.
     *
     * @param deviceStatus the status
     * @param eventType the event type
     */
    public HwMSDPDeviceStatusEvent(String deviceStatus, int eventType) {
        this.deviceStatus = deviceStatus;
        this.eventType = eventType;
    }

    /**
     * Returns the status.
     *
     * @return the status
     */
    public String getmDeviceStatus() {
        return deviceStatus;
    }

    /**
     * Returns the event type.
     *
     * @return 1 when the status was entered, 2 when it was left
     */
    public int getmEventType() {
        return eventType;
    }

    /**
     * Returns the status, as {@link #getmDeviceStatus()}.
     *
     * @return the status
     */
    public String a() {
        return deviceStatus;
    }

    /**
     * Returns the event type, as {@link #getmEventType()}.
     *
     * @return the event type
     */
    public int b() {
        return eventType;
    }
}
