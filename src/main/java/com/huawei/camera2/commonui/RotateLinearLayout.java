/*
 * A container that turns its single child by quarter turns at draw time. The orientation is one of
 * the codes UP, LEFT, DOWN and RIGHT rather than degrees. onMeasure and onLayout swap width and
 * height for LEFT and RIGHT, so the child gets its unturned size, and dispatchDraw rotates the
 * canvas so the child fills the container. invalidateChildInParent widens dirty areas because the
 * child's own rectangles no longer match the screen. setOrientation obeys the rotatable switch,
 * while onOrientationChanged always applies.
 */
package com.huawei.camera2.commonui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.MathUtil;

public class RotateLinearLayout extends ViewGroup implements Rotatable {
    /**
     * Orientation codes, not angles: 0 is upright, 1 a 270 degree canvas turn, 2 a half turn and 3
     * a 90 degree turn.
     */
    public static final int DOWN = 2;
    public static final int LEFT = 1;
    public static final int RIGHT = 3;
    public static final int UP = 0;
    private View child; // RotateLinearLayout just support one child
    /**
     * Only setOrientation checks this flag.
     */
    private boolean rotatable = true;
    private int orientation = UP;

    public RotateLinearLayout(Context context) {
        super(context);
    }

    public RotateLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        if (this.orientation == UP) {
            super.dispatchDraw(canvas);
            return;
        }

        // The save is restored after drawing, so the rotation does not carry over to later drawing
        // on the shared canvas.
        int saveCount = canvas.save();
        float width = (float) getWidth();
        float height = (float) getHeight();
        switch (this.orientation) {
            case LEFT:
                // The child is laid out height wide and width high, so turning about (height/2,
                // height/2) lands its top-left corner at (0, height) and its far corner at (width,
                // 0), filling this view exactly.
                canvas.rotate(270.0f, height * 0.5f, height * 0.5f);
                break;
            case DOWN:
                canvas.rotate(180.0f, width * 0.5f, height * 0.5f);
                break;
            case RIGHT:
                // Turning about (width/2, width/2) puts the child's top-left corner at (width, 0)
                // and its far corner at (0, height).
                canvas.rotate(90.0f, width * 0.5f, width * 0.5f);
                break;
            default:
                //do nothing
                break;
        }

        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect invalidate) {
        // A child's dirty rectangle is in unturned coordinates, so a square from the origin with
        // the longer side is redrawn instead; for a 300 by 100 view that is 0 to 300 on both axes.
        if (this.orientation != UP) {
            int m = MathUtil.max(getWidth(), getHeight());
            invalidate.left = UP;
            invalidate.right = m;
            invalidate.top = UP;
            invalidate.bottom = m;
            invalidate(invalidate);
        }
        return super.invalidateChildInParent(location, invalidate);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Kept if already set; onMeasure fetches the child the same way when inflation never ran.
        if (this.child == null) {
            this.child = getChildAt(UP);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // Relies on onMeasure having set child; codes outside 0 to 3 lay out nothing.
        switch (this.orientation) {
            case UP:
            case DOWN:
                this.child.layout(UP, UP, width, height);
                return;
            case LEFT:
            case RIGHT:
                this.child.layout(UP, UP, height, width);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.child == null) {
            this.child = getChildAt(UP);
        }
        int width = UP;
        int height = UP;
        // Codes outside 0 to 3 leave the size at 0 by 0.
        switch (this.orientation) {
            case UP:
                measureChild(this.child, widthMeasureSpec, heightMeasureSpec);
                width = this.child.getMeasuredWidth();
                height = this.child.getMeasuredHeight();
                break;
            case LEFT:
                measureChild(this.child, heightMeasureSpec, widthMeasureSpec);
                width = this.child.getMeasuredHeight();
                height = this.child.getMeasuredWidth();
                break;
            case DOWN:
                measureChild(this.child, widthMeasureSpec, heightMeasureSpec);
                width = this.child.getMeasuredWidth();
                height = this.child.getMeasuredHeight();
                break;
            case RIGHT:
                measureChild(this.child, heightMeasureSpec, widthMeasureSpec);
                width = this.child.getMeasuredHeight();
                height = this.child.getMeasuredWidth();
                break;
            default:
                break;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Turns the rotation on or off; while it is off, orientation changes are ignored.
     *
     * @param rotatable whether the layout follows orientation changes
     */
    public void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
    }

    /**
     * Puts the child at the given orientation whether rotation is on or off; used to reset it.
     *
     * @param degree the orientation
     */
    public void onOrientationChanged(int degree) {
        if (this.orientation != degree) {
            this.orientation = degree;
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void setOrientation(int degree, boolean needAnimate) {
        if (rotatable && this.orientation != degree) {
            this.orientation = degree;
            requestLayout();
            invalidate();
        }
    }
}
