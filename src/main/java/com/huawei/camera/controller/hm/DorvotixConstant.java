/*
 * Holds the timeouts, JSON and request keys, and integer codes for device and device-service
 * events, plus one lookup table from those event codes to tip codes. Several events share a tip,
 * e.g. both connect failure and service abnormal map to CONNECT_FAIL. Device event codes lie in
 * the 100s and service event codes in the 200s, so both sets can key the same table without
 * collisions. The private constructor prevents instances.
 */
package com.huawei.camera.controller.hm;

import android.util.SparseIntArray;

/**
 * DORVOTIX constant interface
 *
 */
class DorvotixConstant {
    /**
     * 60 * 1000 = 60 000 ms.
     */
    static final long DORVOTIX_COMMON_TIMEOUT = 60 * 1000L;
    /**
     * 10 * 1000 = 10 000 ms.
     */
    static final long DORVOTIX_START_SERVICE_TIMEOUT = 10 * 1000L;
    static final String CAMERA_EXTEND_INFOS = "extendInfos";
    static final String CAMERA_CAPABILITY = "CAMERA_CAPABILITY";
    static final String CAMERA_LOCATION = "CAMERA_LOCATION";
    static final int SERVICE_REQUEST_KEY_REQUEST_FROM = 1;
    static final int SERVICE_REQUEST_KEY_SELECT_DEVICE_FROM = 2;
    static final int SERVICE_REQUEST_KEY_IS_FIRST_VERIFY = 3;
    static final String SERVICE_REQUEST_VALUE_DISTRIBUTE_CAMERA = "distribute_camera_controller";
    static final String SERVICE_REQUEST_VALUE_HYPER_TERMINAL = "super_terminal";
    static final String SERVICE_REQUEST_VALUE_FIRST_CONNECT = "first_connect";
    /**
     * Negative sentinel kept apart from EVENT_CODE_SUCCESS, which is 0.
     */
    static final int EVENT_CODE_NOT_EXIST = -1;
    static final int EVENT_CODE_SUCCESS = 0;
    /**
     * Keys read from the event info map by DorvotixEventDispatcher when a connection fails; a
     * missing or non-Integer value is taken as 0 there.
     */
    static final String KEY_ERROR_CODE = "errorCode";
    static final String KEY_SOFTBUS_ERROR_CODE = "softbusError";
    static final SparseIntArray ALL_CONNECT_TIPS_CODE_MAP;

    private DorvotixConstant() {

    }

    static {
        // Built once during class initialization through an anonymous SparseIntArray subclass
        // whose initializer block fills it. SparseIntArray.get returns 0 for an unmapped key, so
        // codes without an entry, such as device connect 101, give 0. Example: session busy 128,
        // remote in work 129 and service camera lost 228 all give DEVICE_BUSY 8007.
        ALL_CONNECT_TIPS_CODE_MAP = new SparseIntArray() {
            {
                put(DeviceEventCode.EVENT_DEVICE_CONNECT_FAILED, AllConnectTipsCode.CONNECT_FAIL);
                put(DeviceServiceEventCode.EVENT_DEVICE_SERVICE_ABNORMAL, AllConnectTipsCode.CONNECT_FAIL);
                put(DeviceEventCode.EVENT_DEVICE_CONNECT_TIMEOUT, AllConnectTipsCode.CONNECT_TIMEOUT);
                put(DeviceEventCode.EVENT_DEVICE_LOST, AllConnectTipsCode.DEVICE_LOST);
                put(DeviceEventCode.EVENT_DEVICE_CONNECT_SESSION_BUSY, AllConnectTipsCode.DEVICE_BUSY);
                put(DeviceEventCode.EVENT_DEVICE_REMOTE_IN_WORK, AllConnectTipsCode.DEVICE_BUSY);
                put(DeviceServiceEventCode.EVENT_DEVICE_SERVICE_CAMERA_LOST, AllConnectTipsCode.DEVICE_BUSY);
                // Both waiting-for-confirm and already-confirmed permission events map to the same
                // WAIT_CONFIRM tip.
                put(DeviceEventCode.EVENT_DEVICE_CAMERA_SENSITIVE_PERMISSION_WAITING_CONFIRM,
                    AllConnectTipsCode.WAIT_CONFIRM);
                put(DeviceEventCode.EVENT_DEVICE_CAMERA_SENSITIVE_PERMISSION_CONFIRMED,
                    AllConnectTipsCode.WAIT_CONFIRM);
                put(DeviceEventCode.EVENT_DEVICE_CAMERA_SENSITIVE_PERMISSION_OFF,
                    AllConnectTipsCode.PERMISSION_FORBIDDEN);
                put(DeviceEventCode.EVENT_DEVICE_CAMERA_SENSITIVE_PERMISSION_TIMEOUT,
                    AllConnectTipsCode.TIMEOUT_NOT_CONFIRM);
                // Screen-lock timeout shares TIMEOUT_NOT_CONFIRM with the permission timeout
                // above.
                put(DeviceEventCode.EVENT_DEVICE_SCREEN_LOCKED_TIMEOUT, AllConnectTipsCode.TIMEOUT_NOT_CONFIRM);
                put(DeviceEventCode.EVENT_DEVICE_SCREEN_LOCKED_WAITING_CONFIRM, AllConnectTipsCode.WAIT_UNLOCK);
                put(DeviceEventCode.EVENT_DEVICE_SCREEN_LOCKED, AllConnectTipsCode.WAIT_UNLOCK);
                put(DeviceServiceEventCode.EVENT_DEVICE_SERVICE_CAMERA_SINK_DISPLAY_OFF,
                    AllConnectTipsCode.REMOTE_STOP_CAMERA);
                put(DeviceServiceEventCode.EVENT_DEVICE_SERVICE_CAMERA_RELEASE,
                    AllConnectTipsCode.REMOTE_STOP_CAMERA);
            }
        };
    }

