package unnamed;

import java.util.List;

/**
 * Told of the theme watermarks a detection found, so the preview can show them; the result
 * callback of the watermark resources.
 */
public interface ViewEventListener extends WatermarkResourceUtils.ResultCallback {
    /**
     * Called on the main thread with the theme watermarks found.
     *
     * @param resources the theme watermarks, empty when there are none
     */
    void onWatermarksDetected(List<PriorityItem> resources);
}
