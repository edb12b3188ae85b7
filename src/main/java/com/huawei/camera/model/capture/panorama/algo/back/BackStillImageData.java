/*
 * Holds one captured still image for the panorama along with its id, status and preview count. The
 * motion data is copied into a native-order buffer when the object is built, and the image bytes
 * are copied in later by setStillImageData. Buffers come from NativeMemoryAllocator, and free
 * releases both of them and clears every reference.
 */
package com.huawei.camera.model.capture.panorama.algo.back;

import com.huawei.camera.model.capture.panorama.algo.StillImageData;
import com.jalravik.utils.NativeMemoryAllocator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BackStillImageData implements StillImageData{
    public int mId = 0;
    public ByteBuffer mImage = null;
    public ByteBuffer mMotionData = null;
    public byte[] mJpegBytes = null;
    public int mStatus = 0;
    public int mPreviewCnt = 0;

    BackStillImageData(int image_id, int preview_cnt,
                           byte[] motion_data, int status) {
        mId = image_id;
        mPreviewCnt = preview_cnt;
        mStatus = status;
        mMotionData = createByteBuffer(motion_data);
    }

    @Override
    public int getStatus() {
        return mStatus;
    }

    @Override
    public int getPictureID() {
        return mId;
    }

    @Override
    public void setStillImageData(byte[] bytes) {
        // A second call releases the earlier image buffer before replacing it, so only one image
        // buffer is held at a time.
        if (mImage != null) {
            NativeMemoryAllocator.freeBuffer(mImage);
        }
        // mJpegBytes keeps the caller's array, while mImage holds a separate copy of the same
        // bytes in native memory.
        mJpegBytes = bytes;
        mImage = createByteBuffer(bytes);
    }

    public void free() {
        if (mImage != null) NativeMemoryAllocator.freeBuffer(mImage);
        if (mMotionData != null) NativeMemoryAllocator.freeBuffer(mMotionData);
        mJpegBytes = null;
        mImage = null;
        mMotionData = null;
    }

    private ByteBuffer createByteBuffer(byte[] src) {
        // src must be non-null; the position is reset to 0 after put so readers start at the first
        // byte.
        ByteBuffer bb = NativeMemoryAllocator.allocateBuffer(src.length);
        bb.order(ByteOrder.nativeOrder());
        bb.position(0);
        bb.put(src);
        bb.position(0);
        return bb;
    }
}
