package app.common.helper.util;

import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.utils.Log;

import java.util.List;
import java.util.Map;

/**
 * Static helpers outlined from the call sites of modes, mode groups and the tip area: they fill a
 * feature conflict map, build and log messages, and reach a mode's capture flow.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Limits a feature to the given values: the values go into the value set, the value set into
     * the conflict parameter as its limited set, and the parameter into the map under the feature.
     *
     * @param values the values the feature is limited to
     * @param valueSet the value set to fill
     * @param conflictParam the conflict parameter to fill
     * @param conflicts the conflict map
     * @param featureId the feature
     */
    public static void putValueConflict(List<String> values, ValueSet valueSet, ConflictParam conflictParam,
            Map<FeatureId, ConflictParamInterface> conflicts, FeatureId featureId) {
        // The map receives the value returned by setLimitedValueSet. An existing entry for the
        // feature is replaced, so the last call for a feature wins.
        conflicts.put(featureId, conflictParam.setLimitedValueSet(valueSet.setValues(values)));
    }

    /**
     * Puts a disabled conflict parameter for the feature into the map.
     *
     * @param conflicts the conflict map
     * @param featureId the feature to disable
     */
    public static void addDisabledFeature(Map<FeatureId, ConflictParamInterface> conflicts, FeatureId featureId) {
        // A fresh ConflictParam is made on each call. An earlier entry for the feature, such as a
        // limited value set, is replaced by the disabled one.
        conflicts.put(featureId, new ConflictParam().disable());
    }

    /**
     * Starts a message builder with the given text.
     *
     * @param text the start of the message
     * @return the builder
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Starts a message builder with a prefix, an int value and a suffix.
     *
     * @param prefix the text before the value
     * @param value the value
     * @param suffix the text after the value
     * @return the builder
     */
    public static StringBuilder newBuilderWithInt(String prefix, int value, String suffix) {
        // For example, prefix "iso=", value 100 and suffix ", " give a builder holding "iso=100,
        // ".
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    /**
     * Appends the value to the message and logs it at debug level under the tag.
     *
     * @param builder the message so far
     * @param value the value to append
     * @param tag the log tag
     */
    public static void logAppended(StringBuilder builder, String value, String tag) {
        // The builder is changed in place, so the value stays appended after the call.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the prefix and the boolean value at debug level under the tag.
     *
     * @param prefix the message prefix
     * @param value the value
     * @param tag the log tag
     */
    public static void logBoolean(String prefix, boolean value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the prefix and the int value at debug level under the tag.
     *
     * @param prefix the message prefix
     * @param value the value
     * @param tag the log tag
     */
    public static void logInt(String prefix, int value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs two labelled int values at debug level under the tag.
     *
     * @param firstLabel the label of the first value
     * @param first the first value
     * @param secondLabel the label of the second value
     * @param second the second value
     * @param tag the log tag
     */
    public static void logValues(String firstLabel, int first, String secondLabel, int second, String tag) {
        // No separators are added, so the labels must carry their own. For example, "w=", 4, "
        // h=", 3 logs "w=4 h=3".
        Log.debug(tag, firstLabel + first + secondLabel + second);
    }

    /**
     * Returns the capture flow of the mode of the given plugin.
     *
     * @param modePluginWrap the mode plugin
     * @return the capture flow of its mode
     */
    public static Mode.CaptureFlow getModePluginOf(ModePluginWrap modePluginWrap) {
        // This returns the capture flow, not the plugin. A null at any step of the chain throws
        // NullPointerException.
        return modePluginWrap.getModePlugin().getMode().getCaptureFlow();
    }
}
