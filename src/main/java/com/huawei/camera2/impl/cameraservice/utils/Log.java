package com.huawei.camera2.impl.cameraservice.utils;

import android.text.TextUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.reflect.Field;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.regex.PatternSyntaxException;

import javax.annotation.CheckReturnValue;

/**
 * Log extends android log, with possibility of allowing log per module
 *
 */
public final class Log {
    // android log class
    private static Class<?> logClass;

    // using reflector get android trace by reflection
    private static SystemPropertiesReader traceHelper;

    // module log switches read from android.util.Log by reflection
    private static Field HWModuleLog;
    private static Field HWModuleInfo;
    public static final int DEFAULT_LEVEL = 0;

    private static boolean isDebuggable;
    private static boolean isInfoLoggable;
    private static boolean isVerboseLoggable;

    private String tag;
    private String message;
    private Domain domain;
    private boolean ended = false;

    // will be filled at Log.begin
    private long threadId;

    /**
     * log domains
     */
    public enum Domain {
        GUI("[GUI]"),
        WKF(""),
        SET("[SET]"),
        OPS(""),
        RPT(""),
        MISC("[MISC]");

        private String label;

        Domain(final String label) {
            this.label = label;
        }

        @Override
        public final String toString() {
            return label;
        }
    }

    static {
        String errorMessage = "";
        boolean initialized = false;
        try {
            logClass = Class.forName("android.util.Log");
            traceHelper = new SystemPropertiesReader("android.os.Trace");

            HWModuleLog = logClass.getDeclaredField("HWModuleLog");
            HWModuleInfo = logClass.getDeclaredField("HWINFO");

            isVerboseLoggable = isLoggable(2);
            isDebuggable = isLoggable(3);
            isInfoLoggable = isLoggable(4);
            initialized = true;
        } catch (ClassNotFoundException e) {
            // logged with an empty message below
        } catch (Exception e) {
            errorMessage = "" + ExceptionFormatter.getErrorMessage(e);
        }
        // on failure enable all levels
        if (!initialized) {
            android.util.Log.e("Log", errorMessage);
            isDebuggable = true;
            isInfoLoggable = true;
            isVerboseLoggable = true;
        }
    }

    /**
     * constructor
     *
     * @param tag     a tag
     * @param domain  a domain enum
     * @param message a message
     */
    private Log(final String tag, final Domain domain, final String message) {
        this.tag = tag;
        this.message = message;
        this.domain = domain;
    }

    /**
     * format a tag for android log, empty tags become ""
     *
     * @param tag a tag
     * @return a tag
     */
    public static String formatTag(String tag) {
        final String CAMERA_TAG_PREFIX = "";
        if (!TextUtils.isEmpty(tag)) {
            return CAMERA_TAG_PREFIX + tag;
        } else {
            return CAMERA_TAG_PREFIX + "";
        }
    }

    /**
     * log debug message
     *
     * @param tag     used to mark the logging source
     * @param message log message
     * @return:0:success -1:failed or not output
     */
    public static int debug(final String tag, final String message) {
        if (tag == null || message == null || !isDebuggable) {
            return -1;
        }
        return android.util.Log.i(formatTag(tag), message);
    }

    /**
     * log debug message with domain
     *
     * @param tag     used to mark the logging source
     * @param domain  log domain
     * @param message log message
     */
    public static void debugWithDomain(final String tag, final Domain domain, final String message) {
        debug(domain.label + tag, message);
    }

    /**
     * log debug format message
     *
     * @param tag     used to mark the logging source
     * @param format  log message format
     * @param objects log objects
     */
    public static void debugFormat(final String tag, final String format, final Object... objects) {
        if (isDebuggable) {
            android.util.Log.i(formatTag(tag), format(format, objects));
        }
    }

    /**
     * log error
     *
     * @param tag     used to mark the logging source
     * @param message the error message
     * @return the unique error code
     */
    public static int error(final String tag, final String message) {
        if (tag == null || message == null) {
            return -1;
        }
        return android.util.Log.e(formatTag(tag), message);
    }

    /**
     * log error with domain
     *
     * @param tag     used to mark the logging source
     * @param domain  log domain
     * @param message the error message
     */
    public static void errorWithDomain(final String tag, final Domain domain, final String message) {
        error(domain.label + tag, message);
    }

