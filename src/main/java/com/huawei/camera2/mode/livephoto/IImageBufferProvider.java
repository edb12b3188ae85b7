package com.huawei.camera2.mode.livephoto;

/**
 * Video source whose width and height describe the raw frames handed to the video encoder.
 */
public interface IImageBufferProvider extends IBufferQueue {
    /**
     * Get Width.
     *
     * @return width
     */
    int getWidth();

    /**
     * Get Height.
     *
     * @return height
     */
    int getHeight();

    /**
     * Check if device is providing data when encoder is ready.
     *
     * @return true if device provides video data
     */
    boolean isActive();
}
