package com.huawei.camera.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Bitmap helpers of the camera package. The shared ones are those of {@link com.huawei.camera2.utils.BitmapUtil}.
 */
public final class BitmapUtil {
    private BitmapUtil() {
    }

    /**
     * Whether a bitmap can be reused to decode with options.
     *
     * @param bitmap the bitmap
     * @param options the decode options
     * @return true when it can
     */
    public static boolean canReuse(Bitmap bitmap, BitmapFactory.Options options) {
        return com.huawei.camera2.utils.BitmapUtil.canReuse(bitmap, options);
    }

    /**
     * Creates decode options.
     *
     * @return the options
     */
    public static BitmapFactory.Options newOptions() {
        return com.huawei.camera2.utils.BitmapUtil.newOptions();
    }

    /**
     * Creates decode options that reuse a bitmap.
     *
     * @param bitmap the bitmap to reuse
     * @return the options
     */
    public static BitmapFactory.Options newOptions(Bitmap bitmap) {
        return com.huawei.camera2.utils.BitmapUtil.newOptions(bitmap);
    }

    /**
     * Recycles a bitmap.
     *
     * @param bitmap the bitmap, may be null
     */
    public static void recycleBitmap(Bitmap bitmap) {
        com.huawei.camera2.utils.BitmapUtil.recycleBitmap(bitmap);
    }

    /**
     * Cuts the centred circle of a bitmap.
     *
     * @param bitmap the bitmap
     * @return the round bitmap (transparent outside the circle), or null
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The output is a square of the short side, and the circle's diameter equals that side.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // This shifts the shader so the centred square lands on the output. Example: 400x300 gives
        // side 300 and offset (-50, 0).
        matrix.setTranslate(-(bitmap.getWidth() - side) / 2f, -(bitmap.getHeight() - side) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // Only pixels inside the circle are painted; the rest of the ARGB_8888 output stays
        // transparent. The source bitmap is not recycled.
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        return output;
    }

    /**
     * Returns the bitmap mirrored left to right.
     *
     * @param bitmap the bitmap
     * @return the mirrored bitmap, or null when the bitmap is null or recycled
     */
    public static Bitmap mirrorBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Scaling x by -1 mirrors the bitmap. createBitmap moves the transformed bounds back to
        // the origin, so no translate is needed.
        matrix.postScale(-1f, 1f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
