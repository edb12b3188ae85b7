package outlined.shared.common.helper;

import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.utils.Log;
import java.util.Map;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Sends the parameters already set on the preview flow to the camera.
     */
    public static void capturePreview(FunctionEnvironmentInterface env, CaptureParameter captureParameter) {
        // The capture parameter is passed unchanged to the preview flow of the current mode.
        env.getMode().getPreviewFlow().capture(captureParameter);
    }

    /**
     * Logs the joined message at error level under the given tag.
     */
    public static void logErrorNumber(String prefix, byte value, String tag) {
        // A byte prints as signed decimal from -128 to 127, so 0xFF shows as "-1".
        Log.error(tag, prefix + value);
    }

    /**
     * Creates a conflict param that hides the feature.
     */
    public static ConflictParam newHiddenConflictParam() {
        // Each call returns a new ConflictParam, so callers never share one instance.
        return new ConflictParam().hide();
    }

    /**
     * Logs the joined message at error level under the given tag.
     */
    public static void logErrorText(String prefix, String value, String tag) {
        Log.error(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logDebugText(String prefix, String value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logDebugNumber(String prefix, int value, String tag) {
        // The int is written in signed decimal.
        Log.debug(tag, prefix + value);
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
    public static void appendAndLog(StringBuilder builder, boolean value, String tag) {
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Puts a disabling conflict param for the feature into the map.
     */
    public static void putDisabledConflict(Map<FeatureId, ConflictParamInterface> conflictParamMap, FeatureId featureId) {
        // Put replaces any conflict param already mapped for this feature. Each call stores a new
        // instance.
        conflictParamMap.put(featureId, new ConflictParam().disable());
    }
}
