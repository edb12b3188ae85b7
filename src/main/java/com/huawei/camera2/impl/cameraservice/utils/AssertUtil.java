package com.huawei.camera2.impl.cameraservice.utils;

/**
 * Throw special errors and exceptions for different scenes.
 *
 */
public class AssertUtil {
    private AssertUtil() {
    }

    /**
     * Throw assertion error on condition is false.
     *
     * @param condition The assertion condition.
     *
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("NM_METHOD_NAMING_CONVENTION")
    public static void assertError(boolean condition) {
        // Throws AssertionError, so it fires even when JVM assertions are turned off.
        if (!condition) {
            throw new AssertionError();
        }
    }

    /**
     * Throw assertion error on condition is false.
     *
     * @param condition The assertion condition.
     * @param message The error message.
     *
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("NM_METHOD_NAMING_CONVENTION")
    public static void assertError(boolean condition, String message) {
        // Same as the single-argument form, but the message is put into the AssertionError.
        if (!condition) {
            throw new AssertionError(message);
        }
    }
}
