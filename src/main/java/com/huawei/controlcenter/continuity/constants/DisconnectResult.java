/*
 * Integer codes reporting the outcome of a disconnect request: 0 and 1 give generic success or
 * error, while 100 to 105 give specific disconnect progress, failure, conflict and timeout states.
 */
package com.huawei.controlcenter.continuity.constants;

/**
 * 定义断开连接结果
 */
public class DisconnectResult {
    /**
     * 操作成功
     */
    public static final int RESULT_OK = 0;

    /**
     * 操作失败
     */
    public static final int RESULT_ERROR = 1;

    /**
     * 断开连接已开始
     */
    public static final int RESULT_DISCONNECT_STARTED = 100;

    /**
     * 断开连接成功
     */
    public static final int RESULT_DISCONNECT_DONE = 101;

    /**
     * 断开连接失败
     */
    public static final int RESULT_DISCONNECT_FAILED = 102;

    /**
     * 存在正在进行的连接设备
     */
    public static final int RESULT_EXIST_CONNECTING_DEVICE = 103;

    /**
     * 由其他APP调用
     */
    public static final int RESULT_CALL_BY_OTHER_APP = 104;

    /**
     * 断开连接超时
     */
    public static final int RESULT_TIMEOUT = 105;

    /**
     * Private, so the class only serves as a holder of constants.
     */
    private DisconnectResult() {
    }
}
