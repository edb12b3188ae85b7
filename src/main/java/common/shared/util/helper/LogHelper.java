package common.shared.util.helper;

import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.utils.Log;
import java.util.Map;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logWithFlag(String prefix, boolean value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logWithValue(String prefix, String value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Sends the parameters already set on the preview flow to the camera.
     */
    public static void updateParameters(FunctionEnvironmentInterface env, CaptureParameter captureParameter) {
        // The mode is looked up on every call, so the parameter goes to whichever mode's preview
        // flow is current at that moment.
        env.getMode().getPreviewFlow().capture(captureParameter);
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Starts a message builder holding the three texts.
     */
    public static StringBuilder joinToBuilder(String first, String second, String third) {
        // Unlike starting from an empty builder, a null first text throws here, since the
        // constructor reads its length; a null second or third text becomes "null".
        return new StringBuilder(first).append(second).append(third);
    }

    /**
     * Sends the parameters already set on the preview flow to the camera.
     */
    public static void capturePreview(FunctionEnvironmentInterface env, CaptureParameter captureParameter) {
        env.getMode().getPreviewFlow().capture(captureParameter);
    }

    /**
     * Sends the parameters already set on the preview flow to the camera.
     */
    public static void applyParameters(FunctionEnvironmentInterface env, CaptureParameter captureParameter) {
        env.getMode().getPreviewFlow().capture(captureParameter);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void appendAndLog(StringBuilder builder, boolean value, String tag) {
        // The caller's builder keeps the appended flag, so logging twice with one builder repeats
        // the earlier text.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Puts a disabling conflict param for the feature into the map.
     */
    public static void putConflict(Map<FeatureId, ConflictParamInterface> conflictParamMap, FeatureId featureId) {
        // Replaces any param already mapped to this feature; a new param is built for each call.
        conflictParamMap.put(featureId, new ConflictParam().disable());
    }

    /**
     * Creates an empty conflict param.
     */
    public static ConflictParam newConflictParam() {
        return new ConflictParam();
    }

    /**
     * Adds a UI element with the given value and returns the elements.
     */
    public static FixedUiElements withDefaultValue(String value, FixedUiElements elements) {
        // The value is set before the element is added; the returned object is whatever add
        // returns.
        return elements.add(new UiElement().setValue(value));
    }

    /**
     * Adds a UI element with the given value and returns the elements.
     */
    public static FixedUiElements addUiElement(String value, FixedUiElements elements) {
        return elements.add(new UiElement().setValue(value));
    }

    /**
     * Appends both texts and returns the result.
     */
    public static String appendAndBuild(StringBuilder builder, String first, String second) {
        // Changes the given builder as well as returning its whole text.
        return builder.append(first).append(second).toString();
    }
}
