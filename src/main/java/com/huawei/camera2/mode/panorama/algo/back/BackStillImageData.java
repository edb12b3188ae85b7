package com.huawei.camera2.mode.panorama.algo.back;

import com.huawei.camera2.mode.panorama.algo.StillImageData;
import com.jalravik.utils.NativeMemoryAllocator;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Still image data for back camera
 *
 */
public class BackStillImageData implements StillImageData {
    private static final String TAG = "OSGI_NCAM_" + BackStillImageData.class.getSimpleName();
    // Still image data ID
    public int mId;
    public ByteBuffer mImage = null;
    // Still image data status
    public int mStatus;

    // MotionData data
    public ByteBuffer mMotionData = null;
    // jpeg byte Data
    public byte [] mJpegBytes = null;
    // Number of Preview data at the time of still image generation
    public int mPreviewCnt;

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("URF_UNREAD_PUBLIC_OR_PROTECTED_FIELD")
    BackStillImageData(int image_id, int preview_cnt, byte[] motion_data, int status) {
        this.mId = image_id;
        this.mPreviewCnt = preview_cnt;
        this.mStatus = status;
        // The motion data is copied into a native buffer once here and stays owned by this object
        // until free() releases it.
        this.mMotionData = createByteBuffer(motion_data);
    }

    /**
     * Get the still shot image data status
     *
     * @return StillImageData status
     */
    @Override
    public int getStatus() {
        return mStatus;
    }

    /**
     * Get the still shot image data ID
     * 
     * @return still image data ID
     */
    @Override
    public int getPictureID() {
        return mId;
    }

    /**
     * Set the still shot image data
     * 
     * @param b the still shot image data
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("EI_EXPOSE_REP2")
    @Override
    public void setStillImageData(byte[] b) {
    	// A second call replaces the image, so the earlier native buffer is released first to
    	// avoid leaking it.
    	if (mImage != null) {
            NativeMemoryAllocator.freeBuffer(mImage);
        }
        // The caller's array is kept as is, not copied, so later changes to it show up in
        // mJpegBytes.
        mJpegBytes = b;
        mImage = createByteBuffer(b);
    }

    /**
     * Release the still shot image data
     * 
     */
    public void free() {
        if (mImage != null) {
            NativeMemoryAllocator.freeBuffer(mImage);
        }
        // Each native buffer is freed at most once per allocation because the fields are nulled
        // right after.
        if (mMotionData != null) {
            NativeMemoryAllocator.freeBuffer(mMotionData);
        }
        mJpegBytes = null;
        mImage = null;
        mMotionData = null;
    }
    /**
     * Create ByteByffer
     *
     * @param b the byte array
     * @return ByteByffer
     */
    private ByteBuffer createByteBuffer(byte[] b) {
        // Throws if b is null; the buffer is exactly b.length bytes, and position is reset to 0
        // after the put so readers start at the first byte.
        ByteBuffer bb = NativeMemoryAllocator.allocateBuffer(b.length);
        bb.order(ByteOrder.nativeOrder());
        ((Buffer) bb).position(0);
        bb.put(b);
        ((Buffer) bb).position(0);
        return bb;
    }
}
