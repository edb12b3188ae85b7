package app.log;

import com.huawei.camera2.utils.Log;

/**
 * Outlined log helper: appends a value to a message built by the caller and logs it at debug
 * level.
 */
public final class LogConcat {
    private LogConcat() {
    }

    /**
     * Appends the value to the message and logs the result at debug level under the tag.
     *
     * @param message the message so far
     * @param value the value to append
     * @param tag the log tag
     */
    public static void debug(StringBuilder message, String value, String tag) {
        // The caller's builder is changed in place. For example, "id=" with "7" leaves it holding
        // "id=7".
        Log.debug(tag, message.append(value).toString());
    }
}
