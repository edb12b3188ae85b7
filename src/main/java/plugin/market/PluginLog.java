/*
 * Wraps android.util.Log with level gating. Debug and info output is switched on or off once, at
 * class load, from extra static flag fields looked up on android.util.Log by reflection. Warn and
 * error always log when tag and message are non-null. If the class or any of the three fields is
 * missing, debug and info both stay on. The format methods accept "{}" placeholders.
 */
package plugin.market;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.regex.PatternSyntaxException;

public final class PluginLog {
    private static final String LOG_TAG = String
            .join("_", "PluginMarket", PluginLog.class.getSimpleName());
    private static Field moduleLogField = null;
    private static Field infoField = null;
    private static Class<?> logClass = null;
    private static boolean debugEnabled;
    private static boolean infoEnabled;

    // log level: VERBOSE = 2, DEBUG = 3, INFO = 4, WARN = 5, ERROR = 6, ASSERT = 7
    static {
        try {
            logClass = Class.forName("android.util.Log");
            // The result is unused, but a missing field throws NoSuchFieldException and sends
            // initialization to the fallback that enables everything.
            logClass.getDeclaredField("HWLog");
            moduleLogField = logClass.getDeclaredField("HWModuleLog");
            infoField = logClass.getDeclaredField("HWINFO");
            isLoggable(Log.VERBOSE);
            debugEnabled = isLoggable(Log.DEBUG);
            infoEnabled = isLoggable(Log.INFO);
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "Initialize plugin market log ClassNotFoundException.");
            debugEnabled = true;
            infoEnabled = true;
        } catch (NoSuchFieldException e) {
            Log.e(LOG_TAG, "Initialize plugin market log Exception:" + e.getMessage());
            debugEnabled = true;
            infoEnabled = true;
        }
    }

    private PluginLog() {
    }

    /**
     * The message comes first and the tag second, unlike the other methods.
     */
    public static void debug(Object msg, String tag) {
        if (tag != null && msg != null && debugEnabled) {
            Log.d(tag, msg.toString());
        }
    }

    public static void debugFormat(String tag, String format, Object... formatArgs) {
        if (tag != null && debugEnabled) {
            Log.d(tag, format(format, formatArgs));
        }
    }

    public static void error(String tag, String msg) {
        if (tag != null && msg != null) {
            Log.e(tag, msg);
        }
    }

    /**
     * Rewrites each "{}" to "%s" and formats with the English locale, e.g. "size {} of {}" with 3
     * and 5 gives "size 3 of 5". A format error returns the raw pattern after a "Log syntax error
     * : " prefix instead of throwing.
     */
    private static <T> String format(String format, T[] formatArgs) {
        try {
            return String.format(Locale.ENGLISH, format.replaceAll("\\{\\}", "%s"), formatArgs);
        } catch (PatternSyntaxException | IllegalFormatException ignored) {
            return "Log syntax error : ".concat(format);
        }
    }

    public static void info(String tag, String msg) {
        if (tag != null && msg != null && infoEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void infoFormat(String tag, String format, Object... formatArgs) {
        if (tag != null && infoEnabled) {
            Log.i(tag, format(format, formatArgs));
        }
    }

    /**
     * True when the info flag field is set, or when the module flag is set and the fixed tag is
     * loggable at logLevel, because && binds before ||. Returns true if the fields were not found
     * or reading them fails.
     */
    private static boolean isLoggable(int logLevel) {
        if (infoField != null && moduleLogField != null) {
            try {
                Log.d(LOG_TAG, String.format(Locale.ENGLISH, "%s, %s, %s",
                        infoField.getBoolean(null), moduleLogField.getBoolean(null),
                        Log.isLoggable("HwPluginMarket", logLevel)));
                return infoField.getBoolean(null) || moduleLogField.getBoolean(null) && Log
                        .isLoggable("HwPluginMarket", logLevel);
            } catch (IllegalArgumentException | IllegalAccessException ignored) {
            }
        }

        return true;
    }

    public static void warn(String tag, String msg) {
        if (tag != null && msg != null) {
            Log.w(tag, msg);
        }
    }
}
