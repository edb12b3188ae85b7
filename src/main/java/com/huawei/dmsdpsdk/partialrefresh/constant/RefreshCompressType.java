package com.huawei.dmsdpsdk.partialrefresh.constant;

/**
 * Partial refresh compressed image type
 */
public enum RefreshCompressType {
    /**
     * Original type, no compression
     */
    ORIGINAL(0),
    /**
     * JPEG type
     */
    JPEG(1);

    /**
     * Integer value carried for each type, e.g. JPEG maps to 1.
     */
    int code;

    RefreshCompressType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
