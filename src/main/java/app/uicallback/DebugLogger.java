/*
 * Static helpers that subtract a multiple of a dimension resource's pixel size from a total, build
 * a hidden ConflictParam, append text and log the whole buffer, and compare a mode's configured
 * name.
 */
package app.uicallback;

import app.mode3.ModePluginWrap;

import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

public final class DebugLogger {
    public static int computeRemainingPixels(int dimenResId, int multiplier, int total) {
        // A 10-pixel dimension with multiplier 3 and total 100 gives 70. The result can go
        // negative.
        return total - (AppUtil.getDimensionPixelSize(dimenResId) * multiplier);
    }

    public static ConflictParam createHiddenConflictParam() {
        return new ConflictParam().hide();
    }

    public static void appendAndLogDebug(StringBuilder stringBuilder, String debugText, String logTag) {
        // The caller's builder is changed in place, so the log shows everything accumulated in it
        // so far.
        stringBuilder.append(debugText);
        Log.debug(logTag, stringBuilder.toString());
    }

    public static boolean isSameClassName(ModePluginWrap modePluginWrap, String className) {
        // Because equals is called on className, a null className throws, while a null configured
        // name just gives false.
        return className.equals(modePluginWrap.getModeConfiguration2().getName());
    }
}
