package outlined.common.util.helper;

import android.util.Size;
import com.huawei.camera2.utils.Log;
import java.util.List;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder formatMessage(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs the joined message at error level under the given tag.
     */
    public static void logException(Exception exception, StringBuilder builder, String tag) {
        // A null exception message is appended as "null"; the caller's builder keeps the text.
        Log.error(tag, builder.append(exception.getMessage()).toString());
    }

    /**
     * Adds a size of the given width and height to the list.
     */
    public static void addSize(int width, int height, List<Size> sizes) {
        // List.add puts the size at the end of the list. An unmodifiable list throws
        // UnsupportedOperationException.
        sizes.add(new Size(width, height));
    }
}
