/*
 * Draws a dimming layer over its whole area, about 80% opaque black, leaving a rounded-rectangle
 * hole framed by a dashed white outline. setHollowRect stores the hole's bounds. onDraw rebuilds
 * the path from those bounds on every draw, so the latest bounds appear at the next redraw. The
 * path uses an inverse fill type, so filling it paints everything outside the rounded rectangle.
 */
package com.huawei.camera2.ui.container.modeswitch.view.more;

import app.callback.ViewCleanupRunnable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;

public class HollowMaskLayout extends RelativeLayout {
    private static final int BACKGROUND_COLOR = Color.argb(204, 0, 0, 0);
    private static final int DASH_LINE_LENGTH = AppUtil.dpToPixel(4);
    private static final int RECT_CORNER_RADIUS = AppUtil.dpToPixel(8);
    private static final int SOLID_LINE_LENGTH = AppUtil.dpToPixel(5);
    private static final int STROKE_WIDTH = AppUtil.dpToPixel(2);
    private Paint border;
    private Path borderPath;
    private Rect hollow;
    private Paint hollowPaint;

    public HollowMaskLayout(Context context) {
        super(context);
        this.hollow = new Rect();
        this.hollowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.border = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.borderPath = new Path();
        init();
    }

    public HollowMaskLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.hollow = new Rect();
        this.hollowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.border = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.borderPath = new Path();
        init();
    }

    public HollowMaskLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.hollow = new Rect();
        this.hollowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.border = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.borderPath = new Path();
        init();
    }

    private void init() {
        // ViewGroup subclasses skip onDraw by default, so without this the mask and the outline
        // would never be drawn.
        setWillNotDraw(false);
        this.border.setColor(Color.WHITE);
        this.border.setStyle(Paint.Style.STROKE);
        this.border.setStrokeWidth((float) STROKE_WIDTH);
        // Dashes alternate 5 dp of line with 4 dp of gap, starting at phase 0.
        this.border.setPathEffect(new DashPathEffect(new float[]{(float) SOLID_LINE_LENGTH, (float) DASH_LINE_LENGTH}, 0.0f));
        this.hollowPaint.setColor(BACKGROUND_COLOR);
    }

    /**
     * Runs from onDraw rather than setHollowRect, so each draw uses the current bounds. reset
     * clears the rectangle added by the previous draw; without it the rectangles would pile up in
     * the path.
     */
    private void initPath() {
        RectF hollowF = new RectF(this.hollow);
        this.borderPath.reset();
        this.borderPath.addRoundRect(hollowF, (float) RECT_CORNER_RADIUS, (float) RECT_CORNER_RADIUS, Path.Direction.CW);
        // With INVERSE_EVEN_ODD, a fill covers only the area outside the rounded rectangle, which
        // is what leaves the hole clear.
        this.borderPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initPath();
        // The outline is drawn before the dim fill, so the fill lies on top of it.
        canvas.drawPath(this.borderPath, this.border);
        canvas.drawPath(this.borderPath, this.hollowPaint);
    }

    public void setHollowRect(int left, int top, int right, int bottom) {
        Rect rect = this.hollow;
        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
        int padding = CustomConfigurationUtil.getCurvedSidePadding(getContext());
        if (padding > 0) {
            // Shift the hollow by half of the curved side padding.
            Rect paddedRect = this.hollow;
            // Example: a curved-side padding of 40 px moves both left and right 20 px to the left,
            // so the hole keeps its width.
            paddedRect.left -= padding / 2;
            paddedRect.right -= padding / 2;
        }
        HandlerThreadUtil.runOnMainThread(new ViewCleanupRunnable(this, 10));
    }
}
