/*
 * One captured still: its ID and status, plus a setter for its image bytes.
 */
package com.huawei.camera2.mode.panorama.algo;

public interface StillImageData {
    int getPictureID();

    int getStatus();

    void setStillImageData(byte[] data);

}
