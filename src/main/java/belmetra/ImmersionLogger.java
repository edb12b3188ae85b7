package belmetra;

import android.util.Pair;
import com.huawei.camera2.utils.Log;
import java.util.List;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class ImmersionLogger {
    private ImmersionLogger() {
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logDebugWithFlag(String prefix, boolean value, String tag) {
        // The flag is appended as "true" or "false" with no separator.
        Log.debug(tag, prefix + value);
    }

    /**
     * Adds the (current, target) pair to the list.
     */
    public static void addPair(String first, String second, List<Pair> pairs) {
        // Raw Pair: first the current, then the target value.
        pairs.add(new Pair(first, second));
    }
}
