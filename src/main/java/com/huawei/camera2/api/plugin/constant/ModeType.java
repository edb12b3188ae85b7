package com.huawei.camera2.api.plugin.constant;

/**
 * 
 * Constants defining mode type.
 *
 *
 */
public enum ModeType {
    /**
     * The order sets the ordinal values, so append new mode types at the end.
     */
    SINGLE_CAPTURE, MULTI_CAPTURE, VIDEO_CAPTURE
}
