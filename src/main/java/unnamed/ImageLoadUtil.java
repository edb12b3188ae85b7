package unnamed;

/**
 * The log tag of the watermark preview's image loading.
 */
public final class ImageLoadUtil {
    /**
     * Log tag.
     */
    public static final String TAG = "WM_ImageLoadUtil";

    /**
     * Holds only the tag, so it is never instantiated.
     */
    private ImageLoadUtil() {
    }
}
