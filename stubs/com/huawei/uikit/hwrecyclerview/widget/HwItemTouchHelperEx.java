/*
 * Stand-in for com.huawei.uikit.hwrecyclerview.widget.HwItemTouchHelperEx of the maker's UI kit: drag and swipe of
 * list items; here it is androidx's ItemTouchHelper.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The UI kit's item touch helper, run by androidx's ItemTouchHelper; it also remembers its list so that its
 * animation steps can redraw it.
 */
public class HwItemTouchHelperEx extends ItemTouchHelper {
    private RecyclerView recyclerView;

    /**
     * Creates the helper.
     *
     * @param callback the callback deciding the drags and swipes
     */
    public HwItemTouchHelperEx(Callback callback) {
        super(callback);
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView view) {
        super.attachToRecyclerView(view);
        recyclerView = view;
    }

    /**
     * One step of the helper's item animation: redraws the list.
     *
     * @param helper the helper
     * @param animation the animation
     */
    public static void b(HwItemTouchHelperEx helper, ValueAnimator animation) {
        if (helper.recyclerView != null) {
            helper.recyclerView.invalidate();
        }
    }

    /**
     * Returns whether the layout around a reference view must be refreshed: when the view is an item of the
     * helper's list.
     *
     * @param helper the helper
     * @param view the reference view
     * @return true to refresh
     */
    public static boolean c(HwItemTouchHelperEx helper, View view) {
        return helper.recyclerView != null && view != null && view.getParent() == helper.recyclerView;
    }

    /**
     * The callback of the helper, as androidx's.
     */
    public abstract static class Callback extends ItemTouchHelper.Callback {
        /**
         * One step of the lift animation of a dragged item: sets its elevation above the list to the animated value.
         *
         * @param view the item view
         * @param animation the animation, whose value is a Float in pixels
         */
        public static void e(View view, ValueAnimator animation) {
            Object value = animation.getAnimatedValue();
            if (value instanceof Float) {
                view.setTranslationZ((Float) value);
            }
        }
    }
}
