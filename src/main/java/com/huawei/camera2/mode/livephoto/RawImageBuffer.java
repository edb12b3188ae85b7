/*
 * Holds one camera frame copied out of an Image as NV12 bytes, with its width, height, timestamp
 * and frame number, so the data outlives the Image. The buffer can be refilled while unused and
 * later written, optionally mirrored, into an output ByteBuffer.
 */
package com.huawei.camera2.mode.livephoto;

import android.media.Image;

import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.YuvUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class RawImageBuffer extends RawBuffer {
    byte[] mBytesNV12;
    int mImageHeight;
    int mImageWidth;

    public RawImageBuffer(Image inImage, long frameNum) {
        this.mFrameNum = frameNum;
        this.mTimestamp = inImage.getTimestamp();
        this.mImageWidth = inImage.getWidth();
        this.mImageHeight = inImage.getHeight();
        this.mBytesNV12 = CameraUtil.getNV12DataFromImage(inImage);
        this.mInUse = 0;
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("IS2_INCONSISTENT_SYNC")
    public void setImage(Image inImage, long frameNum) {
        if (isInUse()) {
            throw new RuntimeException("write in used buffer");
        }
        resetUse();
        this.mFrameNum = frameNum;
        this.mTimestamp = inImage.getTimestamp();
        this.mImageWidth = inImage.getWidth();
        this.mImageHeight = inImage.getHeight();
        this.mBytesNV12 = CameraUtil.getNV12DataFromImage(inImage);
    }

    @Override
    public long getTimeStamp() {
        return this.mTimestamp;
    }

    /**
     * Clearing sets position 0 and the limit to capacity; the buffer must hold the full frame, or
     * put throws BufferOverflowException.
     */
    public void writeToImage(ByteBuffer outNV12, int uiOrientation, boolean bMirror) {
        ((Buffer) outNV12).clear();
        if (bMirror) {
            int angle = 0;
            // Mirroring passes angle 90 for UI orientations 90 and 270 and 0 for any other value.
            if (uiOrientation == 90 || uiOrientation == 270) {
                angle = 90;
            }
            outNV12.put(YuvUtil.mirror(this.mBytesNV12, this.mImageWidth, this.mImageHeight, angle));
            return;
        }
        outNV12.put(this.mBytesNV12);
    }
}
