package app.shared.helper.util;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they build tags and messages, log under the caller's tag, post
 * shutter events and build ui elements.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder newMessage(String text) {
        return new StringBuilder(text);
    }

    /**
     * Builds a tag from the prefix and the class's simple name.
     */
    public static String tagFor(Class<?> clazz, StringBuilder prefix) {
        // Appends to the prefix builder in place, so that builder keeps the class name afterwards;
        // a reused prefix would grow.
        return prefix.append(clazz.getSimpleName()).toString();
    }

    /**
     * Logs the exception's message after the built text at error level under the given tag.
     */
    public static void logException(Exception exception, StringBuilder builder, String tag) {
        // getMessage may be null; StringBuilder then appends the text "null".
        Log.error(tag, builder.append(exception.getMessage()).toString());
    }

    /**
     * Posts a shutter event with the given state and trigger on the bus.
     */
    public static void postTouchEvent(int state, String trigger, Bus bus) {
        // Each call posts a new event object with the given state and trigger.
        bus.post(new CameraKeyEvent.ShutterEvent(state, trigger));
    }

    /**
     * Adds an element with the given value to the elements and returns them.
     */
    public static FixedUiElements addValueElement(String value, FixedUiElements elements) {
        return elements.add(new UiElement().setValue(value));
    }
}
