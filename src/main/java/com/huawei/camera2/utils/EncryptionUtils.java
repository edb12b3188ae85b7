package com.huawei.camera2.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Digests of downloaded files, to check them against the digests the server gives.
 */
public final class EncryptionUtils {
    private static final String TAG = "EncryptionUtils";

    private static final int BUFFER_SIZE = 8192;

    private EncryptionUtils() {
    }

    /**
     * Returns the SHA-256 digest of a file's contents, in lower case hex.
     *
     * @param file the file
     * @param version the version of the file's contents, for the log
     * @return the digest, or "" when the file cannot be read
     */
    public static String getSha256ContentsDigest(File file, long version) {
        // An empty string stands for both "no file" and "read failed", so callers comparing it
        // with a server digest get no match.
        if (file == null || !file.isFile()) {
            Log.warn(TAG, "no file to digest, version " + version);
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[BUFFER_SIZE];
            int read = in.read(buffer);
            while (read != -1) {
                digest.update(buffer, 0, read);
                read = in.read(buffer);
            }
            StringBuilder builder = new StringBuilder();
            // SHA-256 gives 32 bytes, so the result is 64 hex characters.
            for (byte each : digest.digest()) {
                // "%02x" pads and writes bytes unsigned: 10 gives "0a" and -1 gives "ff".
                // Locale.ROOT keeps the output to ASCII digits.
                builder.append(String.format(Locale.ROOT, "%02x", each));
            }
            return builder.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.error(TAG, "digest failed: " + e.getClass().getSimpleName());
            return "";
        }
    }
}
