package com.huawei.camera2.mode.livephoto;

/**
 * Work buffer queue.
 *
 */
public interface IWorkBufferQueue {
    /**
     * Add a buffer.
     *
     * @param buffer input buffer
     */
    void addBuffer(IBuffer buffer);

    /**
     * Get number of buffers.
     *
     * @return number of buffers
     */
    int getBufferCount();

    /**
     * Get buffer at index.
     *
     * @param index input index
     * @return the Ibuffer
     */
    IBuffer getBuffer(int index);

    /**
     * Get the lock frame.
     *
     * @return lock frame buffer
     */
    IBuffer getLockFrame();

    /**
     * return all the buffer.
     */
    void returnAllBuffer();

    /**
     * set LockFrame Num.
     *
     * @param lockFrameNum lockframenum
     */
    void setLockFrameNum(long lockFrameNum);
}