    /**
     * log exception
     *
     * @param tag message prefix
     * @param e   exception object
     */
    public static void logException(final String tag, final Exception e) {
        android.util.Log.e(formatTag("PipelineConfigUtil"), tag + e.getMessage());
    }

    /**
     * log a failed assertion; execution goes on
     *
     * @param tag     a tag to locate log module
     * @param message the assertion message
     */
    public static void logAssertion(final String tag, final String message) {
        error(tag, "Assertion failed: " + message);
    }

    /**
     * format string
     *
     * @param format a format string
     * @param last   parts
     */
    private static <T> String format(final String format, final T[] last) {
        try {
            return String.format(Locale.ENGLISH, format.replaceAll("\\{\\}", "%s"), last);
        } catch (PatternSyntaxException | IllegalFormatException e) {
            return "Log syntax errors : " + format;
        }
    }

    /**
     * log info level message
     *
     * @param tag     a tag to locate log module
     * @param message a message
     * @return: 0:success -1:failed or not output
     */
    public static int info(final String tag, final String message) {
        if (tag == null || message == null || !isInfoLoggable) {
            return -1;
        }
        return android.util.Log.i(formatTag(tag), message);
    }

    /**
     * log info with domain
     *
     * @param tag     a tag to locate log module
     * @param domain  a domain enum
     * @param message a message
     */
    public static void infoWithDomain(final String tag, final Domain domain, final String message) {
        info(domain.label + tag, message);
    }

    /**
     * log info format message
     *
     * @param tag    a tag to locate log module
     * @param format a format string
     * @param last   parts
     */
    public static void infoFormat(final String tag, final String format, final Object... last) {
        if (isInfoLoggable) {
            android.util.Log.i(formatTag(tag), format(format, last));
        }
    }

