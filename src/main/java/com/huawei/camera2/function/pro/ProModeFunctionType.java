/*
 * Holds seven distinct int constants, numbered 0 through 6, one for each pro-mode function type.
 */
package com.huawei.camera2.function.pro;

public class ProModeFunctionType {
    public static final int PRO_METERING = 0;
    public static final int PRO_ISO = 1;
    public static final int PRO_EXPOSURE_TIME = 2;
    public static final int PRO_EV = 3;
    public static final int PRO_AF = 4;
    public static final int PRO_WB = 5;
    public static final int PRO_MINI_BUTTON = 6;

    /**
     * Being private, it stops other classes from creating instances, so the class only holds
     * constants.
     */
    private ProModeFunctionType() {

    }
}
