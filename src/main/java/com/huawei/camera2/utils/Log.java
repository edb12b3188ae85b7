package com.huawei.camera2.utils;

import android.os.SystemClock;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * The camera's log: writes through android.util.Log with a common tag prefix, adds an optional domain label, and
 * marks the begin and end of timed sections (a Log instance returned by begin/beginTrace is ended with end()).
 */
public final class Log {
    /**
     * Every tag is logged as this prefix plus the tag, with the domain label in between when one
     * is given.
     */
    private static final String TAG_PREFIX = "CAMERA3_";

    private static final String JLOG_CLASS_NAME = "android.util.Jlog";

    private static final long SLOW_TRACE_THRESHOLD_MS = 100L;

    private static final String PLACEHOLDER = "{}";

    private static volatile boolean isRemoteLogEnabled = false;

    private final String tag;

    private final Domain domain;

    private String message;

    private final long startTime;

    private final long threadId;

    private final long slowThreshold;

    private boolean isEnded = false;

    /**
     * Log domains: the label is put before the tag.
     */
    public enum Domain {
        GUI("[GUI]"),
        WKF("[WKF]"),
        SET("[SET]"),
        OPS("[OPS]"),
        RPT("[RPT]"),
        MISC("[MISC]");

        private final String label;

        Domain(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            // The label is what a Domain prints, so concatenating one gives "[GUI]", not "GUI".
            return label;
        }
    }

    /**
     * Only begin and createSlowTrace make instances; the start time and the thread are taken here.
     */
    private Log(String tag, Domain domain, String message, long slowThreshold) {
        this.tag = tag;
        this.domain = domain;
        this.message = message;
        this.slowThreshold = slowThreshold;
        // elapsedRealtime is monotonic, so a wall clock change does not skew the duration.
        this.startTime = SystemClock.elapsedRealtime();
        this.threadId = Thread.currentThread().getId();
    }

    private static String formatTag(String tag) {
        // A null or empty tag leaves only the prefix.
        return TAG_PREFIX + (TextUtils.isEmpty(tag) ? "" : tag);
    }

    private static String formatTag(String tag, Domain domain) {
        // For example, tag "Flash" with GUI gives "CAMERA3_[GUI]Flash".
        return domain == null ? formatTag(tag) : formatTag(domain.label + tag);
    }

    private static String safe(String message) {
        // android.util.Log rejects a null message, so null is logged as the text "null".
        return message == null ? "null" : message;
    }

    /**
     * Logs a message at debug level.
     *
     * @param tag the log source
     * @param message the message
     */
    public static void debug(String tag, String message) {
        android.util.Log.d(formatTag(tag), safe(message));
    }

    /**
     * Logs a message of a domain at debug level.
     *
     * @param tag the log source
     * @param domain the domain
     * @param message the message
     */
    public static void debug(String tag, Domain domain, String message) {
        android.util.Log.d(formatTag(tag, domain), safe(message));
    }

    /**
     * Logs a message and a throwable at debug level.
     *
     * @param tag the log source
     * @param message the message
     * @param throwable the throwable
     */
    public static void debug(String tag, String message, Throwable throwable) {
        android.util.Log.d(formatTag(tag), safe(message), throwable);
    }

    /**
     * Logs a message at info level.
     *
     * @param tag the log source
     * @param message the message
     */
    public static void info(String tag, String message) {
        android.util.Log.i(formatTag(tag), safe(message));
    }

    /**
     * Logs a message of a domain at info level.
     *
     * @param tag the log source
     * @param domain the domain
     * @param message the message
     */
    public static void info(String tag, Domain domain, String message) {
        android.util.Log.i(formatTag(tag, domain), safe(message));
    }

    /**
     * Logs a message and a throwable at info level.
     *
     * @param tag the log source
     * @param message the message
     * @param throwable the throwable
     */
    public static void info(String tag, String message, Throwable throwable) {
        android.util.Log.i(formatTag(tag), safe(message), throwable);
    }

