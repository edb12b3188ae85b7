/*
 * Draws the text rotated about the view's centre by the negative of the inherited currentDegree,
 * calling initDegree first on every draw so the angle is refreshed before the canvas is rotated.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.huawei.camera2.commonui.BaseRotateTextView;

public class AdjustRotateTextView extends BaseRotateTextView {
    private static final float PIVOT_POINT_DENOMINATOR = 2.0f;

    public AdjustRotateTextView(Context context) {
        super(context);
    }

    public AdjustRotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustRotateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        initDegree();
        // The divisor is a float, so the pivot stays fractional: a 101-pixel-wide view pivots at
        // 50.5, not 50.
        canvas.rotate(-currentDegree, getWidth() / PIVOT_POINT_DENOMINATOR, getHeight() / PIVOT_POINT_DENOMINATOR);
        super.onDraw(canvas);
    }
}
