package com.huawei.camera2.mode.livephoto;

/**
 * Work queue of the video frames taken for one live photo; frames are apart by their timestamps, in
 * nanoseconds.
 */
public class VideoWorkBufferQueue extends AbstractWorkBufferQueue {
    @Override
    protected long elapsed(IBuffer buffer1, IBuffer buffer2) {
        // A missing buffer counts as zero elapsed time, as in the audio queue.
        if (buffer1 == null || buffer2 == null) {
            return 0;
        }
        return buffer1.getTimeStamp() - buffer2.getTimeStamp();
    }
}
