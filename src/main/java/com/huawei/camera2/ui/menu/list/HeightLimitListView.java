package com.huawei.camera2.ui.menu.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list view that, unlike a plain list view with wrap_content, grows to show all its items and is
 * limited only by the height its parent allows; beyond that it scrolls.
 */
public class HeightLimitListView extends ListView {
    private static final String TAG = "HeightLimitListView";
    /** Largest size a measure spec can carry (its two top bits hold the mode). */
    private static final int MAX_SPEC_SIZE = Integer.MAX_VALUE >> 2;

    /**
     * Creates the view.
     *
     * @param context context
     */
    public HeightLimitListView(Context context) {
        super(context);
    }

    /**
     * Creates the view from a layout.
     *
     * @param context context
     * @param attrs attributes
     */
    public HeightLimitListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the view from a layout with a style.
     *
     * @param context context
     * @param attrs attributes
     * @param defStyleAttr default style attribute
     */
    public HeightLimitListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSpec = heightMeasureSpec;
        // EXACTLY is kept as given. Otherwise the height becomes AT_MOST, because a ListView
        // measured UNSPECIFIED is only one row tall.
        if (mode != View.MeasureSpec.EXACTLY) {
            // AT_MOST makes the list measure all of its items; the parent's size is the limit.
            int limit = mode == View.MeasureSpec.AT_MOST ? View.MeasureSpec.getSize(heightMeasureSpec)
                    : MAX_SPEC_SIZE;
            // With no parent limit, the largest spec size is used: (2^31 - 1) >> 2 = 536870911
            // pixels, which is in effect unbounded.
            heightSpec = View.MeasureSpec.makeMeasureSpec(limit, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
