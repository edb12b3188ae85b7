/*
 * Stand-in for com.huawei.dmsdpsdk.partialrefresh.decoder.BitmapCache of the maker's distributed-device SDK (DMSDP):
 * the pool that the bitmaps of drawn partial-refresh frames go back to.
 */
package com.huawei.dmsdpsdk.partialrefresh.decoder;

import android.graphics.Bitmap;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A small pool of bitmaps given back after their frame is drawn. It keeps the newest few; an older one that no longer
 * fits is recycled.
 */
public final class BitmapCache {
    private static final int MAX_SIZE = 8;

    private static final Deque<Bitmap> CACHE = new ArrayDeque<>();

    private BitmapCache() {
    }

    /**
     * Gives a bitmap back to the pool; it must not be drawn afterwards.
     *
     * @param bitmap the bitmap
     */
    public static void addBitMapToCache(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        synchronized (CACHE) {
            CACHE.addFirst(bitmap);
            while (CACHE.size() > MAX_SIZE) {
                CACHE.removeLast().recycle();
            }
        }
    }
}
