package com.huawei.camera.controller;

import com.huawei.camera.R;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import javax.annotation.Nullable;

/**
 * View of changing rectangle to circle by Animator.
 */
public class Rectangle2CircleView extends ImageView {
    /**
     * Half the thumbnail side length, which is the corner radius that turns a square thumbnail
     * into a circle.
     */
    public static final float radius2 = 0.5f * AppUtil.getDimensionPixelSize(R.dimen.thumbnail_side_length);
    private static final String PROPERTY_RADIUS = "property_radius";
    private static final int VIEW_SIZE = 0;
    private static final String TAG = "Rectangle2CircleView";
    private Path clipPath = new Path();
    private Paint paint;
    private float radius = 0;
    private int viewWidth;

    /**
     * @param context Defines various handles that deal with the properties that available for Android app resources.
     * @param attributeSet A collection of attributes, as found associated with a tag in an XML document.
     */
    public Rectangle2CircleView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet, 0);

        Rect rect = new Rect();
        viewWidth = VIEW_SIZE;

        setScaleType(ScaleType.CENTER_CROP);
        paint = new Paint();
        paint.setAntiAlias(true);
        // With SRC_IN, drawing only keeps pixels where the destination already has content.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    /**
     * Reset Radius.
     */
    public final void resetRadius() {
        this.radius = 0;
    }

    /**
     * Reads the value under PROPERTY_RADIUS, so this only works with animators made by
     * createRadiusAnimator.
     */
    public static void updateRadius(Rectangle2CircleView view, ValueAnimator animation) {
        view.radius = (float) animation.getAnimatedValue(PROPERTY_RADIUS);
        view.invalidate();
    }

    public final void setRadius(float radius) {
        this.radius = radius;
    }

    /**
     * Create the radius animator, the value animate from radius0 to radius1.
     *
     * @param radius0 Init radius
     * @param radius1 Final radius
     * @return The animator of radius
     */
    public final ValueAnimator createRadiusAnimator(float radius0, float radius1) {
        // Sets the start radius at once, so the first frame is drawn before any animation update
        // arrives.
        this.radius = radius0;
        PropertyValuesHolder radiusPropertyValuesHolder = PropertyValuesHolder.ofFloat(PROPERTY_RADIUS, radius0,
                radius1);
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setValues(radiusPropertyValuesHolder);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ZoomAnimatorListener(this, 1));

        return valueAnimator;
    }

    /**
     * Create the rect animator,the value animate from rectBegin to rectEnd.
     *
     * @param beginRect Init rect
     * @param endRect Final rect
     * @return The animator of rect
     */
    public final ValueAnimator createRectAnimator(Rect beginRect, Rect endRect) {
        String msg = "rectBegin:" + beginRect +
                ", rectEnd:" + endRect;
        Log.debug(TAG, msg);
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new RectEvaluator(), beginRect, endRect);
        valueAnimator.addUpdateListener(new RectangleToCircleAnimationListener(this));
        valueAnimator.setDuration(300);

        return valueAnimator;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        canvas.save();
        clipPath.reset();

        // Layout params are used when present, so the clip follows the size being animated before
        // layout catches up.
        viewWidth = getLayoutParams() == null ? getWidth() : getLayoutParams().width;
        int viewHeight = getLayoutParams() == null ? getHeight() : getLayoutParams().height;
        // Rounded corners of the current radius. A radius of half the side makes a square view
        // round.
        clipPath.addRoundRect(0, 0, viewWidth, viewHeight, radius, radius, Path.Direction.CW);

        canvas.clipPath(clipPath);
        // Drawing fully transparent ARGB leaves the clipped area unchanged.
        canvas.drawARGB(0, 0, 0, 0);

        super.onDraw(canvas);

        canvas.restore();
    }
}
