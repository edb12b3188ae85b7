/*
 * Draws a tracking icon centered on the latest reported target point. onTargetDetection stores the
 * point and schedules a redraw, and onDraw paints the icon once both a point and the decoded
 * bitmap exist.
 */
package com.huawei.camera2.function.targettracking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.huawei.camera.R;
import com.huawei.camera2.ui.element.ConflictableView;
import com.huawei.camera2.utils.BitmapUtil;

public class TargetTrackingIndicator extends ConflictableView {
    private Bitmap bitmap;
    private Point point;
    private int priority = 3;
    private int targetIndicatorWidth;
    private int targetIndicatorHeight;

    public TargetTrackingIndicator(Context context, int width, int height) {
        super(context);
        this.targetIndicatorWidth = width;
        this.targetIndicatorHeight = height;
        this.bitmap = BitmapUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.ic_tracking, width, height);
    }

    @Override
    public int getPriority() {
        return this.priority;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reads the field once, so the null check and the drawing use the same point even if a new
        // one arrives meanwhile.
        Point point = this.point;
        if (!(point == null || this.bitmap == null)) {
            // Subtracting half the size centers the icon: point (500,300) with an 80x60 icon puts
            // its top-left at (460,270).
            canvas.drawBitmap(this.bitmap, point.x - (this.targetIndicatorWidth / 2), point.y - (this.targetIndicatorHeight / 2), null);
        }
        super.onDraw(canvas);
    }

    public void onTargetDetection(Point point) {
        this.point = point;
        // postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
        postInvalidate();
    }
}
