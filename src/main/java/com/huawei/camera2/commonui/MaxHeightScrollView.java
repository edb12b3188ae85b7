package com.huawei.camera2.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A scroll view that grows with its content up to a maximum height and scrolls beyond it.
 */
public class MaxHeightScrollView extends ScrollView {
    private static final String TAG = "MaxHeightScrollView";

    /**
     * Any negative value means no limit; zero is a real limit and keeps the view at most 0 high.
     */
    private int maxHeight = -1;

    /**
     * Creates the view.
     *
     * @param context context
     */
    public MaxHeightScrollView(Context context) {
        super(context);
    }

    /**
     * Creates the view from a layout.
     *
     * @param context context
     * @param attrs attributes
     */
    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the view from a layout with a style.
     *
     * @param context context
     * @param attrs attributes
     * @param defStyleAttr default style attribute
     */
    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the largest height the view takes; a negative value removes the limit.
     *
     * @param maxHeight max height in pixels
     */
    public void setMaxHeight(int maxHeight) {
        // Layout is requested only when the value changes, so setting the same value again costs
        // no pass.
        if (this.maxHeight != maxHeight) {
            this.maxHeight = maxHeight;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no limit the parent's spec is passed on untouched.
        int heightSpec = heightMeasureSpec;
        if (maxHeight >= 0) {
            int mode = View.MeasureSpec.getMode(heightMeasureSpec);
            int size = View.MeasureSpec.getSize(heightMeasureSpec);
            // The parent's own limit still applies when it is the smaller one.
            int limit = mode == View.MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(size, maxHeight);
            // AT_MOST lets short content stay short: maxHeight 400 under an EXACTLY 600 spec gives
            // AT_MOST 400, so content of 250 measures 250 and content of 900 is held to 400 and
            // scrolls.
            heightSpec = View.MeasureSpec.makeMeasureSpec(limit, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
