/*
 * Integer service codes, with 0 as the default and 1 and 2 for the named services.
 */
package com.huawei.controlcenter.continuity.constants;

/**
 * 定义serviceCode
 */
public class ServiceCode {
    /**
     * 默认值
     */
    public static final int DEFAULT_SERVICE_CODE = 0;

    /**
     * DMSDP的serviceCode
     */
    public static final int DORVOTIX_SERVICE_CODE = 1;

    /**
     * 断开连接的serviceCode
     */
    public static final int DISCONNECT_SERVICE_CODE = 2;

    /**
     * Private constructor blocks instantiation.
     */
    private ServiceCode() {
    }
}
