/*
 * Stand-in for com.beltevik.sdk.core.util.pool.ObjectPool, part of the 3D capture SDK that no registry serves: pool
 * of reusable objects sized in bytes.
 */
package com.beltevik.sdk.core.util.pool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Pool of reusable objects sized in bytes: acquire hands out a pooled object that is large enough,
 * or a new one, and release gives it back while the pool has room.
 */
public abstract class ObjectPool {
    private final int maxSize;
    private final List<Object> pool;

    /**
     * Creates the pool.
     *
     * @param maxSize the most objects the pool keeps
     */
    public ObjectPool(int maxSize) {
        this.maxSize = maxSize;
        this.pool = new ArrayList<>(maxSize);
    }

    /**
     * Creates a new object of the given size.
     *
     * @param sizeInBytes size in bytes
     * @return the object
     */
    protected abstract Object create(int sizeInBytes);

    /**
     * Tells whether a pooled object can serve a request of the given size.
     *
     * @param object the pooled object
     * @param sizeInBytes size in bytes
     * @return whether it can be reused
     */
    protected abstract boolean isReusable(Object object, int sizeInBytes);

    /**
     * Takes a pooled object that can serve the size, or creates one.
     *
     * @param sizeInBytes size in bytes
     * @return the object
     */
    public synchronized Object acquire(int sizeInBytes) {
        Iterator<Object> iterator = pool.iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            if (isReusable(object, sizeInBytes)) {
                iterator.remove();
                return object;
            }
        }
        return create(sizeInBytes);
    }

    /**
     * Gives an object back to the pool; it is dropped when the pool is full.
     *
     * @param object the object
     */
    public synchronized void release(Object object) {
        if (object != null && pool.size() < maxSize && !pool.contains(object)) {
            pool.add(object);
        }
    }
}
