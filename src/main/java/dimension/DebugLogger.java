package dimension;

import com.huawei.camera2.utils.AppUtil;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class DebugLogger {
    private DebugLogger() {
    }

    /**
     * Subtracts the dimension, taken multiplier times, from the total; the result can be negative.
     */
    public static int computeSpacing(int dimenResId, int multiplier, int total) {
        // There is no clamping. For example, a 12 px dimension with multiplier 3 taken from a
        // total of 30 gives -6.
        return total - (AppUtil.getDimensionPixelSize(dimenResId) * multiplier);
    }
}
