package com.huawei.camera.ui.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the picture taken for object recognition and lets the user draw a circle around the
 * object with a finger; the bounds of the drawn line give the region to crop and search.
 */
public class ObjectRecognitionReviewView extends ImageView {
    /**
     * The width is in dp and is converted to pixels in the constructor, so the line looks equally
     * wide on every density.
     */
    private static final float STROKE_WIDTH_DP = 3.0f;

    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CircleSelectListener mListener;

    /**
     * Listener of the user's circle drawing.
     */
    public interface CircleSelectListener {
        /**
         * Called when the finger starts drawing.
         */
        void onCircleSelectStart();

        /**
         * Called when the finger lifts and the circle is closed.
         */
        void onCircleSelectEnd();
    }

    /**
     * The constructor of ObjectRecognitionReviewView.
     *
     * @param context the context
     * @param attrs the attributes
     */
    public ObjectRecognitionReviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // Round joins and caps keep a line built from many short segments free of spikes at its
        // corners and ends.
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STROKE_WIDTH_DP,
                getResources().getDisplayMetrics()));
    }

    /**
     * Sets the listener of the circle drawing.
     *
     * @param listener the listener
     */
    public void setCircleSelectListener(CircleSelectListener listener) {
        mListener = listener;
    }

    /**
     * Clears the drawn circle.
     */
    public void resetCircleSelect() {
        mPath.reset();
        invalidate();
    }

    /**
     * Tells whether a circle has been drawn.
     *
     * @return true if there is a drawn line
     */
    public boolean hasPathData() {
        return !mPath.isEmpty();
    }

    /**
     * Returns the region around the drawn circle, in this view's coordinates and inside it.
     *
     * @return the region to crop; empty when nothing is drawn
     */
    public Rect getCropRect() {
        // For an empty path the bounds are all zero, and the intersect below then fails, giving an
        // empty rect.
        RectF bounds = new RectF();
        mPath.computeBounds(bounds, true);
        Rect rect = new Rect();
        // Rounding outward keeps every drawn pixel inside the crop; for example, 10.2..50.7
        // becomes 10..51.
        bounds.roundOut(rect);
        // A circle drawn partly off the view is cut at its edges. One wholly outside gives an
        // empty rect.
        if (!rect.intersect(0, 0, getWidth(), getHeight())) {
            rect.setEmpty();
        }
        return rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Coordinates come from the first pointer. Extra fingers fall to default and add nothing.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new circle replaces the one drawn before.
                mPath.reset();
                mPath.moveTo(x, y);
                if (mListener != null) {
                    mListener.onCircleSelectStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                // Closing adds the segment back to the start point, so an unfinished stroke still
                // forms a loop.
                mPath.close();
                if (mListener != null) {
                    mListener.onCircleSelectEnd();
                }
                break;
            default:
                break;
        }
        invalidate();
        // Returning true keeps the MOVE and UP events of the gesture coming here. ACTION_CANCEL
        // leaves the path open and does not call onCircleSelectEnd.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mPath.isEmpty()) {
            canvas.drawPath(mPath, mPaint);
        }
    }
}
