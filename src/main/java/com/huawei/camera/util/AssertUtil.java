package com.huawei.camera.util;

/**
 * Checks of the camera package: a failed check is logged as an error, it does not stop the app.
 */
public final class AssertUtil {
    private static final String TAG = "AssertUtil";

    private AssertUtil() {
    }

    /**
     * Checks a condition.
     *
     * @param condition the condition that must hold
     */
    public static void Assert(boolean condition) {
        Assert(condition, "assertion failed");
    }

    /**
     * Checks a condition, with a message for when it fails.
     *
     * @param condition the condition that must hold
     * @param message the message
     */
    public static void Assert(boolean condition, String message) {
        if (!condition) {
            // The AssertionError is built only for its stack trace in the log and is never thrown,
            // so execution continues past a failed check.
            Log.e(TAG, message, new AssertionError(message));
        }
    }
}
