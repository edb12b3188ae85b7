package com.huawei.camera.controller.hm;

/**
 * hmsdp连接中转状态.<br>
 *
 */
enum HmCameraDeviceConnectState {
    /**
     * 啥也没有.
     */
    NONE(0),
    /**
     * 已经连接上了.
     */
    ALREADY_CONNECTED(1),
    /**
     * 连接中.
     */
    CONNECTING(2),
    /**
     * 连接异常.
     */
    CONNECT_ERROR(3),
    /**
     * 连接成功.
     */
    CONNECTED(4),
    /**
     * 连接断开.
     */
    DISCONNECTED(5),
    /**
     * 连接失败.
     */
    CONNECT_FAIL(6),
    /**
     * 远端断连.
     */
    REMOTE_DISCONNECTED(110),
    /**
     * 本端断连.
     */
    SOURCE_DISCONNECT(111),
    /**
     * 服务请求中.
     */
    SERVICE_REQUESTING(10),
    /**
     * 服务请求异常.
     */
    SERVICE_REQUEST_ERROR(11),
    /**
     * 服务启动成功.
     */
    SERVICE_START(12),
    /**
     * 服务已停止(异常).
     */
    SERVICE_ABNORMAL(13),
    /**
     * 服务已停止(断连).
     */
    SERVICE_STOP(14),

    /**
     * 服务已暂停.
     */
    SERVICE_PAUSE(24),

    /**
     * 服务已恢复.
     */
    SERVICE_RESUME(25),

    /**
     * 启动分布式相机成功，但是未获取到分布式相机.
     */
    SERVICE_SELECT_SUCCESS_BUT_NOT_START(26),

    /**
     * 源端开了相机权限，但是副端未开相机权限.
     */
    SERVICE_CAMERA_SENSITIVE_PERMISSION_OFF(224),

    /**
     * 源端开了麦克风权限，但是副端未开麦克风权限.
     */
    SERVICE_MIC_SENSITIVE_PERMISSION_OFF(225),

    /**
     * 副端发现相机丢失.
     */
    SERVICE_CAMERA_LOST(226),

    /**
     * 副端灭屏.
     */
    SERVICE_SINK_SCREEN_OFF(227),

    /**
     * 开启成功，且更新了在Config中的cameraID.
     */
    SERVICE_UPDATE_CAMERA_START(15),
    /**
     * 开启成功，但未更新在Config中的cameraID.
     */
    SERVICE_UPDATE_CAMERA_START_FAIL(16),
    /**
     * 正在请求 star camera.
     */
    SERVICE_CAMERA_STARTING(17),

    /**
     * star camera 请求成功.
     */
    SERVICE_CAMERA_STARTED(18),
    /**
     * star camera 请求失败.
     */
    SERVICE_CAMERA_START_FAIL(19),
    /**
     * 正在请求 stop camera.
     */
    SERVICE_CAMERA_STOPPING(20),
    /**
     * stop camera 请求成功.
     */
    SERVICE_CAMERA_STOPPED(21),
    /**
     * stop camera 请求失败.
     */
    SERVICE_CAMERA_STOP_FAIL(22),
    /**
     * connected local device.
     */
    CONNECT_LOCAL_DEVICE(23),;

    /** state. */
    int mStateCode;

    /**
     * Codes are neither contiguous nor in declaration order. For example, REMOTE_DISCONNECTED is
     * 110 while SERVICE_REQUESTING is 10. Compare codes through getStateCode, never through
     * ordinal().
     */
    HmCameraDeviceConnectState(int stateCode) {
        mStateCode = stateCode;
    }

    /**
     * Every code in this enum is unique, so a code identifies exactly one constant.
     */
    public int getStateCode() {
        return mStateCode;
    }
}
