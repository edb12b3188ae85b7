/*
 * Stand-in for com.huawei.androidlibary.ui.view.MultiSwipeRefreshLayout of the maker's Android UI library: a
 * pull-to-refresh layout whose pull is allowed only while its scrollable children are at their top; here it is
 * androidx's SwipeRefreshLayout.
 */
package com.huawei.androidlibary.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A pull-to-refresh layout over several swipeable children: a pull starts a refresh only when none of the visible
 * ones can scroll up. The app stops the spinner with {@code h()}.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
    private int[] swipeableChildIds = new int[0];

    /**
     * Creates the layout.
     *
     * @param context the context
     */
    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    /**
     * Creates the layout from layout attributes.
     *
     * @param context the context
     * @param attrs the attributes
     */
    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the children (by id) whose scroll position decides whether a pull may start.
     *
     * @param ids the children's ids
     */
    public void setSwipeableChildren(int... ids) {
        swipeableChildIds = ids == null ? new int[0] : ids.clone();
    }

    @Override
    public boolean canChildScrollUp() {
        boolean found = false;
        for (int id : swipeableChildIds) {
            View child = findViewById(id);
            if (child != null && child.isShown()) {
                found = true;
                if (child.canScrollVertically(-1)) {
                    return true;
                }
            }
        }
        return found ? false : super.canChildScrollUp();
    }

    /**
     * Stops the refresh spinner.
     */
    public void h() {
        setRefreshing(false);
    }
}
