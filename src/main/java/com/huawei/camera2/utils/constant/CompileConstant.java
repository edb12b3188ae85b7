package com.huawei.camera2.utils.constant;

/**
 * Used for compile-time
 */
public class CompileConstant {
    /**
     * compile flag of the project modules
     */
    public static final int FULL_COMPILE_FLAG = 0;
}
