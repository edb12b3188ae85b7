package com.huawei.camera2.ui.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.ui.element.drawable.layer.PreviewActionDrawable;
import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawable;
import com.huawei.camera2.ui.element.drawable.mode.ArCaptureDrawable;
import com.huawei.camera2.ui.element.drawable.mode.ArGifDrawable;
import com.huawei.camera2.ui.element.drawable.mode.ArVideoDrawable;
import com.huawei.camera2.ui.element.drawable.mode.SuperSlowVideoDrawable;
import com.huawei.camera2.ui.element.drawable.mode.TimeLapseVideoDrawable;
import com.huawei.camera2.utils.ShadowUtil;

/**
 * load resource
 *
 */
public class ShutterButtonHelper {
    private static final int INT_8 = 8;
    private static final int INT_16 = 16;
    private static final int INT_2 = 2;
    private static final int INT_FF = 0xFF;

    private static final int DRAWABLE_TYPE_CAPTURE = 0;
    private static final int DRAWABLE_TYPE_VIDEO = 1;

    /**
     * drawable type AR
     */
    private static final int DRAWABLE_TYPE_AR = 2;

    private ShutterButtonHelper() {
    }

    /**
     * Creates a new bitmap by scaling from the specified bitmap. The old one is recycled unless it is returned.
     * @param bitmap bitmap
     * @param scaleFactor scaleFactor
     * @return new bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleFactor) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(scaleFactor, scaleFactor);
        // With a scale of 1 createBitmap may hand back the source bitmap itself, which must not be
        // recycled.
        Bitmap scaledImage = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        if (scaledImage.equals(bitmap)) {
            return scaledImage;
        }
        // The source is recycled only when a distinct bitmap came back, so callers must not use
        // the passed bitmap afterwards.
        bitmap.recycle();
        return scaledImage;
    }

    /**
     * convert dp to pixel
     * @param dp dp
     * @param context context
     * @return pixel
     */
    public static int dpToPixel(float dp, Context context){
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Rounds to the nearest pixel; for example, 10 dp at density 2.75 gives 27.5, which rounds
        // to 28.
        return Math.round(metrics.density * dp);
    }

    /**
     * get shutter button
     * @param context context
     * @param drawableId drawableId
     * @return shutter button
     */
    public static Bitmap getBitmap(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        return ShadowUtil.createShadowedBitmap(drawable);
    }
    /**
     * get shutter button
     * @param drawable drawable
     * @return shutter button
     */
    public static Bitmap getBitmap(Drawable drawable) {
        // Drawables with no intrinsic size report -1, and createBitmap rejects a width or height
        // that is not positive.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * get shutter drawable with state
     * @param context context
     * @param drawableId drawableId
     * @param state state
     * @return shutter button
     */
    public static Bitmap getBitmapWithState(Context context, int drawableId, int[] state) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable == null) {
            return null;
        }
        // A null state keeps whatever state the drawable already has.
        if (null != state) {
            drawable.setState(state);
        }
        return ShadowUtil.createShadowedBitmap(drawable);
    }

    /**
     * show text
     * @param context context
     * @param text text
     */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * get color Array for sector paint
     * @param colorStart colorStart
     * @param colorEnd colorEnd
     * @param sectorCount sectorCount
     * @return color Array
     */
    public static int[] getPaintColor(int colorStart, int colorEnd, int sectorCount) {
        // Only the RGB channels are extracted and repacked, so every returned color has alpha 0
        // and a caller must add opacity itself.
        int[] newPaintColor = new int[sectorCount];
        // The result walks start to end and then back again without repeating the last color. For
        // example, with three sectors it holds c0 c1 c2 c1 c0, five entries. A sectorCount of 0
        // makes a negative length here and throws.
        int[] colors = new int[2 * sectorCount - 1];
        int ra = (colorStart >> 16) & INT_FF;
        int ga = (colorStart >>  INT_8) & INT_FF;
        int ba = (colorStart) & INT_FF;
        int rb = (colorEnd >>  16) & INT_FF;
        int gb = (colorEnd >>  INT_8) & INT_FF;
        int bb = (colorEnd) & INT_FF;
        // The step divides by sectorCount, not sectorCount - 1, so the last color stops one step
        // short of colorEnd. For example, red from 0 to 255 over three sectors gives 0, 85, 170.
        float deltaRed = sectorCount == 0 ? 0 : (float) ((1.0 * (rb - ra)) / sectorCount);
        float deltaGreen = sectorCount == 0 ? 0 : (float) ((1.0 * (gb - ga)) / sectorCount);
        float deltaBlue = sectorCount == 0 ? 0 : (float) ((1.0 * (bb - ba)) / sectorCount);
        for (int i = 0; i < sectorCount; ++i) {
            // Casting truncates toward zero, so descending channels can land one below the exact
            // value.
            int red = (int) (ra + (deltaRed * i));
            int green = (int) (ga + (deltaGreen * i));
            int blue = (int) (ba + (deltaBlue * i));
            newPaintColor[i] = (red <<  16) | (green <<  INT_8) | blue;
        }
        for (int i = 0; i < sectorCount; ++i) {
            colors[i] = newPaintColor[i];
            if (i < sectorCount - 1) {
                // Index sectorCount - 2 - i mirrors the colors from the one before the last down
                // to the first.
                colors[sectorCount + i] = newPaintColor[sectorCount - 2 - i];
            }
        }

        return colors;
    }

    /**
     * is Ar Capture And Gif Mode, used to ShutterButton UI display
     * @param drawable ShutterButtonAnimatable
     * @return true or false
     */
    public static boolean isArCaptureAndGifMode(ModeConfiguration.ShutterButtonAnimatable drawable){
        return (drawable instanceof ArCaptureDrawable) || (drawable instanceof ArGifDrawable);
    }

    /**
     * is Video Mode, used to ShutterButton UI display
     * @param drawable ShutterButtonAnimatable
     * @return true or false
     */
    public static boolean isVideoMode(ModeConfiguration.ShutterButtonAnimatable drawable){
        return drawable instanceof ArVideoDrawable || drawable instanceof VideoDrawable
                || drawable instanceof SuperSlowVideoDrawable || drawable instanceof TimeLapseVideoDrawable;
    }

    /**
     * AR is checked first, so a drawable that is both AR and video is typed AR; everything else,
     * including null, falls back to capture.
     */
    public static int getDrawableType(ModeConfiguration.ShutterButtonAnimatable drawable){
        if (isArCaptureAndGifMode(drawable)) {
            return DRAWABLE_TYPE_AR;
        } else if (isVideoMode(drawable)) {
            return DRAWABLE_TYPE_VIDEO;
        } else {
            return DRAWABLE_TYPE_CAPTURE;
        }
    }

    /**
     * Unlike the two-argument overload, this also counts PreviewActionDrawable, which
     * getDrawableType treats as capture.
     */
    public static boolean isNeedSwitch(ModeConfiguration.ShutterButtonAnimatable drawable) {
        return (isVideoMode(drawable) || isArCaptureAndGifMode(drawable))
            || drawable instanceof PreviewActionDrawable;
    }

    /**
     * decides whether the shutter button drawable type changes
     * @param oldDrawable old shutter button drawable
     * @param newDrawable new shutter button drawable
     * @return true if the two drawables are of different types
     */
    public static boolean isNeedSwitch(ModeConfiguration.ShutterButtonAnimatable oldDrawable,
        ModeConfiguration.ShutterButtonAnimatable newDrawable) {
        // Drawables of the same category, such as two video drawables, never count as a switch.
        return getDrawableType(oldDrawable) != getDrawableType(newDrawable);
    }
}
