/*
 * Stand-in for com.huawei.media.gallery.util.logutils.LogUtils of the maker's gallery library: logging helpers.
 */
package com.huawei.media.gallery.util.logutils;

/**
 * Logging helpers.
 */
public final class LogUtils {
    private static final int KEPT_TAIL = 1;

    private LogUtils() {
    }

    /**
     * Hides a file path for the log: only its last path element is kept, each earlier element is replaced by "*".
     *
     * @param path the path
     * @return the hidden path, or the text "null"
     */
    public static String garbleFilePath(String path) {
        if (path == null) {
            return "null";
        }
        String[] parts = path.split("/", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append('/');
            }
            boolean kept = i >= parts.length - KEPT_TAIL;
            sb.append(kept || parts[i].isEmpty() ? parts[i] : "*");
        }
        return sb.toString();
    }
}
