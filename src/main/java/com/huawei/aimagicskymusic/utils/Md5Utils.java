package com.huawei.aimagicskymusic.utils;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * MD5 digests of strings.
 */
public final class Md5Utils {
    private static final String TAG = "Md5Utils";

    private Md5Utils() {
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes of the string as lower-case hex.
     *
     * @param source the string to digest
     * @return the hex digest, or an empty string when MD5 is unavailable or source is null
     */
    public static String getMD5String(String source) {
        // Null and a missing MD5 both give an empty string, so callers cannot tell the two apart.
        if (source == null) {
            return "";
        }
        try {
            // UTF-8 fixes the bytes, so the same string gives the same digest on every device.
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255, so -1 prints as ff. Locale.ENGLISH
                // keeps the digits ASCII.
                builder.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "MD5 not available: " + e.getMessage());
            return "";
        }
    }
}
