/*
 * Lays out children as a plain FrameLayout while a BubbleCommonImpl delegate handles the bubble
 * look; the anchor, arrow and parameter setters only forward to it, and each layout pass sends it
 * the new size.
 */
package com.huawei.camera2.ui.element.bubbleview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Custom FrameLayout with bubble view feature
 */
public class BubbleFrameLayout extends FrameLayout implements BubbleStyle {
    private final BubbleCommonImpl bubbleImpl;

    public BubbleFrameLayout(Context context) {
        this(context, null);
    }

    public BubbleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Created before init() so the delegate exists when it is handed this view.
        bubbleImpl = new BubbleCommonImpl();
        init();
    }

    public BubbleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        bubbleImpl = new BubbleCommonImpl();
        init();
    }

    private void init() {
        bubbleImpl.init(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size comes from the layout bounds, e.g. left 10 and right 110 give a width of 100; it
        // runs after the children are placed.
        bubbleImpl.updateDrawable(right - left, bottom - top, true);
    }

    @Override
    public void setAnchorRect(Rect anchorRect) {
        bubbleImpl.setAnchorRect(anchorRect);
    }

    @Override
    public void setArrowDirection(ArrowDirection direction) {
        bubbleImpl.setArrowDirection(direction);
    }

    @Override
    public void setBubbleParam(BubbleParam param) {
        bubbleImpl.setBubbleParam(param);
    }
}
