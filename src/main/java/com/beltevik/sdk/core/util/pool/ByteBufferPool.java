/*
 * Supplies ObjectPool with direct ByteBuffers: create allocates one of the requested byte size,
 * and isReusable lets a pooled buffer serve any request up to its capacity.
 */
package com.beltevik.sdk.core.util.pool;

import java.nio.ByteBuffer;

public class ByteBufferPool extends ObjectPool {

    public final static ByteBufferPool INSTANCE = new ByteBufferPool(10);

    public ByteBufferPool(int size) {
        super(size);
    }

    @Override
    protected Object create(int sizeInBytes) {
        return allocateDirectBuffer(sizeInBytes);
    }

    @Override
    protected boolean isReusable(Object object, int sizeInBytes) {
        return hasCapacity((ByteBuffer) object, sizeInBytes);
    }

    protected boolean hasCapacity(ByteBuffer buffer, int sizeInBytes) {
        // For example, a 1024-byte buffer serves 512, not 2048.
        return buffer.capacity() >= sizeInBytes;
    }

    protected ByteBuffer allocateDirectBuffer(int sizeInBytes) {
        return ByteBuffer.allocateDirect(sizeInBytes);
    }
}
