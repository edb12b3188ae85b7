/*
 * Draws its children into an offscreen ARGB bitmap the size of the view. It then paints onto the
 * real canvas, first a blurred copy of that bitmap's alpha in translucent black, then the bitmap
 * itself, so every child gets a soft dark halo. The bitmap and its canvas are kept between frames,
 * rebuilt only when the size changes, and freed on detach. The next draw after reattaching builds
 * them again.
 */
package com.huawei.camera2.ui.render.zoom.circlezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame layout that draws a soft shadow under its children, so lines and text on it stay
 * readable over a bright preview.
 */
public class ShadowLayout extends FrameLayout {
    private static final String TAG = "ShadowLayout";
    /** Shadow radius in pixels, as the zoom bar's painted shadows use. */
    private static final float SHADOW_RADIUS = 2.0f;
    /**
     * Black with alpha 0x99 of 0xFF, about 60 percent opaque.
     */
    private static final int SHADOW_COLOR = 0x99000000;

    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap contentBitmap;
    private Canvas contentCanvas;

    /**
     * Creates the layout.
     *
     * @param context context
     */
    public ShadowLayout(Context context) {
        this(context, null);
    }

    /**
     * Creates the layout from a layout file.
     *
     * @param context context
     * @param attrs attributes
     */
    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates the layout from a layout file with a style.
     *
     * @param context context
     * @param attrs attributes
     * @param defStyleAttr default style attribute
     */
    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadowPaint.setColor(SHADOW_COLOR);
        shadowPaint.setMaskFilter(new BlurMaskFilter(SHADOW_RADIUS, BlurMaskFilter.Blur.NORMAL));
        // A blur mask filter needs software drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Bitmap.createBitmap rejects a zero or negative size, so an unsized view draws its
        // children directly, without a shadow.
        if (width <= 0 || height <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // For example, a resize from 200x80 to 240x80 recycles the old bitmap and creates a new
        // one; an unchanged size reuses both.
        if (contentBitmap == null || contentBitmap.getWidth() != width || contentBitmap.getHeight() != height) {
            if (contentBitmap != null) {
                contentBitmap.recycle();
            }
            contentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            contentCanvas = new Canvas(contentBitmap);
        }
        // The bitmap is reused, so it must be cleared or the previous frame's pixels would remain.
        contentBitmap.eraseColor(Color.TRANSPARENT);
        super.dispatchDraw(contentCanvas);
        // The children's shapes, blurred in the shadow color, go under the children themselves.
        Bitmap shape = contentBitmap.extractAlpha();
        canvas.drawBitmap(shape, 0, 0, shadowPaint);
        shape.recycle();
        // A null paint draws the children unchanged on top of their shadow.
        canvas.drawBitmap(contentBitmap, 0, 0, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the bitmap memory now instead of keeping it while detached.
        if (contentBitmap != null) {
            contentBitmap.recycle();
            contentBitmap = null;
            contentCanvas = null;
        }
    }
}
