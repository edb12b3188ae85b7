/*
 * Draws its children with a round hole cut out of the middle, so nothing they paint shows inside
 * that circle. Every dispatchDraw rebuilds one reused Path as a single circle centered on the
 * current measured size, and clips it out before the children draw.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.AppUtil;

/**
 * RelativeLayout which clips a circular dot hole out of its center
 */
public class ClipZoomRatioLinearLayout extends RelativeLayout {
    private Path path;
    /**
     * Both sizes are pixel sizes of dimension resources, read once when the class loads; the
     * hole's radius is half of this height minus the clip margin.
     */
    private static final int DOT_HOT_HEIGHT = AppUtil.getDimensionPixelSize(2131167594);
    private static final int DOT_HOT_CLIP_MARGIN = AppUtil.getDimensionPixelSize(2131167595);
    private static final float WIDTH_HEIGHT_DIVIDE = 2.0f;

    /**
     * constructor
     *
     * @param context context
     */
    public ClipZoomRatioLinearLayout(Context context) {
        super(context);
        initPath();
    }

    /**
     * constructor
     *
     * @param context context
     * @param attrs   attrs
     */
    public ClipZoomRatioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPath();
    }

    /**
     * constructor
     *
     * @param context  context
     * @param attrs    attrs
     * @param defStyle defStyle
     */
    public ClipZoomRatioLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPath();
    }

    private void initPath() {
        if (path == null) {
            path = new Path();
        }
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        // addCircle appends to the path, so without this reset, circles from earlier frames would
        // pile up in the clip.
        path.reset();
        // Dividing by the float 2.0f keeps half-pixel centers: a 101 by 40 layout with a height of
        // 20 and a margin of 2 gives center (50.5, 20) and radius 8.
        path.addCircle(getMeasuredWidth() / WIDTH_HEIGHT_DIVIDE, getMeasuredHeight() / WIDTH_HEIGHT_DIVIDE,
                DOT_HOT_HEIGHT / WIDTH_HEIGHT_DIVIDE - DOT_HOT_CLIP_MARGIN, Path.Direction.CW);
        // Clipping before super.dispatchDraw makes the hole apply to the children; the layout's
        // own background is drawn earlier in View.draw and is not cut.
        canvas.clipOutPath(path);
        super.dispatchDraw(canvas);
    }

}
