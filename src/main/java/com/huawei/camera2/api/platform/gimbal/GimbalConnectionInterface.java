package com.huawei.camera2.api.platform.gimbal;

import com.huawei.camera2.api.platform.service.GimbalSdkService;

/**
 * Interface used to interactive with Gimbal.
 */
public interface GimbalConnectionInterface {

    /**
     * gimbal states.
     */
    enum GimbalConnectionState {
        /**
         * unknown state.
         */
        UNKNOWN,
        /**
         * The state is connecting.
         */
        CONNECTING,
        /**
         * The state is connected.
         */
        CONNECTED,
        /**
         * The state is disconnecting.
         */
        DISCONNECTING,
        /**
         * The state is disconnected.
         */
        DISCONNECTED,
    }

    /**
     * Try connect the Gimbal.
     */
    void connect();

    /**
     * disconnect the gimbal.
     */
    void disconnect();

    /**
     * Get the current gimbal connection state.
     *
     * @return gimbal connection state.
     */
    GimbalConnectionState getCurrentGimbalConnectionState();

    /**
     * add Gimbal connection listener, used to listen the Gimbal connection state changed.
     *
     * @param connectionListener listener to handle the Gimbal connection state changed.
     */
    void setConnectionListener(GimbalSdkService.GimbalConnectionListener connectionListener);

}
