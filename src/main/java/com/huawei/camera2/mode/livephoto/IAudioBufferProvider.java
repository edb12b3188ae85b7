package com.huawei.camera2.mode.livephoto;

/**
 * Audio source whose format getters describe the raw samples handed to the audio encoder.
 */
interface IAudioBufferProvider extends IBufferQueue {
    /**
     * Get encode type.
     *
     * @return encode type
     */
    int getEncodeType();

    /**
     * Get sampling rate.
     *
     * @return sampling rate
     */
    int getSamplingRate();

    /**
     * Get channel number.
     *
     * @return channel number
     */
    int getChannelNum();

    /**
     * Get frame duration.
     *
     * @return frame duration
     */
    int getFrameDuration();

    /**
     * Check if device is providing data when encoder is ready.
     * @return true if device provide audio data
     */
    boolean isActive();
}
