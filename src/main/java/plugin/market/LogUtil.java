package plugin.market;

/**
 * Short-named logging calls of the plugin market files; each one hands over to {@link PluginLog}.
 */
public final class LogUtil {
    private LogUtil() {
    }

    /**
     * Logs a message at debug level; note the message comes first, the tag second.
     */
    public static void d(Object msg, String tag) {
        // Argument order differs from the other calls here: message first, tag second. A call with
        // two strings, such as d(tag, msg), binds to this method, so the tag is logged as the
        // message.
        PluginLog.debug(msg, tag);
    }

    /**
     * Logs a "{}"-placeholder message at debug level.
     */
    public static void d(String tag, String format, Object... formatArgs) {
        // With no format arguments, a call with two strings binds to d(Object, String) instead of
        // this method, and the format string is taken as the tag.
        PluginLog.debugFormat(tag, format, formatArgs);
    }

    /**
     * Logs a message at info level.
     */
    public static void i(String tag, String msg) {
        PluginLog.info(tag, msg);
    }

    /**
     * Logs a "{}"-placeholder message at info level.
     */
    public static void i(String tag, String format, Object... formatArgs) {
        PluginLog.infoFormat(tag, format, formatArgs);
    }

    /**
     * Logs a message at warn level.
     */
    public static void w(String tag, String msg) {
        PluginLog.warn(tag, msg);
    }

    /**
     * Logs a message at error level.
     */
    public static void e(String tag, String msg) {
        PluginLog.error(tag, msg);
    }
}