    /**
     * Logs a message at warn level.
     *
     * @param tag the log source
     * @param message the message
     */
    public static void warn(String tag, String message) {
        android.util.Log.w(formatTag(tag), safe(message));
    }

    /**
     * Logs a message of a domain at warn level.
     *
     * @param tag the log source
     * @param domain the domain
     * @param message the message
     */
    public static void warn(String tag, Domain domain, String message) {
        android.util.Log.w(formatTag(tag, domain), safe(message));
    }

    /**
     * Logs a message and a throwable at warn level.
     *
     * @param tag the log source
     * @param message the message
     * @param throwable the throwable
     */
    public static void warn(String tag, String message, Throwable throwable) {
        android.util.Log.w(formatTag(tag), safe(message), throwable);
    }

    /**
     * Logs a message at error level.
     *
     * @param tag the log source
     * @param message the message
     */
    public static void error(String tag, String message) {
        android.util.Log.e(formatTag(tag), safe(message));
    }

    /**
     * Logs a message of a domain at error level.
     *
     * @param tag the log source
     * @param domain the domain
     * @param message the message
     */
    public static void error(String tag, Domain domain, String message) {
        android.util.Log.e(formatTag(tag, domain), safe(message));
    }

    /**
     * Logs a message and a throwable at error level.
     *
     * @param tag the log source
     * @param message the message
     * @param throwable the throwable
     */
    public static void error(String tag, String message, Throwable throwable) {
        android.util.Log.e(formatTag(tag), safe(message), throwable);
    }

    /**
     * Logs a message at verbose level.
     *
     * @param tag the log source
     * @param message the message
     */
    public static void verbose(String tag, String message) {
        android.util.Log.v(formatTag(tag), safe(message));
    }

    /**
     * Logs a message of a domain at verbose level.
     *
     * @param tag the log source
     * @param domain the domain
     * @param message the message
     */
    public static void verbose(String tag, Domain domain, String message) {
        android.util.Log.v(formatTag(tag, domain), safe(message));
    }

    /**
     * Fills the "{}" placeholders of a message with arguments, in order; arguments left over are appended.
     *
     * @param format the message with placeholders
     * @param args the arguments
     * @return the message
     */
    private static String format(String format, Object... args) {
        // Without arguments the format is logged as it is, "{}" included.
        if (args == null || args.length == 0) {
            return safe(format);
        }
        StringBuilder builder = new StringBuilder();
        String text = safe(format);
        int start = 0;
        int argIndex = 0;
        int index = text.indexOf(PLACEHOLDER);
        // Placeholders beyond the arguments stay as "{}": "a {} b {}" with 1 gives "a 1 b {}".
        while (index >= 0 && argIndex < args.length) {
            builder.append(text, start, index).append(String.valueOf(args[argIndex++]));
            start = index + PLACEHOLDER.length();
            index = text.indexOf(PLACEHOLDER, start);
        }
        builder.append(text.substring(start));
        while (argIndex < args.length) {
            // Extra arguments follow, each after a space: "x {}" with 1, 2 gives "x 1 2". A null
            // argument prints "null".
            builder.append(' ').append(String.valueOf(args[argIndex++]));
        }
        return builder.toString();
    }

    /**
     * Logs a message with "{}" placeholders at debug level.
     *
     * @param tag the log source
     * @param format the message with placeholders
     * @param args the arguments
     */
    public static void debug(String tag, String format, Object... args) {
        // Java picks the non-varargs overloads first, so a lone Throwable argument goes to
        // debug(String, String, Throwable) and is not formatted.
        debug(tag, format(format, args));
    }

    /**
     * Logs a message with "{}" placeholders at info level.
     *
     * @param tag the log source
     * @param format the message with placeholders
     * @param args the arguments
     */
    public static void info(String tag, String format, Object... args) {
        info(tag, format(format, args));
    }

    /**
     * Logs a message with "{}" placeholders at warn level.
     *
     * @param tag the log source
     * @param format the message with placeholders
     * @param args the arguments
     */
    public static void warn(String tag, String format, Object... args) {
        warn(tag, format(format, args));
    }

