/*
 * Measures audio distance as 64000000 per frame-number difference and treats a missing buffer as
 * zero distance.
 */
package com.huawei.camera2.mode.livephoto;

public class AudioWorkBufferQueue extends AbstractWorkBufferQueue {

    @Override
    protected long elapsed(IBuffer buffer1, IBuffer buffer2) {
        if(buffer1 == null || buffer2 == null)
            return 0;
        long frameNum1 = buffer1.getFrameNum();
        long frameNum2 = buffer2.getFrameNum();
        return (frameNum1 - frameNum2) * 64L * 1000000L;
    }
}
