package com.huawei.camera2.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checksums of saved pictures, used to check that what was read back from storage is what was written.
 */
public final class ImageChecksumUtil {
    private static final String TAG = "ImageChecksumUtil";

    private static final String SHA_256 = "SHA-256";

    private ImageChecksumUtil() {
    }

    /**
     * Returns the SHA-256 digest of the given bytes.
     *
     * @param data the bytes, for example a JPEG
     * @return the 32-byte digest, or null when data is null or the digest is not available
     */
    public static byte[] getSha256CheckSum(byte[] data) {
        if (data == null) {
            Log.warn(TAG, "getSha256CheckSum: data is null");
            return null;
        }
        try {
            // A new MessageDigest per call, so concurrent calls share no state; an empty array
            // still gives 32 bytes.
            return MessageDigest.getInstance(SHA_256).digest(data);
        } catch (NoSuchAlgorithmException e) {
            Log.error(TAG, "getSha256CheckSum: " + e.getMessage());
            // To the caller, this null looks the same as the null for null data.
            return null;
        }
    }
}
