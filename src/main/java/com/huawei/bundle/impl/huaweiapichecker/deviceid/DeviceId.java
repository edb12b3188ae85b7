package com.huawei.bundle.impl.huaweiapichecker.deviceid;

/**
 * A set of device ids, queried by membership and written out as text.
 */
public interface DeviceId {

    /**
     * Method to check that the deviceId list is empty.
     *
     * @return true if the deviceId list is empty, false otherwise.
     */
    boolean isEmpty();

    /**
     * Append deviceId to buffer.
     *
     * @param sb StringBuffer
     */
    void append(StringBuffer sb);

    /**
     * Method to check whether the deviceId list contains a specified deviceId.
     *
     * @param deviceId to be checked.
     *
     * @return true: Existed in the certificate authority deviceId list.
     *           false: Non-existent in the certificate authority deviceId list.
     */
    boolean contain(String deviceId);

    /**
     * Add deviceId to list.
     *
     * @param deviceId to be added to list.
     */
    void addDeviceId(String deviceId);
}
