package com.huawei.camera2.api.platform.service;

import com.huawei.camera2.api.platform.gimbal.GimbalCommandInterface;

/**
 * Interface used to indicate the gimbal SDK service.
 */
public interface GimbalSdkService {

    /**
     * Register gimbal service.
     *
     * @param callback monitor service connection status.
     */
    void registerGimbalService(GimbalConnectionListener callback);

    /**
     * Connected to the gimbal service after obtaining the gimbal service connection.
     *
     * @param callback monitor service connection status.
     */
    void connectGimbal(GimbalConnectionListener callback);

    /**
     * Disconnect to the gimbal service.
     */
    void disconnectGimbal();

    /**
     * unregister gimbal service.
     */
    void unregisterGimbalService();

    /**
     * Gimbal connection listener.
     */
    abstract class GimbalConnectionListener {

        /**
         * Notify the gimbal service is connecting.
         */
        public abstract void onConnecting();

        /**
         * Notify the gimbal service is connected.
         *
         * @param commandInterface used to send command.
         */
        public abstract void onConnected(GimbalCommandInterface commandInterface);

        /**
         * Notify the gimbal service is disconnected.
         */
        public abstract void onDisconnected();

        /**
         * Notify when gimbal connect failed.
         */
        public abstract void onConnectFailed();
    }
}