    /**
     * Device-level codes, all between 101 and 140; only some have entries in
     * ALL_CONNECT_TIPS_CODE_MAP.
     */
    static final class DeviceEventCode {
        static final int EVENT_DEVICE_CONNECT = 101;
        static final int EVENT_DEVICE_DISCONNECT = 102;
        static final int EVENT_DEVICE_CONNECT_FAILED = 103;
        static final int EVENT_DEVICE_REMOTE_ACTIVE_DISCONNECT = 110;
        static final int EVENT_DEVICE_CONNECT_TIMEOUT = 127;
        static final int EVENT_DEVICE_LOST = 126;
        static final int EVENT_DEVICE_SCREEN_LOCKED = 140;
        static final int EVENT_DEVICE_SCREEN_LOCKED_TIMEOUT = 138;
        static final int EVENT_DEVICE_SCREEN_LOCKED_USER_UNLOCK = 139;
        static final int EVENT_DEVICE_SCREEN_LOCKED_WAITING_CONFIRM = 137;
        static final int EVENT_DEVICE_CAMERA_SENSITIVE_PERMISSION_OFF = 133;
        static final int EVENT_DEVICE_CAMERA_SENSITIVE_PERMISSION_TIMEOUT = 135;
        static final int EVENT_DEVICE_CAMERA_SENSITIVE_PERMISSION_CONFIRMED = 134;
        static final int EVENT_DEVICE_CAMERA_SENSITIVE_PERMISSION_WAITING_CONFIRM = 132;
        static final int EVENT_DEVICE_MIC_SENSITIVE_PERMISSION_OFF = 136;
        static final int EVENT_DEVICE_CONNECT_SESSION_BUSY = 128;
        static final int EVENT_DEVICE_REMOTE_IN_WORK = 129;
    }

    /**
     * Device-service codes, all between 201 and 239, so none overlap the device-level codes.
     */
    static final class DeviceServiceEventCode {
        static final int EVENT_DEVICE_SERVICE_ABNORMAL = 227;
        static final int EVENT_DEVICE_SERVICE_CAMERA_LOST = 228;
        static final int EVENT_DEVICE_SERVICE_CAMERA_SINK_DISPLAY_OFF = 229;
        static final int EVENT_DEVICE_SERVICE_CAMERA_RELEASE = 230;
        static final int EVENT_DEVICE_SERVICE_CAMERA_NOT_SUPPORT = 231;
        static final int EVENT_DEVICE_SERVICE_CAMERA_SENSOR_PRIVACY_CLOSE = 238;
        static final int EVENT_DEVICE_SERVICE_CAMERA_SENSOR_PRIVACY_OPEN = 239;
        static final int EVENT_DEVICE_SERVICE_UPDATE = 201;
        static final int EVENT_DEVICE_SERVICE_PAUSE = 203;
        static final int EVENT_DEVICE_SERVICE_START = 204;
        static final int EVENT_DEVICE_SERVICE_STOP = 205;
        static final int EVENT_DEVICE_SERVICE_VIEW_DISPLAY = 233;
    }

    /**
     * Tip codes returned by ALL_CONNECT_TIPS_CODE_MAP, all in the 8000s.
     */
    static final class AllConnectTipsCode {
        static final int CONNECT_FAIL = 8002;
        static final int CONNECT_TIMEOUT = 8003;
        static final int DEVICE_LOST = 8005;
        static final int DEVICE_BUSY = 8007;
        static final int WAIT_CONFIRM = 8009;
        static final int PERMISSION_FORBIDDEN = 8010;
        static final int TIMEOUT_NOT_CONFIRM = 8012;
        static final int WAIT_UNLOCK = 8014;
        static final int REMOTE_STOP_CAMERA = 8017;
    }
}
