package com.huawei.camera.util;

/**
 * The log of the camera package: the short android-style levels, written through the camera's common log
 * ({@link com.huawei.camera2.utils.Log}).
 */
public final class Log {
    private Log() {
    }

    /**
     * Logs at verbose level.
     *
     * @param tag the log source
     * @param message the message
     */
    public static void v(String tag, String message) {
        // Each level maps one to one onto the common log's named method; no filtering is done
        // here.
        com.huawei.camera2.utils.Log.verbose(tag, message);
    }

    /**
     * Logs at debug level.
     *
     * @param tag the log source
     * @param message the message
     */
    public static void d(String tag, String message) {
        com.huawei.camera2.utils.Log.debug(tag, message);
    }

    /**
     * Logs at info level.
     *
     * @param tag the log source
     * @param message the message
     */
    public static void i(String tag, String message) {
        com.huawei.camera2.utils.Log.info(tag, message);
    }

    /**
     * Logs at info level with a throwable.
     *
     * @param tag the log source
     * @param message the message
     * @param throwable the throwable
     */
    public static void i(String tag, String message, Throwable throwable) {
        // The throwable is passed through unchanged so its stack trace reaches the common log.
        com.huawei.camera2.utils.Log.info(tag, message, throwable);
    }

    /**
     * Logs at warn level.
     *
     * @param tag the log source
     * @param message the message
     */
    public static void w(String tag, String message) {
        com.huawei.camera2.utils.Log.warn(tag, message);
    }

    /**
     * Logs at warn level with a throwable.
     *
     * @param tag the log source
     * @param message the message
     * @param throwable the throwable
     */
    public static void w(String tag, String message, Throwable throwable) {
        com.huawei.camera2.utils.Log.warn(tag, message, throwable);
    }

    /**
     * Logs at error level.
     *
     * @param tag the log source
     * @param message the message
     */
    public static void e(String tag, String message) {
        com.huawei.camera2.utils.Log.error(tag, message);
    }

    /**
     * Logs at error level with a throwable.
     *
     * @param tag the log source
     * @param message the message
     * @param throwable the throwable
     */
    public static void e(String tag, String message, Throwable throwable) {
        com.huawei.camera2.utils.Log.error(tag, message, throwable);
    }

    /**
     * Logs the begin of a section.
     *
     * @param tag the log source
     * @param message the section
     */
    public static void begin(String tag, String message) {
        com.huawei.camera2.utils.Log.begin(tag, message);
    }

    /**
     * Logs the end of a section.
     *
     * @param tag the log source
     * @param message the section
     */
    public static void end(String tag, String message) {
        com.huawei.camera2.utils.Log.end(tag, message);
    }
}
