/*
 * Stand-in for com.huawei.uikit.car.hwscrollbarview.widget.HwScrollbarView of the maker's UI kit: a scrollbar drawn
 * beside a list.
 */
package com.huawei.uikit.car.hwscrollbarview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A vertical scrollbar: a thumb whose length and place show the visible part of the list it is bound to.
 */
public class HwScrollbarView extends View {
    private static final int THUMB_ALPHA = 0x66;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int first;

    private int visible;

    private int total;

    /**
     * Creates the scrollbar from layout attributes.
     *
     * @param context the context
     * @param attrs the attributes
     */
    public HwScrollbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setAlpha(THUMB_ALPHA);
    }

    /**
     * Follows the list's scroll position.
     *
     * @param firstVisibleItem the first visible item
     * @param visibleItemCount the number of visible items
     * @param totalItemCount the number of items
     */
    public void onScrollChanged(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        first = firstVisibleItem;
        visible = visibleItemCount;
        total = totalItemCount;
        setVisibility(totalItemCount > visibleItemCount ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (total <= 0 || visible >= total) {
            return;
        }
        float height = getHeight();
        float top = height * first / total;
        float bottom = height * (first + visible) / total;
        float radius = getWidth() / 2f;
        canvas.drawRoundRect(0, top, getWidth(), bottom, radius, radius, paint);
    }
}
