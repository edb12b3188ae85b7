/*
 * Pools same-size frame buffers of a subclass-defined type T and hands callers the byte[] that
 * getDirectBuffer exposes for each. getBuffer reuses a free buffer or allocates one through
 * allocDirectBuffer. freeBuffer maps a returned array back to its T with findBuffer before putting
 * it on the free list. All list-changing methods lock the pool. After release both lists are null,
 * so each call logs and returns null or nothing.
 */
package com.huawei.camera2.function.effect;

import common.utils.log.tag.LogHelper;

import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Locale;

public abstract class BufferPool<T> {
    private static final int MAX_BUFFER_COUNT = 8;
    private static final String TAG = LogHelper.buildTag(BufferPool.class, LogHelper.newTagBuilder("OSGI_NCAM_"));
    private ArrayList<T> allList;
    private ArrayList<T> freeList;
    private final int height;
    /**
     * Capacity passed to allocDirectBuffer for every buffer; for 1920x1080 it is 1920*1080*3/2 =
     * 3110400.
     */
    private final int size;
    private int total;
    private final int width;

    public BufferPool(int width, int height) {
        this.total = 0;
        this.width = width;
        this.height = height;
        // Byte size of one YUV 4:2:0 frame
        this.size = width * height * 3 / 2;
        this.freeList = new ArrayList<>(10);
        this.allList = new ArrayList<>(10);
    }

    protected abstract T allocDirectBuffer(int capacity);

    public synchronized T findBuffer(byte[] byteBuffer) {
        if (this.allList == null) {
            Log.error(TAG, "findBuffer: freeList == null || allList == null");
            return null;
        }
        for (T t : this.allList) {
            // Matches by reference, so an equal-content copy of a pooled array is not found.
            if (getDirectBuffer(t) == byteBuffer) {
                return t;
            }
        }
        Log.error(TAG, "Fatal: can not find the matched ByteBuffer in allList.");
        return null;
    }

    public synchronized void freeAllBuffers() {
        if (this.freeList == null || this.allList == null) {
            Log.error(TAG, "freeAllBuffers: freeList == null || allList == null");
            return;
        }
        // Marks every allocated buffer free at once, including any that a caller still holds.
        for (T t : this.allList) {
            if (!this.freeList.contains(t)) {
                this.freeList.add(t);
            }
        }
    }

    public synchronized void freeBuffer(byte[] array) {
        if (this.freeList == null || this.allList == null) {
            Log.error(TAG, "freeBuffer: freeList == null || allList == null");
            return;
        }
        T findBuffer = findBuffer(array);
        if (findBuffer != null) {
            // A buffer freed twice is ignored without a log. The allList check matters when a
            // subclass findBuffer returns an element it did not look up in allList.
            if (!this.freeList.contains(findBuffer)) {
                if (this.allList.contains(findBuffer)) {
                    this.freeList.add(findBuffer);
                } else {
                    Log.error(TAG, String.format(Locale.ENGLISH, "Fatal: free a buffer that was not allocated by BufferPool. AllList size is %d, FreeList size is %d.", new Object[]{Integer.valueOf(this.allList.size()), Integer.valueOf(this.freeList.size())}));
                }
            }
        }
    }

    public synchronized byte[] getBuffer() {
        byte[] directBuffer;
        if (this.freeList == null || this.allList == null) {
            Log.error(TAG, "getBuffer: freeList == null || allList == null");
            return null;
        } else if (this.freeList.size() > 0) {
            T t = this.freeList.get(0);
            this.freeList.remove(0);
            Log.debug(TAG, String.format(Locale.ENGLISH, "BufferPool alloc reuse buffer. Total: %d, Free: %d", new Object[]{Integer.valueOf(this.total), Integer.valueOf(this.freeList.size())}));
            directBuffer = getDirectBuffer(t);
            return directBuffer;
        } else if (this.total > MAX_BUFFER_COUNT) {
            return null;
        } else {
            T newBuffer = allocDirectBuffer(this.size);
            this.total++;
            this.allList.add(newBuffer);
            Log.debug(TAG, String.format(Locale.ENGLISH, "BufferPool alloc new buffer. Total: %d", new Object[]{Integer.valueOf(this.total)}));
            return getDirectBuffer(newBuffer);
        }
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    protected abstract byte[] getDirectBuffer(T t);

    public synchronized void release() {
        if (this.freeList == null || this.allList == null) {
            Log.error(TAG, "release: freeList == null || allList == null");
            return;
        }
        // Only the lists are dropped; the buffers stay with whoever still references them.
        this.freeList.clear();
        this.freeList = null;
        this.allList.clear();
        this.allList = null;
    }
}
