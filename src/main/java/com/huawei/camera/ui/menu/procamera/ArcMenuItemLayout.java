/*
 * RelativeLayout that carries the arc geometry of one menu item. ArcMenuGroup writes its angle and
 * highlight arc, ChildRotatableLayout reads the angle to rotate it, and the click handler reads
 * the arc to move the belt.
 */
package com.huawei.camera.ui.menu.procamera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.huawei.camera.util.FloatPoint;

public class ArcMenuItemLayout extends RelativeLayout implements ArcMenu {

    /**
     * Degrees from the top of the circle, negative to the left; it stays 0 until ArcMenuGroup sets
     * it.
     */
    private float mAngle;
    /**
     * Start and sweep of the belt highlight in canvas degrees, copied to BeltBackground on a
     * click.
     */
    private float mStartAngle;
    private float mSweepAngle;

    public ArcMenuItemLayout(Context context) {
        super(context);
    }

    public ArcMenuItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArcMenuItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setRadius(double radius) {
    }

    @Override
    public void setCenterPoint(FloatPoint point) {
    }

    @Override
    public void setAngle(float angle) {
        mAngle = angle;
    }

    @Override
    public float getAngle() {
        return mAngle;
    }

    @Override
    public float getStartAngle() {
        return mStartAngle;
    }

    @Override
    public float getSweepAngle() {
        return mSweepAngle;
    }

    @Override
    public void setStartAngle(float startAngle) {
        mStartAngle = startAngle;
    }

    @Override
    public void setSweepAngle(float sweepAngle) {
        mSweepAngle = sweepAngle;
    }

}
