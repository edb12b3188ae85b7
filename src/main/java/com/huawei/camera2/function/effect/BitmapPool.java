/*
 * Keeps a small pool of same-size ARGB_8888 bitmaps, each inside a reference-counted BitmapWrap.
 * getBitmapWrap hands out a wrap from the free list or creates a new one, and a wrap goes back to
 * the free list when decRef brings its count to exactly zero. The wraps and the pool all lock on
 * the pool instance, so count changes and list updates never interleave. After release both lists
 * are null, and every later pool call logs and returns, with getBitmapWrap returning null.
 */
package com.huawei.camera2.function.effect;

import common.utils.log.tag.LogHelper;

import android.graphics.Bitmap;

import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Locale;

public class BitmapPool {
    public class BitmapWrap {
        private Bitmap bitmap;
        /**
         * Number of holders. It starts at 0, and getBitmapWrap hands wraps out without raising it,
         * so callers must call incRef themselves.
         */
        private int ref;

        BitmapWrap(int width, int height) {
            this.ref = 0;
            this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        void decRef() {
            synchronized (BitmapPool.this) {
                // The wrap is freed only when the count moves from 1 to 0. A decRef at 0 leaves
                // the count at -1 and frees nothing.
                int remaining = this.ref - 1;
                this.ref = remaining;
                if (remaining == 0) {
                    BitmapPool.this.freeBitmapWrap(this);
                }
            }
        }

        public Bitmap getBitmap() {
            Bitmap bitmap;
            synchronized (BitmapPool.this) {
                bitmap = this.bitmap;
            }
            return bitmap;
        }

        void incRef() {
            synchronized (BitmapPool.this) {
                this.ref++;
            }
        }

        public void release() {
            synchronized (BitmapPool.this) {
                // Only an unheld wrap recycles its bitmap; a held one is logged and keeps its
                // bitmap.
                if (this.ref != 0) {
                    Log.error(BitmapPool.TAG, "Release the BitmapWrap in use. ref = " + this.ref);
                    return;
                }
                this.bitmap.recycle();
                // From here on getBitmap returns null for this wrap.
                this.bitmap = null;
            }
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "BitmapWrap(%d): ref = %d", new Object[]{Integer.valueOf(hashCode()), Integer.valueOf(this.ref)});
        }
    }

    private static final int MAX_COUNT = 3;
    private static final String TAG = LogHelper.buildTag(BitmapPool.class, LogHelper.newTagBuilder("OSGI_NCAM_"));
    /**
     * allList holds every wrap this pool created; freeList holds the subset that is ready for
     * reuse.
     */
    private ArrayList<BitmapWrap> allList;
    private ArrayList<BitmapWrap> freeList;
    private final int height;
    private int total;
    private final int width;

    public BitmapPool(int width, int height) {
        this.total = 0;
        this.freeList = new ArrayList<>(10);
        this.allList = new ArrayList<>(10);
        this.width = width;
        this.height = height;
    }

    private synchronized void freeBitmapWrap(BitmapWrap bitmapWrap) {
        if (this.freeList == null || this.allList == null) {
            Log.error(TAG, "freeBitmapWrap: freeList == null || allList == null");
            return;
        }
        // A wrap that is already free, or that another pool created, is logged and not added, so
        // the free list never holds duplicates or foreign wraps.
        if (!this.freeList.contains(bitmapWrap)) {
            if (this.allList.contains(bitmapWrap)) {
                this.freeList.add(bitmapWrap);
            } else {
                Log.error(TAG, String.format(Locale.ENGLISH, "Fatal: free a bitmapWrap that was not allocated by BitmapPool. AllList size is %d, FreeList size is %d.", new Object[]{Integer.valueOf(this.allList.size()), Integer.valueOf(this.freeList.size())}));
            }
        } else {
            Log.error(TAG, "Re freeBitmapWrap.");
        }
    }

    synchronized BitmapWrap getBitmapWrap() {
        if (this.freeList == null || this.allList == null) {
            Log.error(TAG, "getBitmapWrap: freeList == null || allList == null");
            return null;
        } else if (this.freeList.size() > 0) {
            // Reuse takes the oldest freed wrap, from the head of the list.
            BitmapWrap bitmapWrap = this.freeList.get(0);
            this.freeList.remove(0);
            Log.debug(TAG, String.format(Locale.ENGLISH, "BitmapPool alloc reuse bitmapWrap(%s). Total: %d, Free: %d", new Object[]{bitmapWrap, Integer.valueOf(this.total), Integer.valueOf(this.freeList.size())}));
            return bitmapWrap;
        } else if (this.total > MAX_COUNT) {
            Log.error(TAG, String.format(Locale.ENGLISH, "BitmapPool can not get item. total(%d) > MAX_COUNT(%d)", new Object[]{Integer.valueOf(this.total), Integer.valueOf(MAX_COUNT)}));
            return null;
        } else {
            BitmapWrap bitmapWrap2 = new BitmapWrap(this.width, this.height);
            this.total++;
            this.allList.add(bitmapWrap2);
            Log.debug(TAG, String.format(Locale.ENGLISH, "BitmapPool alloc new bitmapWrap(%s). Total: %d", new Object[]{bitmapWrap2, Integer.valueOf(this.total)}));
            return bitmapWrap2;
        }
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public synchronized void release() {
        if (this.freeList == null || this.allList == null) {
            Log.error(TAG, "release: freeList == null || allList == null");
            return;
        }
        this.freeList.clear();
        this.freeList = null;
        // Each wrap recycles its bitmap only if its count is zero; held wraps keep their bitmaps
        // but drop out of the pool.
        for (BitmapWrap release : this.allList) {
            release.release();
        }
        this.allList.clear();
        this.allList = null;
    }
}
