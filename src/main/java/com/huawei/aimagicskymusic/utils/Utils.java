package com.huawei.aimagicskymusic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Locale;

/**
 * Small view and bitmap helpers of the music pages.
 */
public final class Utils {
    private static final String TAG = "Utils";
    private static final int MILLIS_PER_SECOND = 1000;
    private static final int SECONDS_PER_MINUTE = 60;

    private Utils() {
    }

    /**
     * Decodes a drawable resource into a bitmap.
     *
     * @param context context whose resources hold the drawable
     * @param resId drawable resource id
     * @return the bitmap, or null if the resource is not a bitmap
     */
    public static Bitmap getBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Converts dip to pixels with the display density of the context.
     *
     * @param context context
     * @param dipValue value in dip
     * @return value in pixels, rounded
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds non-negative values to the nearest pixel: 10 dip at
        // density 2.75 gives 27.5 + 0.5, which is 28 px.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Clamps a value to the range low to high.
     *
     * @param amount value
     * @param low lower bound
     * @param high upper bound
     * @return the clamped value
     */
    public static int constrain(int amount, int low, int high) {
        // Assumes low is not above high. When it is, the result is always low or high and never
        // amount.
        return amount < low ? low : (amount > high ? high : amount);
    }

    /**
     * Formats milliseconds as minutes and seconds, mm:ss.
     *
     * @param millis time in milliseconds
     * @return the formatted time
     */
    public static String millisToMin(long millis) {
        // Counts whole seconds only, and minutes are not capped at 59: 3,725,000 ms gives 62:05.
        long totalSeconds = millis / MILLIS_PER_SECOND;
        return String.format(Locale.ENGLISH, "%02d:%02d", totalSeconds / SECONDS_PER_MINUTE,
                totalSeconds % SECONDS_PER_MINUTE);
    }

    /**
     * Blurs a bitmap with a box blur of the given radius, horizontally then vertically.
     *
     * @param source bitmap to blur
     * @param radius blur radius in pixels; below 1 the bitmap is returned unblurred
     * @param canReuseInBitmap whether the source bitmap may be blurred in place (if mutable)
     * @return the blurred bitmap
     */
    public static Bitmap doBlur(Bitmap source, int radius, boolean canReuseInBitmap) {
        if (source == null) {
            return null;
        }
        // The source is reused only when the caller allows it and it is mutable. Otherwise a
        // mutable copy is blurred, as ARGB_8888 when the source has no config.
        Bitmap bitmap = (canReuseInBitmap && source.isMutable())
                ? source : source.copy(source.getConfig() == null ? Bitmap.Config.ARGB_8888 : source.getConfig(), true);
        // Even the unblurred result may be a copy, so the return value is what callers must use.
        if (radius < 1) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Needs width * height ints, twice over with temp: a 4000 by 3000 bitmap takes 48 MB for
        // each array.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[pixels.length];
        // Two one-dimensional passes make a square box average. The horizontal pass writes into
        // temp, then the vertical pass writes back into pixels.
        blurPass(pixels, temp, width, height, radius, true);
        blurPass(temp, pixels, width, height, radius, false);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static void blurPass(int[] in, int[] out, int width, int height, int radius, boolean isHorizontal) {
        int lines = isHorizontal ? height : width;
        int length = isHorizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0;
                int r = 0;
                int g = 0;
                int b = 0;
                int count = 0;
                // The window is clipped at the edges, so edge pixels average fewer samples: with
                // radius 2, pixel 0 averages 3 samples, not 5.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int color = isHorizontal ? in[line * width + k] : in[k * width + line];
                    a += (color >>> 24) & 0xff;
                    r += (color >> 16) & 0xff;
                    g += (color >> 8) & 0xff;
                    b += color & 0xff;
                    count++;
                }
                int index = isHorizontal ? line * width + i : i * width + line;
                // Each average stays within 0 to 255, so the shifted channels never overlap.
                out[index] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }
}
