package app.common.util.helper;

import android.content.Context;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.plugin.mode.ModePluginWrap;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.utils.Log;

import java.io.File;

/**
 * Static helpers outlined from several call sites: they build and log messages under the caller's tag, send the
 * flows' parameters to the camera and build common configuration objects.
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
     * Starts a message builder with the given text.
     */
    public static StringBuilder newStringBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder startBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs the exception's message after the built text at error level under the given tag.
     */
    public static void logException(Exception exception, StringBuilder builder, String tag) {
        // The builder is changed in place, and a null exception message becomes the text "null".
        Log.error(tag, builder.append(exception.getMessage()).toString());
    }

    /**
     * Logs the joined message at error level under the given tag.
     */
    public static void logText(String prefix, String value, String tag) {
        // This one logs at error level, unlike the other joined-value helpers here, which log at
        // debug.
        Log.error(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logValue(String prefix, int value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logWithValue(String prefix, int value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the built message followed by the value at debug level under the given tag.
     */
    public static void logWithValue(StringBuilder builder, int value, String tag) {
        // The builder is changed in place. For example, "count " and 3 log "count 3".
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logWithInt(String prefix, int value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the two labelled values at debug level under the given tag.
     */
    public static void logTwoValues(String firstLabel, int first, String secondLabel, int second, String tag) {
        // No separators are added between the parts, so the labels carry their own.
        Log.debug(tag, firstLabel + first + secondLabel + second);
    }

    /**
     * Sends the parameters already set on the preview flow to the camera.
     */
    public static void applyPreview(FunctionEnvironmentInterface env, CaptureParameter captureParameter) {
        // applyPreview, capturePreview and applyCaptureSettings all issue the same preview flow
        // capture.
        env.getMode().getPreviewFlow().capture(captureParameter);
    }

    /**
     * Sends the parameters already set on the preview flow to the camera, after the capture flow got them too.
     */
    public static void capturePreview(FunctionEnvironmentInterface env, CaptureParameter captureParameter) {
        // The capture flow is not touched here. The caller sets the parameters on it before this
        // call.
        env.getMode().getPreviewFlow().capture(captureParameter);
    }

    /**
     * Sends the parameters already set on the preview flow to the camera, after the capture flow got them too.
     */
    public static void applyCaptureSettings(FunctionEnvironmentInterface env, CaptureParameter captureParameter) {
        env.getMode().getPreviewFlow().capture(captureParameter);
    }

    /**
     * Posts a shutter event with the given state and trigger on the bus.
     */
    public static void sendShutterEvent(int state, String trigger, Bus bus) {
        // A new ShutterEvent is built from the state and trigger on each call.
        bus.post(new CameraKeyEvent.ShutterEvent(state, trigger));
    }

    /**
     * Adds an element with the given value to the elements and returns them.
     */
    public static FixedUiElements addUiElementWithValue(String value, FixedUiElements elements) {
        return elements.add(new UiElement().setValue(value));
    }

    /**
     * Adds an element with the given value to the elements and returns them.
     */
    public static FixedUiElements createFixedUiElements(String value, FixedUiElements elements) {
        // Despite its name this creates no FixedUiElements; like addUiElementWithValue, it adds a
        // new element to the one given.
        return elements.add(new UiElement().setValue(value));
    }

    /**
     * Returns the ui information of the context's ui model.
     */
    public static Object getUiInfo(Context context) {
        // A null at any step of the chain, including the ui info holder, throws
        // NullPointerException.
        return BaseUiModel.from(context).getUiInfo().get();
    }

    /**
     * Creates a function configuration with the given name and persist type.
     */
    public static FunctionConfiguration createFunctionConfiguration(String name, String persistType) {
        return FunctionConfiguration.newInstance().setName(name).setPersistType(persistType);
    }

    /**
     * Returns the capture flow of the wrapped mode plugin's mode.
     */
    public static Mode.CaptureFlow modeOf(ModePluginWrap modePluginWrap) {
        return modePluginWrap.getModePlugin().getMode().getCaptureFlow();
    }

    /**
     * Returns the capture flow of the wrapped mode plugin's mode.
     */
    public static Mode.CaptureFlow modeOf(app.mode3.ModePluginWrap modePluginWrap) {
        // This overload is for the other ModePluginWrap type; the chain is the same.
        return modePluginWrap.getModePlugin().getMode().getCaptureFlow();
    }

    /**
     * Tells whether the path names an existing file.
     */
    public static boolean isValidFilePath(String path) {
        // A null path gives false before any File is built. Missing paths and directories give
        // false too, since isFile needs a normal file.
        return path != null && new File(path).isFile();
    }
}
