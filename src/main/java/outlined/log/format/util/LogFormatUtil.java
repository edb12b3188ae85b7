package outlined.log.format.util;

import com.huawei.camera2.utils.Log;
import java.util.List;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class LogFormatUtil {
    private LogFormatUtil() {
    }

    /**
     * Logs the joined message at error level under the given tag.
     */
    public static void logException(Exception exception, StringBuilder builder, String tag) {
        // A null exception message is appended as "null". A null exception throws
        // NullPointerException.
        Log.error(tag, builder.append(exception.getMessage()).toString());
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logPair(String prefix, String value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the list's size after the message at debug level.
     */
    public static void logList(List<?> list, StringBuilder builder, String tag) {
        // Logs only the element count, never the elements. A null list throws
        // NullPointerException.
        Log.debug(tag, builder.append(list.size()).toString());
    }
}
