/*
 * Draws its text rotated as a whole about the center of the area inside its padding, by the
 * inherited currentDegree.
 */
package com.huawei.camera2.commonui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * TextView for rotate by entire view
 */
public class RotateTextView extends BaseRotateTextView {
    public RotateTextView(Context context) {
        super(context);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        initDegree();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        // The content size excludes padding, so the pivot is the center of the text area and not
        // of the whole view when paddings differ.
        float contentWidth = getWidth() - paddingLeft - paddingRight;
        float contentHeight = getHeight() - paddingTop - paddingBottom;

        // Moving the origin to the content center first makes the following rotate turn the text
        // about that center and not about the view's corner.
        canvas.translate(paddingLeft + contentWidth * 0.5f, paddingTop + contentHeight * 0.5f);
        // Canvas.rotate turns clockwise for positive values, so the negation turns the text
        // counterclockwise by currentDegree.
        canvas.rotate(-currentDegree);
        // Moves the origin back to the view's top-left so super.onDraw lays out the text as if
        // unrotated.
        canvas.translate(-(paddingLeft + contentWidth * 0.5f), -(paddingTop + contentHeight * 0.5f));
        super.onDraw(canvas);
    }
}
