/*
 * Stand-in for androidx.databinding.adapters.ViewBindingAdapter of the data-binding adapters library
 * (androidx.databinding:databinding-adapters), which no registry serves here.
 */
package androidx.databinding.adapters;

import android.view.View;

/**
 * Binding adapters for View attributes: the start and end paddings that bindings set from float expressions.
 * The bindings call the end-padding setter also as {@code a} and the start-padding setter as {@code b}.
 */
public class ViewBindingAdapter {
    private ViewBindingAdapter() {
    }

    /**
     * Sets the view's start padding, keeping its other paddings.
     *
     * @param view the view
     * @param paddingFloat the padding in pixels, rounded to the nearest pixel
     */
    public static void setPaddingStart(View view, float paddingFloat) {
        int padding = pixelsToDimensionPixelSize(paddingFloat);
        view.setPaddingRelative(padding, view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
    }

    /**
     * Sets the view's end padding, keeping its other paddings.
     *
     * @param view the view
     * @param paddingFloat the padding in pixels, rounded to the nearest pixel
     */
    public static void setPaddingEnd(View view, float paddingFloat) {
        int padding = pixelsToDimensionPixelSize(paddingFloat);
        view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), padding, view.getPaddingBottom());
    }

    /**
     * Sets the view's end padding, as {@link #setPaddingEnd}.
     *
     * @param view the view
     * @param paddingFloat the padding in pixels
     */
    public static void a(View view, float paddingFloat) {
        setPaddingEnd(view, paddingFloat);
    }

    /**
     * Sets the view's start padding, as {@link #setPaddingStart}.
     *
     * @param view the view
     * @param paddingFloat the padding in pixels
     */
    public static void b(View view, float paddingFloat) {
        setPaddingStart(view, paddingFloat);
    }

    private static int pixelsToDimensionPixelSize(float pixels) {
        int result = (int) (pixels + 0.5f);
        if (result != 0) {
            return result;
        }
        if (pixels == 0) {
            return 0;
        }
        return pixels > 0 ? 1 : -1;
    }
}
