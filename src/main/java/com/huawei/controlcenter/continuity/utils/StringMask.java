package com.huawei.controlcenter.continuity.utils;

/**
 * 字符串掩码
 *
 */
public class StringMask {
    private static final int MASK_KEEP_LENGTH = 3;

    /**
     * mask an input string, keep the first and last MASK_KEEP_LENGTH
     * and replace the middle character with ***
     *
     * @param originStr to be mask string
     * @return masked string
     */
    public static String mask(String originStr) {
        if (originStr == null || originStr.isEmpty()) {
            return "";
        }
        int length = originStr.length();
        // Strings of length 3 or more keep three characters at each end, so "abcdefgh" becomes
        // "abc***fgh".
        if (length >= MASK_KEEP_LENGTH) {
            return originStr.substring(0, MASK_KEEP_LENGTH) + "***"
                + originStr.substring(length - MASK_KEEP_LENGTH, length);
        }
        // Strings of one or two characters are returned unchanged.
        return originStr;
    }
}
