package com.huawei.camera2.utils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Assertion helper that logs failed checks.
 *
 */
public class AssertUtil {
    private static final String TAG = AssertUtil.class.getSimpleName();

    @SuppressFBWarnings(value = {"NM_METHOD_NAMING_CONVENTION"})
    public static void assertTrue(boolean exp, String msg) {
        // A failed check is only logged through the camera service Log, without throwing or
        // stopping execution.
        if (!exp) {
            com.huawei.camera2.impl.cameraservice.utils.Log.logAssertion(TAG, msg);
        }
    }

    private AssertUtil() {

    }
}
