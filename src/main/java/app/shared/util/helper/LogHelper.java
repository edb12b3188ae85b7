package app.shared.util.helper;

import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they build and log messages under the caller's tag and build ui
 * elements.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void debugBoolean(String prefix, boolean value, String tag) {
        // Concatenation prints the boolean as true or false after the prefix; a null prefix prints
        // as "null".
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the built message followed by the value at debug level under the given tag.
     */
    public static void logWithInt(StringBuilder builder, int value, String tag) {
        // Appends to the caller's builder, which keeps the value after this call.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Adds an element with the given value to the elements and returns them.
     */
    public static FixedUiElements addValueElement(String value, FixedUiElements elements) {
        return elements.add(new UiElement().setValue(value));
    }

    /**
     * Adds an element with the given value to the elements and returns them.
     */
    public static FixedUiElements addUiElement(String value, FixedUiElements elements) {
        // Does exactly what addValueElement does: it adds a new element with the value.
        return elements.add(new UiElement().setValue(value));
    }
}
