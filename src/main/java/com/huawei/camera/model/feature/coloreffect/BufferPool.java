/*
 * Generic pool of frame buffers of width*height*3/2 bytes, with the entry type T supplied by
 * subclasses. getBuffer reuses a free entry or allocates one through allocDirectBuffer, and
 * returns the byte array that getDirectBuffer exposes. freeBuffer maps that array back to its
 * entry with findBuffer and puts the entry on the free list. freeAllBuffers marks every entry free
 * at once, and after release every call only logs an error.
 */
package com.huawei.camera.model.feature.coloreffect;

import com.huawei.camera.util.Log;

import java.util.ArrayList;

public abstract class BufferPool<T> {
    private static final String TAG = "CAMERA3_" + BufferPool.class.getSimpleName();
    private static final int MAX_COUNT = 8;

    private final int mWidth;
    private final int mHeight;
    private final int mSize;
    private int mTotal = 0;

    private ArrayList<T> mFreeList;
    private ArrayList<T> mAllList;

    public BufferPool(int width, int height) {

        this.mWidth = width;
        this.mHeight = height;
        // That is 1.5 bytes per pixel, so a 640x480 frame gives 640*480*3/2 = 460800 bytes.
        this.mSize = mWidth * mHeight * 3 / 2;
        mFreeList = new ArrayList<T>();
        mAllList = new ArrayList<T>();
    }

    /**
     * Must return the same array instance for an entry every time, because findBuffer matches
     * arrays by reference.
     */
    protected abstract byte[] getDirectBuffer(T object);

    protected abstract T allocDirectBuffer(int capacity);

    public synchronized byte[] getBuffer() {
        byte[] array = null;
        if (mFreeList != null && mAllList != null) {
            T buffer = null;
            // New buffers are allocated while mTotal is at most MAX_COUNT, so nine can exist with
            // 8; past that, with none free, the result is null without a log.
            if (mFreeList.size() > 0) {
                buffer = mFreeList.get(0);
                mFreeList.remove(0);
                Log.d(TAG, String.format("BufferPool alloc reuse buffer. Total: %d, Free: %d",
                        mTotal, mFreeList.size()));
                array = getDirectBuffer(buffer);
            } else if (mTotal <= MAX_COUNT) {
                buffer = allocDirectBuffer(mSize);
                mTotal++;
                mAllList.add(buffer);
                Log.d(TAG, String.format("BufferPool alloc new buffer. Total: %d", mTotal));
                array = getDirectBuffer(buffer);
            }
        } else {
            Log.e(TAG, "getBuffer: mFreeList == null || mAllList == null");
        }
        return array;
    }

    public synchronized void freeBuffer(byte[] array) {
        if (mFreeList != null && mAllList != null) {
            T buffer = findBuffer(array);
            // A failed lookup or an already-free buffer is ignored, so a second free of the same
            // array changes nothing.
            if (buffer != null && !mFreeList.contains(buffer)) {
                if (!mAllList.contains(buffer)) {
                    Log.e(TAG, String.format(
                                    "Fatal: free a buffer that was not allocated by BufferPool. AllList size is %d, FreeList size is %d.",
                                    mAllList.size(), mFreeList.size()));
                } else {
                    mFreeList.add(buffer);
                }
            }
        } else {
            Log.e(TAG, "freeBuffer: mFreeList == null || mAllList == null");
        }
    }

    public synchronized T findBuffer(byte[] array) {
        if (mAllList != null) {
            for (T bufferEntry : mAllList) {
                // Compares by reference, so an array with equal bytes but a different identity is
                // not matched.
                if (getDirectBuffer(bufferEntry) == array) {
                    return bufferEntry;
                }
            }
            Log.e(TAG, "Fatal: can not find the matched ByteBuffer in mAllList.");
        } else {
            Log.e(TAG, "findBuffer: mFreeList == null || mAllList == null");
        }
        return null;
    }

    public synchronized void freeAllBuffers() {
        if (mFreeList != null && mAllList != null) {
            for (T buffer : mAllList) {
                // The contains check keeps each entry on the free list only once, even when some
                // were freed already.
                if (!mFreeList.contains(buffer)) {
                    mFreeList.add(buffer);
                }
            }
        } else {
            Log.e(TAG, "freeAllBuffers: mFreeList == null || mAllList == null");
        }
    }

    public synchronized void release() {
        if (mFreeList != null && mAllList != null) {
            mFreeList.clear();
            // mTotal is not reset; the null lists make later getBuffer calls return null.
            mFreeList = null;
            mAllList.clear();
            mAllList = null;
        } else {
            Log.e(TAG, "release: mFreeList == null || mAllList == null");
        }
    }

    public int getWidth() {
        return this.mWidth;
    }

    public int getHeight() {
        return this.mHeight;
    }
}
