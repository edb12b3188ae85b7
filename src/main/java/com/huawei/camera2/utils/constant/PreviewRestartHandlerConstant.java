package com.huawei.camera2.utils.constant;

/**
 * This is a constant class of preview restart handler
 */
public class PreviewRestartHandlerConstant {
    /**
     * Invalid priority
     */
    public static final int NOT_HANDLE = -1;

    public static final int RENRIREL_FLASH = 10;

    private PreviewRestartHandlerConstant() {
    }
}
