package com.huawei.camera2.function.zoom;

/**
 * Feature switches of the twins (dual-view) video modes that the dual-video zoom reads.
 */
public final class WbTwinsFeatureUtil {
    private static final String TAG = "WbTwinsFeatureUtil";

    private WbTwinsFeatureUtil() {
    }

    /**
     * Whether a twins mode keeps the zoom it has instead of taking its default zoom on entry.
     * No product of this build keeps it, so the twins modes start from their default zoom unless
     * the caller reuses the last value.
     *
     * @return true if the current zoom is kept
     */
    public static boolean shouldKeepCurrentZoom() {
        // A constant rather than a property read, so every caller branching on it always takes the
        // default-zoom path.
        return false;
    }
}
