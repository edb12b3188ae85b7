package com.huawei.camera2.function.ixdezo.encoder;

/**
 * Owner of the encoders of one recording, told when an encoder fails so the recording can end.
 */
public interface EncoderManager {
    /**
     * Reports that an encoder failed.
     *
     * @param isAudio true when the audio encoder failed, false for the video encoder
     */
    void notifyError(boolean isAudio);
}
