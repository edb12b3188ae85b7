package com.lanvotro.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public final class IOUtility {
    private static final int BUFFER_SIZE = 8192;

    private IOUtility() {
    }

    /**
     * Copies everything the input holds to the output; neither stream is closed.
     *
     * @param in the input
     * @param out the output
     * @return the number of bytes copied
     * @throws IOException when reading or writing fails
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        int read;
        // read returns -1 only at the end of the input, so a short read just loops again. An input
        // that never ends blocks the copy.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            // The total is a long so that counts over 2 GB do not overflow.
            total += read;
        }
        return total;
    }
}
