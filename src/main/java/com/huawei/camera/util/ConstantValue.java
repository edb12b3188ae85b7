package com.huawei.camera.util;

/**
 * This class contains global variables of camera.
 */
public class ConstantValue {

    /**
     * Evaluated once at class load, so the app context must already be available when this class
     * is first used.
     */
    public static final int PREVIEW_MARGIN_TOP = AppUtil.dpToPixel(42);

}
