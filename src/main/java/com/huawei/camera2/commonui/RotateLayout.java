/*
 * A container that turns its single child by 0, 90, 180 or 270 degrees. onMeasure measures the
 * child with the width and height specs swapped for 90 and 270 and reports the turned size as its
 * own. It then rotates the child by the negative orientation about its top-left pivot, adding a
 * translation that moves it back into bounds. onLayout gives the child its unturned size.
 * setOrientation keeps the angle modulo 360 and requests a new layout.
 */
package com.huawei.camera2.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.camera2.api.uiservice.UiType;

public class RotateLayout extends ViewGroup implements Rotatable {
    private View child;
    /**
     * Degrees; values other than 0, 90, 180 and 270 measure as 0 by 0 and lay out nothing.
     */
    private int orientation;

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(17170445);
        this.orientation = 0;
    }

    public int getOrientation() {
        return this.orientation;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The translations in onMeasure assume this top-left pivot.
        this.child = getChildAt(0);
        this.child.setPivotY(0.0f);
        this.child.setPivotX(0.0f);
    }

    @Override // android.view.ViewGroup
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int degree = this.orientation;
        if (degree == 0 || degree == 180) {
            this.child.layout(0, 0, width, height);
        } else if (degree == 90 || degree == 270) {
            this.child.layout(0, 0, height, width);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cMeasuredWidth;
        int cMeasuredHeight;
        int measureDegree = this.orientation;
        if (measureDegree == 0 || measureDegree == 180) {
            measureChild(this.child, widthMeasureSpec, heightMeasureSpec);
            cMeasuredWidth = this.child.getMeasuredWidth();
            cMeasuredHeight = this.child.getMeasuredHeight();
        } else if (measureDegree == 90 || measureDegree == 270) {
            measureChild(this.child, heightMeasureSpec, widthMeasureSpec);
            cMeasuredWidth = this.child.getMeasuredHeight();
            cMeasuredHeight = this.child.getMeasuredWidth();
        } else {
            cMeasuredWidth = 0;
            cMeasuredHeight = 0;
        }
        setMeasuredDimension(cMeasuredWidth, cMeasuredHeight);
        // For 90, rotating by -90 about the top-left corner swings the child up above the origin,
        // and shifting it down by the measured height, which is the child's width, brings it back
        // inside. 180 needs both shifts and 270 only the horizontal one.
        int degree = this.orientation;
        if (degree == 0) {
            this.child.setTranslationX(0.0f);
            this.child.setTranslationY(0.0f);
        } else if (degree == 90) {
            this.child.setTranslationX(0.0f);
            this.child.setTranslationY((float) cMeasuredHeight);
        } else if (degree == 180) {
            this.child.setTranslationX((float) cMeasuredWidth);
            this.child.setTranslationY((float) cMeasuredHeight);
        } else if (degree == 270) {
            this.child.setTranslationX((float) cMeasuredWidth);
            this.child.setTranslationY(0.0f);
        }
        this.child.setRotation((float) (-this.orientation));
    }

    public void setOrientation(int orientation2, UiType uiType, boolean animation) {
        // In TAH_FULL only 180 survives, while 90 and 270 become 0. A layout is requested even
        // when the value is unchanged, and the animation flag is not used.
        if (uiType == UiType.TAH_FULL) {
            if (orientation2 == 180) {
                this.orientation = 180;
            } else {
                this.orientation = 0;
            }
            requestLayout();
            return;
        }
        setOrientation(orientation2, animation);
    }

    @Override // com.huawei.camera2.commonui.Rotatable
    public void setOrientation(int orientation2, boolean animation) {
        // Java's remainder keeps the sign, so 450 becomes 90 but -90 stays -90 and measures as 0
        // by 0. The animation flag is not used.
        int orientation3 = orientation2 % 360;
        if (this.orientation != orientation3) {
            this.orientation = orientation3;
            requestLayout();
        }
    }

    @Override // android.view.ViewGroup
    public boolean shouldDelayChildPressedState() {
        return false;
    }
}
