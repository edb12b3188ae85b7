package AppFlags;

import app.mode3.ModePluginWrap;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class DebugLogger {
    /**
     * No instances are made; the class only holds static helpers.
     */
    private DebugLogger() {
    }

    /**
     * Appends the value to the builder and logs the message at debug level.
     *
     * @param builder message start
     * @param value value to append
     * @param tag log tag
     */
    public static void appendAndLog(StringBuilder builder, Object value, String tag) {
        // The value is appended to the caller's builder, so it stays there after the call. A null
        // value is appended as "null".
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Subtracts the dimension, taken multiplier times, from the total; the result can be negative.
     *
     * @param dimenResId dimension resource id
     * @param multiplier how many times the dimension is taken
     * @param total the width to take it from
     * @return what is left of the total
     */
    public static int calcSpacing(int dimenResId, int multiplier, int total) {
        // Example: a 12 px dimension taken 3 times from 100 gives 100 - 36 = 64. The result is
        // never clamped, and a very large product wraps around in int arithmetic.
        return total - (AppUtil.getDimensionPixelSize(dimenResId) * multiplier);
    }

    /**
     * Subtracts the dimension, taken multiplier times, from the total; the result can be negative.
     *
     * @param dimenResId dimension resource id
     * @param multiplier how many times the dimension is taken
     * @param total the width to take it from
     * @return what is left of the total
     */
    public static int calculateScaledDimension(int dimenResId, int multiplier, int total) {
        // Same arithmetic as calcSpacing; if one of the four subtraction helpers changes, the
        // others should change with it.
        return total - (AppUtil.getDimensionPixelSize(dimenResId) * multiplier);
    }

    /**
     * Subtracts the dimension, taken multiplier times, from the total; the result can be negative.
     *
     * @param dimenResId dimension resource id
     * @param multiplier how many times the dimension is taken
     * @param total the width to take it from
     * @return what is left of the total
     */
    public static int scaleDimension(int dimenResId, int multiplier, int total) {
        // Same arithmetic as calcSpacing: 12 px taken 3 times from 100 gives 64.
        return total - (AppUtil.getDimensionPixelSize(dimenResId) * multiplier);
    }

    /**
     * Tells whether the wrapped mode is the mode of the given class name.
     *
     * @param modePluginWrap the mode
     * @param className the mode's class name
     * @return true when the names match
     */
    public static boolean isModeGroup(ModePluginWrap modePluginWrap, String className) {
        // className is the receiver of equals, so a null className throws NullPointerException,
        // while a null configuration name just gives false.
        return className.equals(modePluginWrap.getModeConfiguration().getName());
    }

    /**
     * Subtracts the dimension, taken multiplier times, from the total; the result can be negative.
     *
     * @param dimenResId dimension resource id
     * @param multiplier how many times the dimension is taken
     * @param total the width to take it from
     * @return what is left of the total
     */
    public static int getCenteredOffset(int dimenResId, int multiplier, int total) {
        // Nothing is halved here despite the name; it returns the plain remainder, as calcSpacing
        // does.
        return total - (AppUtil.getDimensionPixelSize(dimenResId) * multiplier);
    }

    /**
     * Appends the value to the builder and logs the message at debug level.
     *
     * @param builder message start
     * @param value value to append
     * @param tag log tag
     */
    public static void logWithBuilder(StringBuilder builder, String value, String tag) {
        // Same as appendAndLog but takes only a String. A null value is still appended as "null".
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Tells whether the wrapped mode is the mode of the given class name.
     *
     * @param modePluginWrap the mode
     * @param className the mode's class name
     * @return true when the names match
     */
    public static boolean isMode(ModePluginWrap modePluginWrap, String className) {
        // Same comparison as isModeGroup: a null className throws, and a null configuration name
        // gives false.
        return className.equals(modePluginWrap.getModeConfiguration().getName());
    }

    /**
     * Tells whether the wrapped mode is the mode of the given class name.
     *
     * @param modePluginWrap the mode
     * @param className the mode's class name
     * @return true when the names match
     */
    public static boolean isModeMatch(ModePluginWrap modePluginWrap, String className) {
        // Same comparison as isModeGroup and isMode.
        return className.equals(modePluginWrap.getModeConfiguration().getName());
    }
}
