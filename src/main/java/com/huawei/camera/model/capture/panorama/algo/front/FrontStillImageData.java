/*
 * Holds the bytes of one captured still under the id given at construction. getStatus always
 * returns 0, and clear drops this object's reference to the bytes.
 */
package com.huawei.camera.model.capture.panorama.algo.front;

import com.huawei.camera.model.capture.panorama.algo.StillImageData;

public class FrontStillImageData implements StillImageData {

    private int mId;
    private byte[] mBytes;

    public FrontStillImageData(int id) {
        this.mId = id;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public int getPictureID() {
        return mId;
    }

    @Override
    public void setStillImageData(byte[] bytes) {
        this.mBytes = bytes;
    }

    public byte[] getBytes() {
        return mBytes;
    }

    public void clear() {
        this.mBytes = null;
    }
}
