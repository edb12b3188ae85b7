package com.huawei.camera2.utils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Assertion helper that logs failed checks.
 *
 */
public class AssertUtil {
    private static final String TAG = AssertUtil.class.getSimpleName();

    private static final String DEFAULT_MESSAGE = "assertion failed";

    @SuppressFBWarnings(value = {"NM_METHOD_NAMING_CONVENTION"})
    public static void assertTrue(boolean exp, String msg) {
        // A failed check is only logged through the camera service Log, without throwing or
        // stopping execution.
        if (!exp) {
            com.huawei.camera2.impl.cameraservice.utils.Log.error(TAG, msg);
        }
    }

    /**
     * Checks a condition; a failed check is logged with a default message.
     *
     * @param exp the condition that must hold
     */
    @SuppressFBWarnings(value = {"NM_METHOD_NAMING_CONVENTION"})
    public static void assertTrue(boolean exp) {
        assertTrue(exp, DEFAULT_MESSAGE);
    }

    /**
     * Checks a condition; a failed check is logged with a default message.
     *
     * @param condition the condition that must hold
     */
    @SuppressFBWarnings(value = {"NM_METHOD_NAMING_CONVENTION"})
    public static void Assert(boolean condition) {
        assertTrue(condition, DEFAULT_MESSAGE);
    }

    /**
     * Checks a condition; a failed check is logged with the message.
     *
     * @param condition the condition that must hold
     * @param message the message
     */
    @SuppressFBWarnings(value = {"NM_METHOD_NAMING_CONVENTION"})
    public static void Assert(boolean condition, String message) {
        assertTrue(condition, message);
    }

    private AssertUtil() {

    }
}
