package com.huawei.camera2.mode.livephoto;

/**
 * Live photo data buffer.
 *
 */
public interface IBuffer {
    /**
     * Return if the buffer is in use.
     * @return Whether the buffer is in use
     */
    boolean isInUse();

    /**
     * Set if the buffer is in use.
     * @param inUse use or not
     */
    void setUse(boolean inUse);

    /**
     * Get the buffer's timestamp.
     * @return The timestamp
     */
    long getTimeStamp();

    /**
     * Get the buffer's Frame number.
     * @return Frame Number
     */
    long getFrameNum();
}
