/*
 * Pool of same-sized ARGB_8888 bitmaps with reference counting. getBitmapWrap hands out a free
 * wrapper or creates one, up to a cap. Callers hold a wrapper with incRef and drop it with decRef,
 * and a count back at zero puts it on the free list. All list and counter access locks the pool
 * instance, including from the inner wrappers. After release, both lists are null and the pool
 * only logs errors and returns null.
 */
package com.huawei.camera.model.feature.coloreffect;

import android.graphics.Bitmap;

import com.huawei.camera.util.Log;

import java.util.ArrayList;

public class BitmapPool {

    private static final String TAG = "CAMERA3_" + BitmapPool.class.getSimpleName();
    private static final int MAX_COUNT = 3;

    private final int mWidth;
    private final int mHeight;
    /**
     * Counts wrappers ever created and is never decremented, so freed wrappers are reused rather
     * than reallocated.
     */
    private int mTotal = 0;

    /**
     * Holds wrappers whose count fell to zero, while mAllList holds every wrapper created and is
     * used to reject foreign ones on free.
     */
    private ArrayList<BitmapWrap> mFreeList;
    private ArrayList<BitmapWrap> mAllList;

    public BitmapPool(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
        mFreeList = new ArrayList<BitmapPool.BitmapWrap>();
        mAllList = new ArrayList<BitmapPool.BitmapWrap>();
    }

    public synchronized BitmapWrap getBitmapWrap() {
        BitmapWrap bitmapWrap = null;
        if (mFreeList != null && mAllList != null) {
            // Reuse comes first; a new bitmap is made only while mTotal is at most MAX_COUNT, so
            // with 3 the pool creates four (at mTotal 0, 1, 2, 3) and a fifth request with none
            // free returns null.
            if (mFreeList.size() > 0) {
                bitmapWrap = mFreeList.get(0);
                mFreeList.remove(0);
                Log.d(TAG, String.format("BitmapPool alloc reuse bitmapWrap(%s). Total: %d, Free: %d",
                        bitmapWrap, mTotal, mFreeList.size()));
            } else if (mTotal > MAX_COUNT) {
              Log.e(TAG, String.format(
                      "BitmapPool can not get item. mTotal(%d) > MAX_COUNT(%d)",
                      mTotal, MAX_COUNT));
            } else {
                // The wrapper starts at mRef 0 and off the free list, so the caller must incRef
                // it; the matching decRef returns it.
                bitmapWrap = new BitmapWrap(mWidth, mHeight);
                mTotal++;
                mAllList.add(bitmapWrap);
                Log.d(TAG, String.format("BitmapPool alloc new bitmapWrap(%s). Total: %d",
                        bitmapWrap, mTotal));
            }
        } else {
            Log.e(TAG, "getBitmapWrap: mFreeList == null || mAllList == null");
        }
        return bitmapWrap;
    }

    private synchronized void freeBitmapWrap(BitmapWrap bitmapWrap) {
        if (mFreeList != null && mAllList != null) {
            // Duplicate frees and wrappers from elsewhere are only logged, so no wrapper appears
            // twice on the free list.
            if (mFreeList.contains(bitmapWrap)) {
                Log.e (TAG, "Re freeBitmapWrap.");
            } else if (!mAllList.contains(bitmapWrap)) {
                Log.e(TAG, String.format("Fatal: free a bitmapWrap that was not allocated by BitmapPool. AllList size is %d, FreeList size is %d.",
                         mAllList.size(), mFreeList.size()));
            } else {
                mFreeList.add(bitmapWrap);
            }
        } else {
            Log.e(TAG, "freeBitmapWrap: mFreeList == null || mAllList == null");
        }
    }

    public synchronized void release() {
        if (mFreeList != null && mAllList != null) {
            mFreeList.clear();
            mFreeList = null;
            // Wrappers still referenced keep their bitmap; their release only logs.
            for (BitmapWrap bitmapWrap : mAllList) {
                bitmapWrap.release();
            }
            mAllList.clear();
            mAllList = null;
        } else {
            Log.e(TAG, "release: mFreeList == null || mAllList == null");
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public class BitmapWrap {

        private int mRef = 0;
        private Bitmap mBitmap;

        public BitmapWrap(int width, int height) {
            mRef = 0;
            this.mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        public void incRef() {
            synchronized (BitmapPool.this) {
                mRef++;
            }
        }

        public void decRef() {
            synchronized (BitmapPool.this) {
                mRef--;
                // freeBitmapWrap takes the same monitor, which Java allows re-entering while the
                // lock is already held.
                if (mRef == 0) {
                    freeBitmapWrap(this);
                }
            }
        }

        public Bitmap getBitmap() {
            synchronized (BitmapPool.this) {
                return mBitmap;
            }
        }

        public String toString() {
            return String.format("BitmapWrap(%d): mRef = %d", hashCode(), mRef);
        }

        public void release() {
            synchronized (BitmapPool.this) {
                if (mRef != 0) {
                    Log.e(TAG, "Release the BitmapWrap in use. mRef = " + mRef);
                } else {
                    mBitmap.recycle();
                    mBitmap = null;
                }
            }
        }
    }
}
