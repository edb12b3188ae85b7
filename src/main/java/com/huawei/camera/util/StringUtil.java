package com.huawei.camera.util;

import java.util.List;

/**
 * String helpers of the camera package, the same as {@link com.huawei.camera2.utils.StringUtil}.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /**
     * Whether a string is null or empty.
     *
     * @param value the string
     * @return true when null or empty
     */
    public static boolean isEmptyString(String value) {
        return com.huawei.camera2.utils.StringUtil.isEmptyString(value);
    }

    /**
     * Splits a string at each occurrence of a separator (taken literally).
     *
     * @param value the string
     * @param separator the separator
     * @return the parts
     */
    public static List<String> split(String value, String separator) {
        // Unlike String.split, the separator is not a regular expression.
        return com.huawei.camera2.utils.StringUtil.split(value, separator);
    }
}
