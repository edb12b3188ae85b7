package com.huawei.camera2.mode.livephoto;

/**
 * Buffer queue.
 *
 */
public interface IBufferQueue {
    /**
     * Milliseconds of data kept before the capture point; the encoder multiplies it by 1000000 to
     * get nanoseconds and also uses it as the delay before encoding starts.
     */
    int PRE_BUFFER_TIME = 1100;

    /**
     * Add data updated listener.
     *
     * @param listener listener
     */
    void addDataUpdateListener(IBufferQueueUpdateListener listener);

    /**
     * Remove data update listener.
     * @param listener listener
     */
    void removeDataUpdateListener(IBufferQueueUpdateListener listener);

    /**
     * Fill buffers using IWorkBufferQueue.
     *
     * @param recordingTime recording time
     * @param dst destination work queue
     * @return number of frames filled
     */
    long getPreBuffers(long recordingTime, IWorkBufferQueue dst);

    /**
     * Return all buffers and set it to available.
     *
     * @param src buffer queue
     */
    void returnBuffers(IWorkBufferQueue src);

    /**
     * Data update listener.
     *
     */
    interface IBufferQueueUpdateListener {
        /**
         * Callback when data updated.
         *
         * @param buffer updated buffer
         */
        void onDataUpdated(IBuffer buffer);
    }
}
