package com.huawei.camera2.utils;

import android.animation.ArgbEvaluator;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * Renders a drawable into a bitmap with a blurred, tinted copy of its alpha drawn behind it.
 */
public class ShadowUtil {
    private static final String TAG = ShadowUtil.class.getSimpleName();

    /**
     * ARGB with alpha 0x99, about 60 percent opaque black.
     */
    private static final int DEFAULT_SHADOW_COLOR = 0x99000000;
    private static final int DEFAULT_SHADOW_RADIUS = 2;
    private static final int SHADOW_RADIUS_MAX = 25;
    private static final int SHADOW_RADIUS_MIN = 1;

    private static ArgbEvaluator evaluator = new ArgbEvaluator();

    private ShadowUtil() {
    }

    /**
     * To generate bitmap with shadow by drawable
     *
     * @param drawable inputting drawable
     * @return The bitmap with shadow by inputting drawable
     */
    public static Bitmap createShadowedBitmap(Drawable drawable) {
        return createShadowedBitmap(drawable, DEFAULT_SHADOW_RADIUS, DEFAULT_SHADOW_COLOR);
    }

    /**
     * To generate bitmap with shadow by drawable
     *
     * @param drawable      inputting drawable
     * @param shadowRadius  the radius value of shadow
     * @param shadowColor   the color value of shadow
     * @return The bitmap with shadow by inputting drawable
     */
    public static Bitmap createShadowedBitmap(@NonNull Drawable drawable, int shadowRadius, int shadowColor) {
        // The bitmap grows by the radius on each side, e.g. a 48x48 drawable with radius 2 gives a
        // 52x52 bitmap.
        int width = drawable.getIntrinsicWidth() + shadowRadius * 2;
        int height = drawable.getIntrinsicHeight() + shadowRadius * 2;
        return createShadowedBitmap(drawable, width, height, shadowRadius, shadowColor);
    }

    /**
     * To generate bitmap with shadow by drawable
     *
     * @param drawable      inputting drawable
     * @param width         the width value of drawable when generate bitmap
     * @param height        the height value of drawable when generate bitmap
     * @param shadowRadius  the radius value of shadow
     * @param shadowColor   the color value of shadow
     * @return The bitmap with shadow by inputting drawable
     */
    public static Bitmap createShadowedBitmap(Drawable drawable, int width, int height, int shadowRadius, int shadowColor) {
        // Null is returned for a null drawable or a non-positive size, so callers must check the
        // result.
        if (drawable == null || width <= 0 || height <= 0) {
            return null;
        }
        Log beginLog = Log.beginTrace(TAG, "ShadowUtil.createShadowedBitmap");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // reserve the place on all boundaries for shadow
        drawable.setBounds(shadowRadius, shadowRadius, width - shadowRadius, height - shadowRadius);

        /* draw the drawable first, its alpha is then blurred into the shadow */
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        drawable.draw(canvas);
        canvas.restore();
        if (shadowRadius > 0) {
            Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG);

            blurPaint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL));
            int[] offset = new int[2];
            // extractAlpha with a blur paint grows the alpha image past the bitmap, and offset
            // holds the negative shift needed to line it up again.
            Bitmap alphaSrc = bitmap.extractAlpha(blurPaint, offset);

            blurPaint.setMaskFilter(null);
            blurPaint.setColor(shadowColor);

            // clear the bitmap and draw the tinted blurred alpha as shadow
            bitmap.eraseColor(Color.TRANSPARENT);
            canvas.drawBitmap(alphaSrc, offset[0], offset[1], blurPaint);

            canvas.save();
            drawable.draw(canvas);
            canvas.restore();
        }
        beginLog.end();
        return bitmap;
    }

    /**
     * evaluate the color according to the input percent
     *
     * @param fraction the fraction (0 to 255) for color change
     * @param endColor the color finally changed to
     * @return the color change to
     */
    public static int evaluateShadowColor(int fraction, int endColor) {
        // fraction is scaled from 0..255 to 0..1, e.g. 128 gives about 0.5, blending from fully
        // transparent 0 toward endColor.
        return (Integer) evaluator.evaluate(1f * fraction / 255f, 0, endColor);
    }
}
