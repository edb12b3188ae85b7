/*
 * BufferPool whose entries are plain byte arrays, each one its own exposed buffer.
 */
package com.huawei.camera.model.feature.coloreffect;

public class ByteArrayPool extends BufferPool<byte[]> {

    public ByteArrayPool(int width, int height) {
        super(width, height);
    }

    @Override
    protected byte[] getDirectBuffer(byte[] object) {
        return object;
    }

    @Override
    protected byte[] allocDirectBuffer(int capacity) {
        return new byte[capacity];
    }

    /**
     * Returns the array itself; freeBuffer's mAllList check still rejects arrays this pool did not
     * allocate.
     */
    @Override
    public synchronized byte[] findBuffer(byte[] array) {
        return array;
    }
}