    /**
     * Logs a message with "{}" placeholders at error level.
     *
     * @param tag the log source
     * @param format the message with placeholders
     * @param args the arguments
     */
    public static void error(String tag, String format, Object... args) {
        error(tag, format(format, args));
    }

    /**
     * Logs a message with "{}" placeholders at verbose level.
     *
     * @param tag the log source
     * @param format the message with placeholders
     * @param args the arguments
     */
    public static void verbose(String tag, String format, Object... args) {
        verbose(tag, format(format, args));
    }

    /**
     * Short form of {@link #verbose(String, String)}.
     *
     * @param tag the log source
     * @param message the message
     */
    public static void v(String tag, String message) {
        verbose(tag, message);
    }

    /**
     * Short form of {@link #debug(String, String)}.
     *
     * @param tag the log source
     * @param message the message
     */
    public static void d(String tag, String message) {
        debug(tag, message);
    }

    /**
     * Short form of {@link #debug(String, String, Throwable)}.
     *
     * @param tag the log source
     * @param message the message
     * @param throwable the throwable
     */
    public static void d(String tag, String message, Throwable throwable) {
        debug(tag, message, throwable);
    }

    /**
     * Short form of {@link #info(String, String)}.
     *
     * @param tag the log source
     * @param message the message
     */
    public static void i(String tag, String message) {
        info(tag, message);
    }

    /**
     * Short form of {@link #info(String, String, Throwable)}.
     *
     * @param tag the log source
     * @param message the message
     * @param throwable the throwable
     */
    public static void i(String tag, String message, Throwable throwable) {
        info(tag, message, throwable);
    }

    /**
     * Short form of {@link #warn(String, String)}.
     *
     * @param tag the log source
     * @param message the message
     */
    public static void w(String tag, String message) {
        warn(tag, message);
    }

    /**
     * Short form of {@link #warn(String, String, Throwable)}.
     *
     * @param tag the log source
     * @param message the message
     * @param throwable the throwable
     */
    public static void w(String tag, String message, Throwable throwable) {
        warn(tag, message, throwable);
    }

    /**
     * Logs a throwable at warn level, with its text as the message.
     *
     * @param tag the log source
     * @param throwable the throwable
     */
    public static void w(String tag, Throwable throwable) {
        // A null throwable gives the message "null".
        warn(tag, String.valueOf(throwable), throwable);
    }

    /**
     * Short form of {@link #error(String, String)}.
     *
     * @param tag the log source
     * @param message the message
     */
    public static void e(String tag, String message) {
        error(tag, message);
    }

    /**
     * Short form of {@link #error(String, String, Throwable)}.
     *
     * @param tag the log source
     * @param message the message
     * @param throwable the throwable
     */
    public static void e(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }

    /**
     * Logs a message with the memory the app uses now.
     *
     * @param tag the log source
     * @param message the message
     */
    public static void dmem(String tag, String message) {
        Runtime runtime = Runtime.getRuntime();
        // Used heap is total minus free, in KB: 64 MB total and 16 MB free give 49152 KB.
        long usedKb = (runtime.totalMemory() - runtime.freeMemory()) / 1024L;
        debug(tag, message + " java heap used: " + usedKb + " KB");
    }

