package app.util.log.helper;

/**
 * Static helpers outlined from the camera service's call sites: they start log messages and build log tags.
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
     * Builds a log tag: the given prefix followed by the class's simple name.
     */
    public static String buildTag(Class<?> clazz, StringBuilder prefix) {
        // Appends to the passed builder itself, so the builder is changed; for example prefix
        // "Cam_" and class Foo give "Cam_Foo".
        return prefix.append(clazz.getSimpleName()).toString();
    }
}
