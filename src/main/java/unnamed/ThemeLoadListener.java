package unnamed;

import java.util.List;

/**
 * Told when the theme watermarks have been loaded; the progress callback of the watermark
 * resources.
 */
public interface ThemeLoadListener extends WatermarkResourceUtils.ProgressCallback {
    /**
     * Called on the main thread with the theme watermarks found.
     *
     * @param resources the theme watermarks, empty when there are none
     */
    void onThemesLoaded(List<PriorityItem> resources);
}
