package unnamed;

import java.util.List;

/**
 * Told of the theme watermarks a detection found, so the preview can show them.
 */
public interface ViewEventListener {
    /**
     * Called on the main thread with the theme watermarks found.
     *
     * @param resources the theme watermarks, empty when there are none
     */
    void onWatermarksDetected(List<PriorityItem> resources);
}
