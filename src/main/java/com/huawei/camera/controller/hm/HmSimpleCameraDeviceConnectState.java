/*
 * Maps the numeric sync states exchanged for a remote camera device to enum constants and back,
 * with NONE as the fallback for any code that matches no constant.
 */
package com.huawei.camera.controller.hm;

/**
 * 设备连接状态
 *
 */
public enum HmSimpleCameraDeviceConnectState {
    /**
     * 无状态
     */
    NONE(0),

    /**
     * 正在同步
     */
    SYNCHRONIZING(1),

    /**
     * 同步成功
     */
    SYNCHRONIZE_SUCCESS(2),

    /**
     * 同步失败
     */
    SYNCHRONIZE_FAIL(3),

    /**
     * 收到来自远端的主动结束同步的请求
     */
    SYNCHRONIZE_DISCONNECT(4),

    /**
     * 远端选中了我们
     */
    SYNCHRONIZE_SELECT_SUCCESS(5);

    /**
     * Package-private and not final, so code in the same package can read or reassign it directly.
     */
    int mStateCode;


    HmSimpleCameraDeviceConnectState(int code) {
        this.mStateCode = code;
    }

    /**
     * 通过code码拿状态
     *
     * @param code int
     * @return HmSimpleCameraDeviceConnectState
     */
    public static HmSimpleCameraDeviceConnectState getStateFromCode(int code) {
        // Linear search over the six constants: code 4 returns SYNCHRONIZE_DISCONNECT, while an
        // unknown code such as 9 or -1 returns NONE instead of null.
        for (HmSimpleCameraDeviceConnectState tempState : values()) {
            if (tempState.getStateCode() == code) {
                return tempState;
            }
        }
        return NONE;
    }

    /**
     * 获取状态的code码
     *
     * @return stateCode
     */
    public int getStateCode() {
        return mStateCode;
    }
}
