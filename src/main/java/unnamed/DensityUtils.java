package unnamed;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent pixels of the watermark layouts to pixels.
 */
public final class DensityUtils {
    public static final String TAG = "WM_DensityUtils";

    private DensityUtils() {
    }

    /**
     * Pixels of a dp size on this display, rounded.
     *
     * @param context the context
     * @param dp the size in dp
     * @return the size in pixels
     */
    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px, and 1 dp at 2.75 gives 3.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
