/*
 * Holds one front-camera still image: an id set at construction and a byte array attached later.
 * The status is always reported as 0, and clear drops the array so getBytes returns null.
 */
package com.huawei.camera2.mode.panorama.algo.front;

import com.huawei.camera2.mode.panorama.algo.StillImageData;

import edu.umd.cs.findbugs.annotations.SuppressWarnings;

/**
 * <ul>
 * <li>Front camera data</li>
 * </ul>
 */
public class FrontStillImageData implements StillImageData {

    private int mId;
    private byte[] mBytes;

    /**
     * instance
     *
     * @param id int
     */
    public FrontStillImageData(int id) {
        mId = id;
    }

    @SuppressWarnings("EI_EXPOSE_REP2")
    @Override
    public void setStillImageData(byte[] bytes) {
        // Keeps the caller's array reference without copying it.
        mBytes = bytes;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public int getPictureID() {
        return mId;
    }

    /**
     * <ul>
     * <li>get camera data</li>
     * </ul>
     *
     * @return byte[]
     */
    @SuppressWarnings("EI_EXPOSE_REP")
    public byte[] getBytes() {
        return mBytes;
    }

    public void clear() {
        // Only the bytes are dropped; the picture id stays.
        mBytes = null;
    }
}
