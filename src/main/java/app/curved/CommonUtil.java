/*
 * Stateless static helpers: a close that logs a failure instead of throwing, an emptiness check
 * that accepts null, and two wrappers over Android's Formatter that turn a byte count into display
 * text with a unit.
 */
package app.curved;

import android.content.Context;
import android.text.format.Formatter;

import com.huawei.camera2.utils.Log;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;

/**
 * Small helpers shared by several areas: closing streams quietly, checking collections and
 * formatting file sizes for display.
 */
public final class CommonUtil {
    private static final String TAG = "CollectionUtil2";

    /**
     * The private constructor keeps the class from being instantiated, since every member is
     * static.
     */
    private CommonUtil() {
    }

    /**
     * Closes the stream or reader, logging a failure; a null one is ignored.
     *
     * @param closeable what to close
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Only IOException is caught, so a RuntimeException thrown by close still reaches the
            // caller.
            Log.error(TAG, "close failed: " + e.getMessage());
        }
    }

    /**
     * Whether the collection is null or has no element.
     *
     * @param collection the collection
     * @return true when null or empty
     */
    public static boolean isEmpty(Collection<?> collection) {
        // The null test runs first, so a null collection returns true before isEmpty is ever
        // called on it.
        return collection == null || collection.isEmpty();
    }

    /**
     * Formats a size in bytes as a short text with its unit, such as "12 MB".
     *
     * @param context the context for the locale and unit strings
     * @param size the size in bytes
     * @return the text
     */
    public static String formatSize(Context context, long size) {
        // The short form rounds to fewer digits than formatFileSize below, which suits narrow
        // labels.
        return Formatter.formatShortFileSize(context, size);
    }

    /**
     * Formats a file size in bytes as a text with its unit, such as "12.34 MB".
     *
     * @param context the context for the locale and unit strings
     * @param fileSize the size in bytes
     * @return the text
     */
    public static String formatFileSize(Context context, long fileSize) {
        return Formatter.formatFileSize(context, fileSize);
    }
}
