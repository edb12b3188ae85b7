/*
 * Audio sample holder that adds a caller-set ByteBuffer and frame number to the shared use counter
 * and timestamp of RawBuffer.
 */
package com.huawei.camera2.mode.livephoto;

import com.huawei.camera2.utils.Log;

import java.nio.ByteBuffer;

public class RawAudioBuffer extends RawBuffer {
    private ByteBuffer mBuffer;

    public void setFrameNum(long frameNum) {
        this.mFrameNum = frameNum;
    }

    @Override
    public long getTimeStamp() {
        return this.mTimestamp;
    }

    public ByteBuffer getBuffer() {
        return this.mBuffer;
    }

    /**
     * An in-use buffer only triggers a log entry; the new buffer is stored anyway.
     */
    public void setBuffer(ByteBuffer input) {
        if (isInUse()) {
            Log.e("RawAudioBuffer", "write in used buffer");
        }
        this.mBuffer = input;
    }
}
