/*
 * Stand-in for com.huawei.dmsdpsdk.DMSDPDevice of the maker's distributed-device SDK (DMSDP): a remote device (phone,
 * pad…) whose camera the app can use. Its members go by the short names the app calls.
 */
package com.huawei.dmsdpsdk;

/**
 * A remote device: its id, its type and the id of the network it is reached through. The app reads the id as
 * {@code b()} or {@code getDeviceId()} and sets the network id as {@code a(String)}.
 */
public class DMSDPDevice {
    private final String deviceId;

    private final int deviceType;

    private String networkId;

    /**
     * Creates a device.
     *
     * @param deviceId the device's id
     * @param deviceType the device's type code
     */
    public DMSDPDevice(String deviceId, int deviceType) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
    }

    /**
     * Sets the id of the network the device is reached through.
     *
     * @param networkId the network id
     */
    public void a(String networkId) {
        this.networkId = networkId;
    }

    /**
     * Returns the device's id.
     *
     * @return the id
     */
    public String b() {
        return deviceId;
    }

    /**
     * Returns the device's id, as {@link #b()}.
     *
     * @return the id
     */
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String toString() {
        return "DMSDPDevice{type=" + deviceType + ", hasNetworkId=" + (networkId != null) + "}";
    }
}
