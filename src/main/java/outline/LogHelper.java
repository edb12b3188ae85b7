package outline;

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
    public static StringBuilder startBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Joins the given texts in order.
     */
    public static String concat(String first, long second) {
        // The long is written in decimal; for example "n=" and 5 give "n=5".
        return first + second;
    }

    /**
     * Logs the list's size after the message at debug level.
     */
    public static void appendListSize(List<?> list, StringBuilder builder, String tag) {
        // Appends to the caller's builder, which keeps the size after the call. A null list
        // throws.
        Log.debug(tag, builder.append(list.size()).toString());
    }
}
