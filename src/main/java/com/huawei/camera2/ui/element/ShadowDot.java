/*
 * Draws a white anti-aliased dot centered in the view, with a soft dark shadow whose blur radius
 * scales with screen density.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ShadowDot extends View {

    private static final int SHADOW_COLOR = 0x66000000;

    private static final double DENSITY_SCALE = 1.5;
    private float density = 1.0f;
    private Paint paint;

    public ShadowDot(Context context) {
        super(context);
        initPaint();
    }

    public ShadowDot(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ShadowDot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        density = getContext().getResources().getDisplayMetrics().density;
        // The shadow radius is 1.5 times density, for example 3 px at density 2.
        paint.setShadowLayer((float) (DENSITY_SCALE * density), 0f, 0f, SHADOW_COLOR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float dotX = width * 0.5f;
        float dotY = height * 0.5f;
        // The radius is half the width minus the shadow radius so the shadow fits inside. For
        // example, width 40 at density 2 gives radius 17. The height only sets the vertical
        // center.
        float dotRadius = dotX - (float) (DENSITY_SCALE * density);
        canvas.drawCircle(dotX, dotY, dotRadius, paint);
    }
}
