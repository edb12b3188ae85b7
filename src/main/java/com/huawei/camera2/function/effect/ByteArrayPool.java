/*
 * Pools plain byte arrays, each being its own exposed buffer. findBuffer skips the search, so the
 * allList check in BufferPool.freeBuffer is what rejects foreign arrays.
 */
package com.huawei.camera2.function.effect;

public class ByteArrayPool extends BufferPool<byte[]> {
    public ByteArrayPool(int width, int height) {
        super(width, height);
    }

    @Override
    protected byte[] allocDirectBuffer(int size) {
        return new byte[size];
    }

    @Override
    public synchronized byte[] findBuffer(byte[] byteBuffer) {
        return byteBuffer;
    }

    @Override
    protected byte[] getDirectBuffer(byte[] t) {
        return t;
    }
}
