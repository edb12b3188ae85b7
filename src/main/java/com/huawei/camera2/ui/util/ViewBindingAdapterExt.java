package com.huawei.camera2.ui.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Binding adapters that the generated data-binding classes call to set a view's size and margins
 * from the ui model.
 */
public final class ViewBindingAdapterExt {
    private ViewBindingAdapterExt() {
    }

    /**
     * Sets the layout width of the view.
     *
     * @param view the view
     * @param width width in pixels
     */
    public static void setLayoutWidth(View view, float width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view with no layout params yet, such as one not added to a parent, is left unchanged.
        // The value is dropped, not kept for later.
        if (params == null) {
            return;
        }
        // Rounds half up: 10.5 gives 11. Negative results carry layout meaning: -1 is MATCH_PARENT
        // and -2 is WRAP_CONTENT.
        params.width = Math.round(width);
        // Setting the params back is what requests a new layout with the new size.
        view.setLayoutParams(params);
    }

    /**
     * Sets the layout height of the view.
     *
     * @param view the view
     * @param height height in pixels
     */
    public static void setLayoutHeight(View view, float height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        params.height = Math.round(height);
        view.setLayoutParams(params);
    }

    /**
     * Sets the top margin of the view.
     *
     * @param view the view
     * @param margin margin in pixels
     */
    public static void setMarginTop(View view, float margin) {
        // Only params that carry margins are changed. Views whose params have no margins are
        // silently left alone.
        ViewGroup.MarginLayoutParams params = marginParams(view);
        if (params == null) {
            return;
        }
        params.topMargin = Math.round(margin);
        view.setLayoutParams(params);
    }

    /**
     * Sets the start margin of the view.
     *
     * @param view the view
     * @param margin margin in pixels
     */
    public static void setMarginStart(View view, float margin) {
        ViewGroup.MarginLayoutParams params = marginParams(view);
        if (params == null) {
            return;
        }
        // Start and end follow the layout direction, so in right-to-left layouts the start margin
        // is on the right.
        params.setMarginStart(Math.round(margin));
        view.setLayoutParams(params);
    }

    /**
     * Sets the end margin of the view.
     *
     * @param view the view
     * @param margin margin in pixels
     */
    public static void setMarginEnd(View view, float margin) {
        ViewGroup.MarginLayoutParams params = marginParams(view);
        if (params == null) {
            return;
        }
        params.setMarginEnd(Math.round(margin));
        view.setLayoutParams(params);
    }

    private static ViewGroup.MarginLayoutParams marginParams(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) params : null;
    }
}
