package com.huawei.controlcenter.featureability.sdk;

import android.os.IInterface;

/**
 * Interface for any callback which should be register in Remote services
 *
 */

public interface IConnectCallback extends IInterface {

    /**
     * Notify of connect device connect success to client
     * @param type
     *             client type
     * @param deviceId
     *             connected device id
     * @param deviceType
     *             connected device type
     */
    void connect(String type, String deviceId, String deviceType);

    /**
     * Notify of connect status exception to client
     * @param type
     *             client type
     */
    void disconnect(String type);
}
