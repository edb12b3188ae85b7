/*
 * Stand-in for com.huawei.secure.android.common.util.SafeString of the maker's secure SDK.
 */
package com.huawei.secure.android.common.util;

import android.util.Log;

/**
 * String operations that give a safe value instead of throwing on null text or bad indexes.
 */
public final class SafeString {
    private static final String TAG = "SafeString";

    private SafeString() {
    }

    /**
     * Replaces every occurrence of a text.
     *
     * @param text the text, may be null
     * @param target the text to replace
     * @param replacement its replacement
     * @return the result, or the text itself when any argument is null
     */
    public static String replace(String text, CharSequence target, CharSequence replacement) {
        if (text == null || target == null || replacement == null) {
            return text;
        }
        return text.replace(target, replacement);
    }

    /**
     * Returns the part of a text from an index.
     *
     * @param text the text, may be null
     * @param beginIndex the first index
     * @return the part, or "" when the text is null or the index is out of range
     */
    public static String substring(String text, int beginIndex) {
        if (text == null || beginIndex < 0 || beginIndex > text.length()) {
            Log.e(TAG, "substring: bad arguments");
            return "";
        }
        return text.substring(beginIndex);
    }

    /**
     * Returns the part of a text between two indexes.
     *
     * @param text the text, may be null
     * @param beginIndex the first index
     * @param endIndex the index after the last
     * @return the part, or "" when the text is null or the indexes are out of range
     */
    public static String substring(String text, int beginIndex, int endIndex) {
        if (text == null || beginIndex < 0 || endIndex > text.length() || beginIndex > endIndex) {
            Log.e(TAG, "substring: bad arguments");
            return "";
        }
        return text.substring(beginIndex, endIndex);
    }
}
