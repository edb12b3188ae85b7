/*
 * Encodes frames drawn onto a codec input surface as video/avc and hands the encoded samples to a
 * Muxer. The constructor configures and starts the MediaCodec, and getInputSurface exposes the
 * surface that producers draw into. The caller runs drainEncoder repeatedly to pull output. The
 * first format change registers a track and blocks until the muxer is ready; after that, each
 * output buffer is retimed through the PresentationTimeTracker and written. release stops and
 * frees the codec, and frees the muxer if it reports ready.
 */
package com.huawei.camera2.function.ixdezo.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class VideoEncoder {
    private static final String TAG = "VideoEncoder";
    /**
     * Reused for every dequeue; writeOutputBuffer reads the fields that the last
     * dequeueOutputBuffer filled and shifts their timestamp in place.
     */
    private MediaCodec.BufferInfo bufferInfo;
    private MediaCodec codec;
    /**
     * Never reset, so when Util.isAlgoArch2() holds, at most one output buffer per instance is
     * discarded.
     */
    private int droppedFrames;
    private Surface inputSurface;
    private final Object lock = new Object();
    /**
     * Set once waitForMuxerStart returns; before that a sample with data throws, and after it a
     * second format change throws.
     */
    private boolean muxerStarted;
    private Muxer muxer;
    private volatile PresentationTimeTracker ptsTracker;
    /**
     * Stays -1 until the muxer returns a track for the encoder's output format; drainEncoder gives
     * up if addTrack still yields -1.
     */
    private int trackIndex;

    public VideoEncoder(int videoWidth, int videoHeight, int bitRate, Muxer muxer, PresentationTimeTracker ptsTracker) throws IOException {
        this.ptsTracker = ptsTracker;
        this.bufferInfo = new MediaCodec.BufferInfo();
        MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", videoWidth, videoHeight);
        mediaFormat.setInteger("color-format", 2130708361);
        mediaFormat.setInteger("profile", 8);
        mediaFormat.setInteger("level", 2048);
        mediaFormat.setInteger("bitrate", bitRate);
        // The frame rate and key-frame interval are fixed at 30 and 1 whatever size and bit rate
        // the caller passes.
        mediaFormat.setInteger("frame-rate", 30);
        mediaFormat.setInteger("i-frame-interval", 1);
        this.droppedFrames = 0;
        this.codec = MediaCodec.createEncoderByType("video/avc");
        try {
            this.codec.configure(mediaFormat, null, null, 1);
            // The input surface can only be created between configure and start, so the order of
            // these three calls matters.
            this.inputSurface = this.codec.createInputSurface();
            this.codec.start();
        } catch (MediaCodec.CodecException ex) {
            // This catch must stay before the IllegalStateException one, because CodecException is
            // a subclass of it. A recoverable error retries on the same codec; any other codec
            // error releases it and builds a new one.
            if (ex.isRecoverable()) {
                Log.warn(TAG, "is recoverable, retry.");
                restartEncoder(mediaFormat, false);
            } else {
                Log.error(TAG, CameraUtil.getExceptionMessage(ex));
                restartEncoder(mediaFormat, true);
            }
        } catch (IllegalStateException ex2) {
            // Only logged: the object is still built, and getInputSurface may then return null.
            Log.error(TAG, CameraUtil.getExceptionMessage(ex2));
        }
        // These are set after the codec block, so the track state starts fresh however
        // configuration ended.
        this.trackIndex = -1;
        this.muxerStarted = false;
        this.muxer = muxer;
    }

    /**
     * Releases the dequeued buffer before each of its throws and after the write, so the codec
     * gets the index back on those paths.
     */
    private void writeOutputBuffer(ByteBuffer[] encoderOutputBuffers, int encoderStatus) {
        // The droppedFrames < 1 test limits the drop to the first output buffer this encoder
        // produces.
        if (Util.isAlgoArch2() && this.droppedFrames < 1) {
            Log.info(TAG, "drop first frame");
            this.droppedFrames++;
            this.codec.releaseOutputBuffer(encoderStatus, false);
            return;
        }
        ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
        if (encodedData == null) {
            this.codec.releaseOutputBuffer(encoderStatus, false);
            throw new IllegalStateException("encoderOutputBuffer " + encoderStatus + " was null");
        }
        // A buffer with flag bit 2 set has its size forced to 0, so it is released unwritten; for
        // example, flags 3 gives 3 & 2 = 2 and the buffer is skipped.
        if ((this.bufferInfo.flags & 2) != 0) {
            this.bufferInfo.size = 0;
        }
        if (this.bufferInfo.size != 0) {
            if (!this.muxerStarted) {
                this.codec.releaseOutputBuffer(encoderStatus, false);
                throw new IllegalStateException("muxer hasn't started");
            }
            ((Buffer) encodedData).position(this.bufferInfo.offset);
            ((Buffer) encodedData).limit(this.bufferInfo.offset + this.bufferInfo.size);
            // The tracker sees the raw time first, then the time is shifted back by its offset and
            // reported again. For example, raw 5,000,000 µs with offset 1,200,000 becomes
            // 3,800,000 µs.
            this.ptsTracker.onRawTimestamp(this.bufferInfo.presentationTimeUs);
            this.bufferInfo.presentationTimeUs -= this.ptsTracker.getTimeOffset();
            this.ptsTracker.onAdjustedTimestamp(this.bufferInfo.presentationTimeUs);
            this.muxer.writeSampleData(this.trackIndex, encodedData, this.bufferInfo);
        }
        this.codec.releaseOutputBuffer(encoderStatus, false);
    }

    /**
     * The wait is skipped if the muxer already reports started. Otherwise the caller blocks until
     * isReady holds, polling every 100 ms, because nothing in this class notifies lock; an
     * interrupt is logged and the loop keeps waiting. Either way muxerStarted ends true.
     */
    private void waitForMuxerStart() {
        if (!this.muxer.isStarted()) {
            synchronized (this.lock) {
                while (!this.muxer.isReady()) {
                    try {
                        this.lock.wait(100L);
                    } catch (InterruptedException ex) {
                        Log.debug(TAG, ex.getLocalizedMessage());
                    }
                }
            }
        }
        this.muxerStarted = true;
    }

    /**
     * Returns on the first -1 status outside end of stream, after a buffer with flag bit 4, or
     * when addTrack yields -1. Any IllegalArgument, IllegalState or ArrayIndexOutOfBounds
     * exception, including those thrown by writeOutputBuffer, is logged and ends the drain.
     */
    public final void drainEncoder(boolean isEndOfStream) {
        int retryTimes = 0;
        try {
            if (isEndOfStream) {
                Log.debug(TAG, "signalEndOfInputStream");
                // Signalled before the loop, so the frames still inside the codec come out during
                // this same drain.
                this.codec.signalEndOfInputStream();
            }
            // Fetched once and refreshed only in the -3 branch below.
            ByteBuffer[] encoderOutputBuffers = this.codec.getOutputBuffers();
            while (true) {
                int encoderStatus = this.codec.dequeueOutputBuffer(this.bufferInfo, 10000L);
                // Each dequeue waits up to 10,000 µs. At end of stream the 31st consecutive -1
                // returns, which is roughly 310 ms of empty polls.
                if (encoderStatus == -1) {
                    if (!isEndOfStream) {
                        Log.error(TAG, "drainEncoder !isEndOfStream break");
                        return;
                    }
                    int retryTimes2 = retryTimes + 1;
                    if (retryTimes2 > 30) {
                        Log.error(TAG, "drainEncoder error status time long so break.");
                        return;
                    } else {
                        retryTimes = retryTimes2;
                    }
                } else if (encoderStatus == -3) {
                    encoderOutputBuffers = this.codec.getOutputBuffers();
                    // the retry counter restarts after every handled event
                    retryTimes = 0;
                } else if (encoderStatus == -2) {
                    // Only one output format is accepted per encoder: once the muxer has started,
                    // another -2 status throws, and the catch below turns that into a logged
                    // return.
                    if (this.muxerStarted) {
                        throw new IllegalStateException("format changed twice");
                    }
                    MediaFormat newFormat = this.codec.getOutputFormat();
                    this.trackIndex = this.muxer.addTrack(newFormat);
                    if (this.trackIndex == -1) {
                        Log.error(TAG, "drainEncoder UN_INIT_VALUE break");
                        return;
                    }
                    // Blocks this thread until the muxer can take samples, so no data reaches
                    // writeOutputBuffer earlier.
                    waitForMuxerStart();
                    retryTimes = 0;
                } else if (encoderStatus >= 0) {
                    writeOutputBuffer(encoderOutputBuffers, encoderStatus);
                    // Checked after the write, so any data carried by that last buffer is still
                    // written before returning.
                    if ((this.bufferInfo.flags & 4) != 0) {
                        Log.error(TAG, "drainEncoder flags break");
                        return;
                    }
                    retryTimes = 0;
                }
            }
        } catch (IllegalArgumentException | IllegalStateException | ArrayIndexOutOfBoundsException ex) {
            Log.debug(TAG, ex.getLocalizedMessage());
        }
    }

    public final Surface getInputSurface() {
        return this.inputSurface;
    }

    /**
     * A not-ready muxer is kept and not released here. An IllegalStateException from the codec is
     * only logged and skips the remaining steps.
     */
    public final void release() {
        try {
            if (this.codec != null) {
                this.codec.stop();
                this.codec.release();
                this.codec = null;
            }
            if (this.muxer != null && this.muxer.isReady()) {
                this.muxer.release();
                this.muxer = null;
            }
        } catch (IllegalStateException e) {
            Log.error(TAG, e.getMessage());
        }
    }

    /**
     * Stops and reconfigures the codec with the same format and creates a new input surface. With
     * releaseCodec, the codec and the old surface are released first and a new codec is created. A
     * failure during the retry is logged and given up.
     */
    private void restartEncoder(MediaFormat format, boolean releaseCodec) {
        Log begin = Log.begin(TAG, "encoder retry start");
        try {
            // stop comes first because a configured or running codec can't be configured again.
            this.codec.stop();
            if (releaseCodec) {
                this.codec.release();
                if (this.inputSurface != null) {
                    this.inputSurface.release();
                    this.inputSurface = null;
                }
                // The MIME type is read back from the format, so the new encoder matches the one
                // the constructor created.
                this.codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
            }
            this.codec.configure(format, null, null, 1);
            this.inputSurface = this.codec.createInputSurface();
            this.codec.start();
        } catch (IllegalStateException | IOException ex) {
            Log.error(TAG, "catch in retry, give up. ex = " + CameraUtil.getExceptionMessage(ex));
        }
        // Runs after the catch, so the timing log closes both on success and after a caught
        // failure.
        begin.end();
    }
}
