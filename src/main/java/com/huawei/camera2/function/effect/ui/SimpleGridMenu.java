package com.huawei.camera2.function.effect.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Defines a grid menu with three columns.
 */
public class SimpleGridMenu extends ViewGroup {

    private OnClickListener onItemsClickedListener;
    private int itemWidth;
    private int itemHeight;
    private int paddingWidth;
    private int paddingHeight;

    /**
     * Passes a null context to the view superclass.
     */
    protected SimpleGridMenu() {
        super(null);
    }

    /**
     * Defines the onClick listener.
     */
    public interface OnItemClickedListener {
        /**
         * When clicked, pass the selected view
         *
         * @param view class view.
         */
        void onItemClicked(View view);
    }

    /**
     * Defines the onTouch listener.
     */
    public interface OnTouchOutsideItemListener {
        /**
         * As long as touched outside of the selected view
         */
        void onTouchOutsideItem();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children must be measured here; onLayout places them at fixed itemWidth and itemHeight,
        // not their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // the both line menu layout need to be take into consideration.
        int itemCount = getChildCount();
        int columnCount = 3;
        // Rounds up to whole rows: 1 to 3 items give 1 row, 4 give 2. With no children the loop
        // never runs.
        int lineCount = (itemCount - 1) / columnCount + 1;

        View child;
        int row;
        int column;
        int left;
        int top;
        for (int i = 0; i < itemCount; i++) {
            row = i / columnCount;
            column = i % columnCount;
            child = getChildAt(i);
            // The click listener is set again on every layout pass, so newly added children pick
            // it up.
            child.setOnClickListener(onItemsClickedListener);
            // With itemWidth 100 and paddingWidth 20, column 0 starts 170 left of the centre,
            // column 1 at 50 left, column 2 at 70 right; half the padding sits on each side.
            left = (int) ((l + r) / 2.0f - (columnCount / 2.0f - column) * (itemWidth + paddingWidth) + paddingWidth / 2.0f);
            top = (int) ((t + b) / 2.0f - (lineCount / 2.0f - row) * (itemHeight + paddingHeight) + paddingHeight / 2.0f);
            child.layout(left, top, left + itemWidth, top + itemHeight);
        }
    }
}