    /**
     * check the module log switches by reflection
     *
     * @param level for verbose or debug or info level
     * @return logable or not
     */
    @SuppressFBWarnings("REC_CATCH_EXCEPTION")
    private static boolean isLoggable(final int level) {
        if (HWModuleInfo == null || HWModuleLog == null) {
            return true;
        }
        try {
            // HWINFO enables all logs
            if (HWModuleInfo.getBoolean(null)) {
                return true;
            }

            // HWModuleLog off disables the log
            if (!HWModuleLog.getBoolean(null)) {
                return false;
            }
            // otherwise ask android for the level
            return android.util.Log.isLoggable("HwCamera", level);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * log verbose level message
     *
     * @param message message
     */
    public static void verbose(final String message) {
        if (isVerboseLoggable) {
            android.util.Log.i(formatTag(""), message);
        }
    }

    /**
     * log the quick preview configuration at verbose level
     *
     * @param last parts
     */
    public static void logQuickPreviewConfig(final Object... last) {
        if (isVerboseLoggable) {
            android.util.Log.i(formatTag(""), format("configureQuickPreview quickPreviewKey: {}", last));
        }
    }

    /**
     * log warning message
     *
     * @param tag     is used to mark the logging source
     * @param message is the warning message
     */
    public static void warn(final String tag, final String message) {
        if (tag != null && message != null) {
            android.util.Log.w(tag, message);
        }
    }

    /**
     * begin a log flow: logs the begin message and starts an android trace section
     *
     * @param tag     a tag
     * @param domain  a domain
     * @param message a message
     * @return a newly constructed log instance.
     */
    @CheckReturnValue
    public static Log begin(final String tag, final Domain domain, final String message) {
        Log log = new Log(tag, domain, message);
        log.threadId = Thread.currentThread().getId();

        // print the begin message when info logging is enabled
        if (isInfoLoggable) {
            android.util.Log.i(formatTag((domain != null) ? domain.label + tag : tag), message + " begin.");
        }

        // print trace
        traceHelper.invokeMethod("traceBegin", 1024L, message);

        return log;
    }

    /**
     * Begins a log flow from a tag and message parts, which are joined into the message.
     *
     * @param tag   a tag
     * @param parts the message parts
     * @return a newly constructed log instance.
     */
    public static Log begin(final String tag, final String... parts) {
        return begin(tag, (Domain) null, join(parts));
    }

    /**
     * Logs the end of a flow that was begun with the same tag and message parts.
     *
     * @param tag   a tag
     * @param parts the message parts
     */
    public static void end(final String tag, final String... parts) {
        if (isInfoLoggable) {
            android.util.Log.i(formatTag(tag), join(parts) + " end.");
        }
    }

    /**
     * Logs a debug message whose "{}" placeholders are filled with the arguments in turn.
     *
     * @param tag    a tag
     * @param format the message
     * @param args   the arguments
     * @return 0 on success, -1 when nothing is logged
     */
    public static int debug(final String tag, final String format, final Object... args) {
        return debug(tag, fill(format, args));
    }

    /**
     * Logs an info message whose "{}" placeholders are filled with the arguments in turn.
     *
     * @param tag    a tag
     * @param format the message
     * @param args   the arguments
     * @return 0 on success, -1 when nothing is logged
     */
    public static int info(final String tag, final String format, final Object... args) {
        return info(tag, fill(format, args));
    }

    /**
     * Logs an error message whose "{}" placeholders are filled with the arguments in turn.
     *
     * @param tag    a tag
     * @param format the message
     * @param args   the arguments
     * @return 0 on success, -1 when nothing is logged
     */
    public static int error(final String tag, final String format, final Object... args) {
        return error(tag, fill(format, args));
    }

    /**
     * Logs a warning whose "{}" placeholders are filled with the arguments in turn.
     *
     * @param tag    a tag
     * @param format the message
     * @param args   the arguments
     */
    public static void warn(final String tag, final String format, final Object... args) {
        warn(tag, fill(format, args));
    }

    /**
     * Logs a verbose message under a tag.
     *
     * @param tag     a tag
     * @param message the message
     */
    public static void verbose(final String tag, final String message) {
        if (isVerboseLoggable && message != null) {
            android.util.Log.i(formatTag(tag), message);
        }
    }

    /**
     * Logs a verbose message whose "{}" placeholders are filled with the arguments in turn.
     *
     * @param tag    a tag
     * @param format the message
     * @param args   the arguments
     */
    public static void verbose(final String tag, final String format, final Object... args) {
        verbose(tag, fill(format, args));
    }

    /**
     * Records a message of a domain at info level.
     *
     * @param tag     a tag
     * @param domain  the domain
     * @param message the message
     */
    public static void record(final String tag, final Domain domain, final String message) {
        infoWithDomain(tag, domain, message);
    }

    /**
     * Marks a branch that has nothing to do; it logs nothing.
     */
    public static void pass() {
        // A deliberate no-op: the call only marks the branch.
    }

    private static String join(final String[] parts) {
        StringBuilder builder = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                builder.append(part);
            }
        }
        return builder.toString();
    }

    /**
     * Replaces each "{}" of the message with the next argument; arguments left over are appended.
     */
    private static String fill(final String format, final Object[] args) {
        if (format == null) {
            return null;
        }
        if (args == null || args.length == 0) {
            return format;
        }
        StringBuilder builder = new StringBuilder();
        int argIndex = 0;
        int start = 0;
        int index = format.indexOf("{}");
        while (index >= 0 && argIndex < args.length) {
            builder.append(format, start, index).append(args[argIndex++]);
            start = index + 2;
            index = format.indexOf("{}", start);
        }
        builder.append(format.substring(start));
        while (argIndex < args.length) {
            builder.append(args[argIndex++]);
        }
        return builder.toString();
    }

    /**
     * ending a mandatory log
     */
    public final void end() {
        // end only once
        if (ended) {
            return;
        }

        long currentThreadId = Thread.currentThread().getId();
        if (threadId != currentThreadId) {
            // broken log assumption
            Log.warn(tag, "Log ended with different thread:" + threadId + "->" + currentThreadId
                    + " for " + tag + " " + message);
            return;
        }

        // print the end message when info logging is enabled
        if (isInfoLoggable) {
            android.util.Log.i(formatTag((domain != null) ? domain.label + tag : tag), message + " end.");
        }

        // end android trace
        traceHelper.invokeMethod("traceEnd", 1024L);

        // avoid ending twice
        ended = true;
    }
}
