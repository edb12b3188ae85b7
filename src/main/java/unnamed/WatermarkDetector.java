package unnamed;

import android.content.Context;

import com.huawei.secure.android.common.util.LogsUtil;

import java.util.List;

/**
 * Looks for the theme watermarks unpacked on the device (flower texts and sticker themes under
 * files/watermark) and tells a listener what it found.
 */
public final class WatermarkDetector {
    /**
     * The categories of the built-in watermarks, the second token of names such as "wm_2_11_0":
     * time, location, food and life.
     */
    public static final String[] ALL_WM_TYPES = {"1", "2", "3", "4"};

    private static final String TAG = "WM_WatermarkDetector";

    private WatermarkDetector() {
    }

    /**
     * Scans the theme watermarks on the background thread and hands the list to the listener on
     * the main thread.
     *
     * @param context a context, for the files folder
     * @param listener told of the watermarks found
     */
    public static void startDetect(Context context, ViewEventListener listener) {
        // A null context or listener is only logged, and that listener never hears back.
        if (context == null || listener == null) {
            LogsUtil.d(TAG, "startDetect: no context or listener");
            return;
        }
        BackgroundHandlers.backgroundHandler.post(() -> {
            List<PriorityItem> resources = WatermarkResourceUtils.queryLocalWmResources(context);
            LogsUtil.d(TAG, "startDetect found:" + resources.size());
            // The list is built on the background thread and reaches the listener only through
            // mainHandler, so the callback runs on the main thread.
            BackgroundHandlers.mainHandler.post(() -> listener.onWatermarksDetected(resources));
        });
    }
}
