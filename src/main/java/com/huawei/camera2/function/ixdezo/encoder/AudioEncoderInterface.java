/*
 * Declares the start, stop and encode-task calls shared by the audio encoders.
 */
package com.huawei.camera2.function.ixdezo.encoder;

interface AudioEncoderInterface {
    void addEncodeTask();
    void start();
    void stop();
}
