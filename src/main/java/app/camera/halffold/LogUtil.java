/*
 * Static string and log helpers plus two small adapters: as an EqualityChecker it treats two
 * Strings as equal when PluginGroupRegistry.isInSameSet holds for them, and as a
 * RulerSeekBar.ValueConvertor it formats a title through ApertureFormatter.
 */
package app.camera.halffold;

import com.huawei.camera2.uiservice.renderer.view.RulerSeekBar;
import com.huawei.camera2.utils.EqualityChecker;
import com.huawei.camera2.utils.Log;

import app.curved.ApertureFormatter;
import app.mode3.PluginGroupRegistry;

public final class LogUtil implements EqualityChecker, RulerSeekBar.ValueConvertor {

    public static String concatInt(String prefix, int number) {
        return new StringBuilder(prefix).append(number).toString();
    }

    /**
     * The value is appended with StringBuilder.append(float), so prefix "v=" and 1.5f log "v=1.5".
     */
    public static void debugFloat(String prefix, float value, String tag) {
        Log.debug(tag, new StringBuilder(prefix).append(value).toString());
    }

    /**
     * A null Byte appends the text "null" instead of throwing.
     */
    public static void debugByte(String prefix, Byte value, String tag) {
        Log.debug(tag, new StringBuilder(prefix).append(value).toString());
    }

    /**
     * Mutates the caller's builder before logging, so the appended value stays in it afterwards.
     */
    public static void appendLong(StringBuilder builder, long value, String tag) {
        builder.append(value);
        Log.debug(tag, builder.toString());
    }

    public static void appendAll(StringBuilder builder, String first, String second, String third) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
    }

    @Override
    public boolean equal(Object o1, Object o2) {
        // Both arguments are cast to String, so other input throws ClassCastException.
        return PluginGroupRegistry.isInSameSet((String) o1, (String) o2);
    }

    @Override
    public String getTitle(String s) {
        return ApertureFormatter.format(s);
    }
}
