/*
 * Stand-in for com.huawei.dmsdpsdk.DMSDPDeviceService of the maker's distributed-device SDK (DMSDP): a service (such
 * as a camera) of a remote device. Its members go by the short names the app calls.
 */
package com.huawei.dmsdpsdk;

/**
 * A service of a remote device, as the SDK reports it: {@code a()} is the device's id, {@code c()} the service's
 * info (a JSON text with its "extendInfos"), {@code d()} the service's id and {@code e()} its type (the camera app
 * handles type 1 only). Only the SDK makes them; with no remote devices here, none is ever made.
 */
public class DMSDPDeviceService {
    private final String deviceId;

    private final String serviceId;

    private final int serviceType;

    private final Object serviceInfo;

    DMSDPDeviceService(String deviceId, String serviceId, int serviceType, Object serviceInfo) {
        this.deviceId = deviceId;
        this.serviceId = serviceId;
        this.serviceType = serviceType;
        this.serviceInfo = serviceInfo;
    }

    /**
     * Returns the id of the device that offers the service.
     *
     * @return the device id
     */
    public String a() {
        return deviceId;
    }

    /**
     * Returns the service's info.
     *
     * @return the info, a JSON text, or null
     */
    public Object c() {
        return serviceInfo;
    }

    /**
     * Returns the service's id.
     *
     * @return the service id
     */
    public String d() {
        return serviceId;
    }

    /**
     * Returns the service's type.
     *
     * @return the type
     */
    public int e() {
        return serviceType;
    }

    @Override
    public String toString() {
        return "DMSDPDeviceService{type=" + serviceType + "}";
    }
}
