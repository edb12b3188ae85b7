/*
 * Stand-in for com.jalravik.utils.NativeMemoryAllocator of the vendor's panorama SDK, which hands out buffers of
 * native memory for the stitching engine. Here the buffers are direct byte buffers of the Java heap's allocator.
 */
package com.jalravik.utils;

import java.nio.ByteBuffer;

/**
 * Allocates and frees the native buffers that the panorama engine reads.
 */
public final class NativeMemoryAllocator {
    private NativeMemoryAllocator() {
    }

    /**
     * Allocates a direct buffer.
     *
     * @param size size in bytes
     * @return the buffer, in native byte order
     */
    public static ByteBuffer allocateBuffer(int size) {
        return ByteBuffer.allocateDirect(size).order(java.nio.ByteOrder.nativeOrder());
    }

    /**
     * Frees a buffer. A direct buffer's memory goes back when the buffer is collected, so only
     * its content is dropped here.
     *
     * @param buffer the buffer
     */
    public static void freeBuffer(ByteBuffer buffer) {
        if (buffer != null) {
            buffer.clear();
        }
    }
}
