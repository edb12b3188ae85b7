package outlined.shared.helper.util;

import android.content.Context;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logResult(String prefix, boolean value, String tag) {
        // The boolean prints as "true" or "false".
        Log.debug(tag, prefix + value);
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Joins the given texts in order.
     */
    public static String concat(String first, String second) {
        // Null parts are written as "null", so the result is never null.
        return first + second;
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logDebug(String prefix, String value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at info level under the given tag.
     */
    public static void logInfo(String prefix, String value, String tag) {
        Log.info(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void appendAndLog(StringBuilder builder, String value, String tag) {
        // The caller's builder keeps the appended value after the call.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Returns the current UI info of the context's UI model.
     */
    public static Object getUiInfo(Context context) {
        // The UI model is looked up from the context on every call. The result is typed Object.
        return BaseUiModel.from(context).getUiInfo().get();
    }
}
