/*
 * Stand-in for com.huawei.msdp.devicestatus.HwMSDPDeviceStatusChangeEvent of the maker's device-status (MSDP) SDK:
 * a batch of recognised device statuses.
 */
package com.huawei.msdp.devicestatus;

import java.util.ArrayList;
import java.util.List;

/**
 * A batch of device status events. The app reads the events also as {@code a()}.
 */
public class HwMSDPDeviceStatusChangeEvent {
    private final List<HwMSDPDeviceStatusEvent> events;

    /**
     * Creates the batch.
     *
     * @param events the events
     */
    public HwMSDPDeviceStatusChangeEvent(List<HwMSDPDeviceStatusEvent> events) {
        this.events = events == null ? null : new ArrayList<>(events);
    }

    /**
     * Returns the events.
     *
     * @return the events, or null
     */
    public Iterable<HwMSDPDeviceStatusEvent> getDeviceStatusRecognitionEvents() {
        return events;
    }

    /**
     * Returns the events, as {@link #getDeviceStatusRecognitionEvents()}.
     *
     * @return the events, or null
     */
    public Iterable<HwMSDPDeviceStatusEvent> a() {
        return events;
    }
}
