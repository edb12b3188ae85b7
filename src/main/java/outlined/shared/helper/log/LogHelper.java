package outlined.shared.helper.log;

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
    public static void logIntWithTag(String prefix, int value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logTwoInts(String prefix, int first, String middle, int second, String tag) {
        // Arguments ("size ", 4, "x", 3) log "size 4x3".
        Log.debug(tag, prefix + first + middle + second);
    }

    /**
     * Joins the given texts in order.
     */
    public static String buildTwoInts(String first, int second, String third, int fourth, String fifth) {
        // Arguments ("w=", 4, " h=", 3, ";") give "w=4 h=3;".
        return first + second + third + fourth + fifth;
    }

    /**
     * Logs the joined message at info level under the given tag.
     */
    public static void logIntInfoWithTag(String prefix, int value, String tag) {
        // The same join as logIntWithTag, logged at info level.
        Log.info(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logStringWithTag(String prefix, int value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Returns the current UI info of the context's UI model.
     */
    public static Object getUiInfo(Context context) {
        // The UI model is looked up from the context on every call. The result is typed Object.
        return BaseUiModel.from(context).getUiInfo().get();
    }
}
