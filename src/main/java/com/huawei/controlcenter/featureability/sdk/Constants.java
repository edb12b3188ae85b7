/*
 * String names of packages and services plus integer result and error codes, where success is 0
 * and every failure code is negative.
 */
package com.huawei.controlcenter.featureability.sdk;

/**
 * Feature ability Constants
 *
 */
public class Constants {
    public static final String CAMERA_NAME = "com.huawei.camera";
    public static final String PACKAGE_NAME = "com.huawei.controlcenter";
    /**
     * Built at compile time by appending the service class path to PACKAGE_NAME; the suffix starts
     * with its own dot.
     */
    public static final String SERVICE_NAME = PACKAGE_NAME + ".fatransfer.service.FeatureAbilityRegisterService";
    public static final String CAMERA_SERVICE_NAME = PACKAGE_NAME + ".camera.service.CameraRegisterService";
    /**
     * Uses CAMERA_NAME as its prefix rather than PACKAGE_NAME.
     */
    public static final String CAMERA_CONTROLLER_SERVICE_NAME =
        CAMERA_NAME + ".controller.hm.HmCameraControllerService";
    public static final String REQ_TYPE_AUTH = "auth";
    public static final String BACK = "back";
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILURE = -1;
    public static final int ERR_INVALID_TOKEN = -1;
    public static final int HMS_AUTH_NOT_READY = -2000;
    public static final int HMS_AUTH_FAILED = -2002;
    public static final int ERR_BIND_FAILED = -1102;
    public static final int ERR_CONTEXT_NULL = -1101;
    /**
     * Shares -1101 with ERR_CONTEXT_NULL, so a switch cannot use both as case labels.
     */
    public static final int ERR_CONNECT_FAILED = -1101;
    public static final int ERR_INVALID_PARAM = -1001;
    public static final int ERR_NOT_SUPPORT = -1109;

    private Constants() {
    }
}