    /**
     * Marks that the calling method was passed through.
     */
    public static void pass() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // 0: getStackTrace, 1: pass, 2: the caller
        if (stack.length > 2) {
            // When pass() is reached through a helper, index 2 names that helper rather than its
            // caller.
            StackTraceElement caller = stack[2];
            String className = caller.getClassName();
            // The tag is the simple class name; a nested class keeps its "$" part, as in
            // "Outer$Inner".
            debug(className.substring(className.lastIndexOf('.') + 1), caller.getMethodName() + " pass");
        }
    }

    /**
     * Marks that a point was passed, with a message.
     *
     * @param tag the log source
     * @param message the message
     */
    public static void pass(String tag, String message) {
        debug(tag, message + " pass.");
    }

    /**
     * Begins a section: logs its begin and returns the Log that ends it.
     *
     * @param tag the log source
     * @param message the section
     * @return the section's Log, ended by {@link #end()}
     */
    public static Log begin(String tag, String message) {
        return begin(tag, null, message);
    }

    /**
     * Begins a section of a domain: logs its begin and returns the Log that ends it.
     *
     * @param tag the log source
     * @param domain the domain
     * @param message the section
     * @return the section's Log, ended by {@link #end()}
     */
    public static Log begin(String tag, Domain domain, String message) {
        // A threshold of -1 marks a plain section, whose end() always logs its cost at info level.
        Log log = new Log(tag, domain, message, -1L);
        // A null message is logged as "null begin.".
        android.util.Log.i(formatTag(tag, domain), message + " begin.");
        return log;
    }

    /**
     * Logs the end of a section begun with {@link #begin(String, String)} and not kept.
     *
     * @param tag the log source
     * @param message the section
     */
    public static void end(String tag, String message) {
        // Logs no duration; it pairs with a begin whose returned Log was not kept.
        android.util.Log.i(formatTag(tag), message + " end.");
    }

    /**
     * Begins a traced section: its end logs how long it took.
     *
     * @param tag the log source
     * @param message the section
     * @return the section's Log, ended by {@link #end()}
     */
    public static Log beginTrace(String tag, String message) {
        // Same as begin without a domain; every section begun this way reports its cost at end().
        return begin(tag, null, message);
    }

    /**
     * Creates a section that logs at its end only when it took longer than a slow threshold.
     *
     * @param tag the log source
     * @return the section's Log; set its message with {@link #setMessage(String)}
     */
    public static Log createSlowTrace(String tag) {
        // With the 100 ms threshold, end() stays silent unless the section took longer: 150 ms
        // warns, 100 ms does not.
        return new Log(tag, null, "", SLOW_TRACE_THRESHOLD_MS);
    }

    /**
     * Sets the message of this section.
     *
     * @param message the section
     */
    public void setMessage(String message) {
        // The message is read only at end(), so it may be set at any time before.
        this.message = message;
    }

    /**
     * Ends this section once, logging its duration.
     */
    public void end() {
        // A second end() logs nothing.
        if (isEnded) {
            return;
        }
        isEnded = true;
        long cost = SystemClock.elapsedRealtime() - startTime;
        // Slow traces skip the thread check and log only at warn level.
        if (slowThreshold >= 0) {
            if (cost > slowThreshold) {
                warn(tag, message + " slow, cost " + cost + " ms");
            }
            return;
        }
        long currentThreadId = Thread.currentThread().getId();
        // A section ended on a thread other than the one it began on is warned about and still
        // logged with its cost.
        if (currentThreadId != threadId) {
            android.util.Log.w(formatTag(tag, domain), "Log ended with different thread:" + threadId + "->"
                    + currentThreadId + " for " + message);
        }
        android.util.Log.i(formatTag(tag, domain), message + " end, cost " + cost + " ms.");
    }

    /**
     * Writes a performance event to the platform's Jlog when the platform has it.
     *
     * @param eventId the event id
     * @param value the event value
     */
    public static void jlog(int eventId, int value) {
        try {
            // Looked up by reflection on every call; when the class or the method is missing, only
            // a debug line is written.
            Class<?> jlog = Class.forName(JLOG_CLASS_NAME);
            Method method = jlog.getDeclaredMethod("d", Integer.TYPE, Integer.TYPE, String.class);
            method.invoke(null, eventId, value, "");
        } catch (ReflectiveOperationException | RuntimeException e) {
            debug("Log", "jlog not supported: " + e.getClass().getSimpleName());
        }
    }

    /**
     * Turns the remote log on or off after its setting changed.
     *
     * @param isEnabled whether the remote log is on
     */
    public static void settingTriggerReInit(boolean isEnabled) {
        // Volatile, so other threads see the new value without locking.
        isRemoteLogEnabled = isEnabled;
        info("Log", "remote log state re-initialised: " + isEnabled);
    }
}
