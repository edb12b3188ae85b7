package com.huawei.camera2.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes thumbnails from JPEG data at a sample size fit for a target size; one shared instance
 * keeps the decode options, so decodes are serialised.
 */
public final class ThumbnailBitmapCache {
    private static final String TAG = "ThumbnailBitmapCache";

    private static final ThumbnailBitmapCache INSTANCE = new ThumbnailBitmapCache();

    /**
     * Shared by every decode and changed on each one; the synchronized decode keeps two calls from
     * mixing their settings.
     */
    private final BitmapFactory.Options options = new BitmapFactory.Options();

    private ThumbnailBitmapCache() {
    }

    /**
     * Returns the shared instance.
     *
     * @return the instance
     */
    public static ThumbnailBitmapCache instance() {
        return INSTANCE;
    }

    /**
     * Decodes JPEG data downsampled to about the requested size.
     *
     * @param jpegData the JPEG data
     * @param reqWidth the requested width
     * @param reqHeight the requested height
     * @return the bitmap, or null when the data can't be decoded
     */
    public synchronized Bitmap decodeSampledBitmapFromJpegData(byte[] jpegData, int reqWidth, int reqHeight) {
        // The first pass only fills outWidth and outHeight and returns no bitmap.
        options.inJustDecodeBounds = true;
        // Resets the sample size left by the previous call, so the bounds pass reads the full
        // size.
        options.inSampleSize = 1;
        BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
        options.inSampleSize = BitmapUtil.calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be false again, or the second pass would also return no bitmap.
        options.inJustDecodeBounds = false;
        Log.debug(TAG, "decode jpeg with inSampleSize " + options.inSampleSize);
        return BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
    }
}
