package unnamed;

import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.utils.Log;

/**
 * Small static helpers that call sites use to join path parts and message parts, to start a timed
 * log for a message built from two parts, and to add an element of a given value to fixed UI
 * elements.
 */
public final class PathJoiner {
    /**
     * Only static helpers live here, so no instance is ever made.
     */
    private PathJoiner() {
    }

    /**
     * Appends the middle part and the end to the builder and returns the whole text.
     *
     * @param builder the start of the text
     * @param middle the part after the start
     * @param end the last part
     * @return the joined text
     */
    public static String join(StringBuilder builder, Object middle, String end) {
        // The builder is changed in place, so a caller that keeps using it afterwards sees the
        // appended parts as well.
        builder.append(middle);
        builder.append(end);
        return builder.toString();
    }

    /**
     * Joins three parts, for example a folder, a separator and a file name.
     *
     * @param first the first part
     * @param middle the second part
     * @param end the last part
     * @return the joined text
     */
    public static String join(String first, Object middle, String end) {
        // A null first part shows as the text "null", since StringBuilder.append writes null that
        // way.
        return join(new StringBuilder().append(first), middle, end);
    }

    /**
     * Joins five message parts into a builder that the caller may go on appending to.
     *
     * @param first the first text
     * @param firstValue the first value
     * @param second the second text
     * @param secondValue the second value
     * @param third the last text
     * @return a builder holding the five parts
     */
    public static StringBuilder join(String first, Object firstValue, String second, Object secondValue,
            String third) {
        // The builder comes from newBuilder and is fresh on each call, so the caller owns it and
        // may keep appending.
        return newBuilder(first, firstValue, second, secondValue, third);
    }

    /**
     * Adds an element of the given value to the fixed elements.
     *
     * @param value the value of the new element
     * @param elements the fixed elements
     * @return the same fixed elements, for chaining
     */
    public static FixedUiElements join(String value, FixedUiElements elements) {
        return addValue(value, elements);
    }

    /**
     * Starts a builder with five message parts.
     *
     * @param first the first text
     * @param firstValue the first value
     * @param second the second text
     * @param secondValue the second value
     * @param third the last text
     * @return a builder holding the five parts
     */
    public static StringBuilder newBuilder(String first, Object firstValue, String second, Object secondValue,
            String third) {
        StringBuilder builder = new StringBuilder();
        // Every part goes through StringBuilder.append, so a null text or value shows up as "null"
        // rather than failing.
        builder.append(first).append(firstValue).append(second).append(secondValue).append(third);
        return builder;
    }

    /**
     * Appends a value and an end to the builder and returns the text.
     *
     * @param builder the start of the text
     * @param value the value to append
     * @param end the last part
     * @return the joined text
     */
    public static String appendAndBuild(StringBuilder builder, Object value, String end) {
        return join(builder, value, end);
    }

    /**
     * Appends a separator and a value to the builder and returns the text.
     *
     * @param builder the start of the text
     * @param separator the separator
     * @param value the value
     * @return the joined text
     */
    public static String concat(StringBuilder builder, String separator, Object value) {
        // String.valueOf turns a null value into "null". The result is the builder's text, then
        // the separator, then the value.
        return join(builder, separator, String.valueOf(value));
    }

    /**
     * Adds an element of the given value to the fixed elements.
     *
     * @param value the value of the new element
     * @param elements the fixed elements
     * @return the same fixed elements, for chaining
     */
    public static FixedUiElements addValue(String value, FixedUiElements elements) {
        // Each call makes a new element whose only field set here is the value. The fixed elements
        // passed in are what is returned.
        return elements.add(new UiElement().setValue(value));
    }

    /**
     * Same as {@link #addValue(String, FixedUiElements)}.
     *
     * @param value the value of the new element
     * @param elements the fixed elements
     * @return the same fixed elements, for chaining
     */
    public static FixedUiElements of(String value, FixedUiElements elements) {
        return addValue(value, elements);
    }

    /**
     * Same as {@link #addValue(String, FixedUiElements)}.
     *
     * @param value the value of the new element
     * @param elements the fixed elements
     * @return the same fixed elements, for chaining
     */
    public static FixedUiElements applyKeyValue(String value, FixedUiElements elements) {
        return addValue(value, elements);
    }

    /**
     * Same as {@link #addValue(String, FixedUiElements)}.
     *
     * @param value the value of the new element
     * @param elements the fixed elements
     * @return the same fixed elements, for chaining
     */
    public static FixedUiElements create(String value, FixedUiElements elements) {
        return addValue(value, elements);
    }

    /**
     * Begins a timed log whose message is the text followed by the value.
     *
     * @param text the message start
     * @param value the value
     * @param tag the log tag
     * @return the started log; the caller ends it
     */
    public static Log beginLog(String text, Object value, String tag) {
        // A null text or value appears as "null" in the message. The returned log must be ended by
        // the caller.
        return Log.begin(tag, text + value);
    }

    /**
     * Same as {@link #beginLog(String, Object, String)}.
     *
     * @param text the message start
     * @param value the value
     * @param tag the log tag
     * @return the started log; the caller ends it
     */
    public static Log startLog(String text, Object value, String tag) {
        return beginLog(text, value, tag);
    }

    /**
     * Begins a trace whose message is the text followed by the value.
     *
     * @param text the message start
     * @param value the value
     * @param tag the log tag
     * @return the started trace; the caller ends it
     */
    public static Log startTrace(String text, Object value, String tag) {
        // This uses beginTrace rather than begin. The caller still has to end what is returned.
        return Log.beginTrace(tag, text + value);
    }
}
