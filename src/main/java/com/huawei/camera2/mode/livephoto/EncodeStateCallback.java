package com.huawei.camera2.mode.livephoto;

/**
 * Callbacks run on whichever thread triggers the stage: onStart on the caller of capture, the
 * others on the encoder's handler thread or the timeout detector.
 */
public interface EncodeStateCallback {
    /**
     * Callbacked when start the encoder.
     *
     */
    void onStart();

    /**
     * Callbacked when data collection finished in the encoder.
     *
     * @param id the livephoto name;
     */
    void onDataCollectionFinish(String id);

    /**
     * Callbacked when the video encoding finished.
     *
     */
    void onPartialFinish();

    /**
     * Callbacked when encoder finished.
     *
     * @param dir the output directory;
     * @param name the output file name;
     * @param startTime the startTime of live photo
     * @param duration the duration of live photo
     */
    void onFinish(String dir, String name,long startTime,long duration);

    /**
     * The function be called back when the encodeThread encode timeOut.
     * @param id livephoto id
     */
    void onEncoderTimeOut(String id);
}
