/*
 * Logs the given tag as an error under a fixed log tag when the condition is false; nothing is
 * thrown and the caller carries on.
 */
package surfaceinfo;

import com.huawei.camera2.impl.cameraservice.utils.Log;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public final class Assertions {
    @SuppressFBWarnings("NM_METHOD_NAMING_CONVENTION")
    public static void logIfNotTrue(String tag, boolean targetValue) {
        if (!targetValue) {
            Log.error("b", tag);
        }
    }
}
