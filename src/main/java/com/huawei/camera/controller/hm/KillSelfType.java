package com.huawei.camera.controller.hm;

/**
 * Reason for which the camera controller service ends its own process once the shutdown timer
 * fires; it is logged with the timer and decides whether a leave-distributed-mode disconnect is
 * reported.
 */
public enum KillSelfType {
    /**
     * No distributed camera business is left.
     */
    NO_BUSINESS,

    /**
     * The local device itself was selected in the hyper terminal.
     */
    SELECT_SELF_IN_HYPER_TERMINAL,

    /**
     * The camera left the distributed mode.
     */
    LEAVE_DISTRIBUTE_MODE,

    /**
     * The remote device was disconnected.
     */
    DISCONNECT_REMOTE_DEVICE,

    /**
     * The screen of the sink device was locked.
     */
    SINK_SCREEN_LOCKED,

    /**
     * The last client unbound while no device was connected.
     */
    UN_BIND_WITH_NO_CONNECT
}
