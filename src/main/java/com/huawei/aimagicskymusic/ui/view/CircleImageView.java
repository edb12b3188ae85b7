package com.huawei.aimagicskymusic.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows its image cut to the largest circle that fits the view, as a round
 * music cover.
 */
public class CircleImageView extends ImageView {
    private static final String TAG = "CircleImageView";

    private final Path circlePath = new Path();

    /**
     * Creates the view.
     *
     * @param context context
     */
    public CircleImageView(Context context) {
        super(context);
    }

    /**
     * Creates the view from a layout.
     *
     * @param context context
     * @param attrs attributes
     */
    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the view from a layout with a style.
     *
     * @param context context
     * @param attrs attributes
     * @param defStyleAttr default style attribute
     */
    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Reset first: addCircle appends, so without it each resize would add another circle to
        // the clip.
        circlePath.reset();
        // The radius is half the shorter side. A 200 by 100 view gets a circle of radius 50
        // centred at (100, 50).
        circlePath.addCircle(width / 2.0f, height / 2.0f, Math.min(width, height) / 2.0f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to the saved count keeps the clip from reaching later drawing on the same
        // canvas.
        int saved = canvas.save();
        // Before the first size change the path is empty, so nothing of the image is drawn.
        canvas.clipPath(circlePath);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
