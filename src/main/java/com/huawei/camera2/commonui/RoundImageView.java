/*
 * Clips an ImageView's drawing to a rounded rectangle with a separately set radius for each of its
 * four corners. The radii are read once from the roundImageView styleable attributes when the view
 * is built from XML. They are then applied on every draw.
 */
package com.huawei.camera2.commonui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import com.huawei.camera.R;

/**
 * An ImageView to add function of rounding corners.
 *
 */
public class RoundImageView extends ImageView {
    /**
     * A radius of 0 leaves a corner square, so unset attributes keep it sharp.
     */
    private static final float DEFAULT_RADIUS = 0f;

    private float leftTop;
    private float rightTop;
    private float leftBottom;
    private float rightBottom;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the constructors given attributes read the radii. The context-only constructor
        // leaves all four at 0f, giving a plain rectangle.
        getAttrs(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getAttrs(context, attrs);
    }

    private void getAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.roundImageView);
        leftTop = ta.getDimension(R.styleable.roundImageView_radiusLeftTop, DEFAULT_RADIUS);
        rightTop = ta.getDimension(R.styleable.roundImageView_radiusRightTop, DEFAULT_RADIUS);
        leftBottom = ta.getDimension(R.styleable.roundImageView_radiusLeftBottom, DEFAULT_RADIUS);
        rightBottom = ta.getDimension(R.styleable.roundImageView_radiusRightBottom, DEFAULT_RADIUS);
        // The TypedArray must be recycled after the four dimensions are read.
        ta.recycle();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // Each radius is listed twice as an x and y pair, so every corner is a circular arc rather
        // than an ellipse.
        float[] rids = {leftTop, leftTop, rightTop, rightTop, leftBottom, leftBottom, rightBottom, rightBottom};
        Path path = new Path();
        int width = getWidth();
        int height = getHeight();
        // The path is rebuilt from the current width and height on each draw, so it follows size
        // changes without extra bookkeeping.
        RectF rectF = new RectF(0, 0, width, height);
        path.addRoundRect(rectF, rids, Path.Direction.CW);
        // The clip is set before super.onDraw, so the image is drawn only inside the rounded
        // shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
