/*
 * Scrambles a string in four steps: a left rotation of its characters, an XOR with the second key,
 * a right rotation, then an XOR with the first key. The public method chains the private helpers,
 * so each helper works on the string the previous one built, and each returns an empty string on
 * empty input.
 */
package com.huawei.camera2.codeutil;

import android.annotation.SuppressLint;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class SecurityCodeUtil {
    private static final String TAG = SecurityCodeUtil.class.getSimpleName();
    private static final Charset CHARSET = StandardCharsets.UTF_8;

    /**
     * Each input byte is XORed with every key byte in turn, so it ends up XORed with the XOR of
     * all key bytes; for key bytes 0x01 and 0x02 the combined mask is 0x03, turning 0x41 into
     * 0x42.
     */
    @SuppressLint("NewApi")
    private static String getXorString(String strInput, String str2) {
        if (StringUtil.isEmptyString(strInput)) {
            Log.error(TAG, "getXorString strInput is empty ");
            return "";
        }
        if (StringUtil.isEmptyString(str2)) {
            Log.error(TAG, "getXorString str2 is empty ");
            return "";
        }
        byte[] bt2 = str2.getBytes(CHARSET);
        byte[] bt1 = strInput.getBytes(CHARSET);
        for (int i = 0; i < bt1.length; i++) {
            int j = bt2.length;
            for (int k = 0; k < j; k++) {
                bt1[i] = (byte) (bt2[k] ^ bt1[i]);
            }
        }
        return new String(bt1, CHARSET);
    }

    private static String leftMoveString(String strInput, int moveCount) {
        if (StringUtil.isEmptyString(strInput)) {
            Log.error(TAG, "moveLeft strInput is empty ");
            return "";
        }
        // Rotates left by moveCount, so "abcd" with 1 gives "bcda": 'a' at 0 wraps to index 4 - 1
        // + 0 = 3; the wrap index stays in bounds while moveCount is between 0 and the length.
        char[] oldChar = strInput.toCharArray();
        char[] newChar = strInput.toCharArray();
        for (int i = 0; i < oldChar.length; i++) {
            int localTag = i - moveCount;
            if (localTag < 0) {
                newChar[oldChar.length - moveCount + i] = oldChar[i];
            } else {
                newChar[localTag] = oldChar[i];
            }
        }
        return new String(newChar);
    }

    private static String moveRight(String strInput, int moveCount) {
        if (StringUtil.isEmptyString(strInput)) {
            Log.error(TAG, "moveRight strInput is empty ");
            return "";
        }
        // Rotates right by moveCount, so "abcd" with 1 gives "dabc": 'd' at 3 reaches 4 and wraps
        // to 0.
        char[] oldChar = strInput.toCharArray();
        char[] newChar = strInput.toCharArray();
        for (int i = 0; i < oldChar.length; i++) {
            int localTag = i + moveCount;
            if (localTag >= oldChar.length) {
                newChar[localTag - oldChar.length] = oldChar[i];
            } else {
                newChar[localTag] = oldChar[i];
            }
        }
        return String.valueOf(newChar);
    }

    /**
     * multiStagesEncrypt.
     * @param strInput input
     * @param key1 1key
     * @param key2 2key
     * @param left left
     * @param right right
     * @return string
     */
    public static String multiStagesEncrypt(String strInput, String key1, String key2, int left, int right) {
        // Rejecting empty keys here keeps a helper from returning an empty string mid-chain.
        if (StringUtil.isEmptyString(strInput) || StringUtil.isEmptyString(key1) || StringUtil.isEmptyString(key2)) {
            Log.error(TAG, "the strInput is empty.");
            return "";
        }
        // Order matters: the left rotation and second key are applied first, the right rotation
        // and first key last.
        return getXorString(moveRight(getXorString(leftMoveString(strInput, left), key2), right), key1);
    }

}
