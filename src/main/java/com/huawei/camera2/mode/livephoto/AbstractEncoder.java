/*
 * Drives a MediaCodec encoder over the frames of a work buffer queue and hands the encoded output
 * to a LiveEncoder muxer. A subclass builds the codec in setup and sets mSetupSuccess; it also
 * supplies presentation times, the copy into codec input buffers and the muxer write. encode
 * alternates feeding one input frame with draining all ready output, and queues an end-of-stream
 * input once the frames run out. It stops on the end-of-stream output or after a bounded number of
 * extra drains. releaseImpl runs afterwards to stop and free the codec.
 */
package com.huawei.camera2.mode.livephoto;

import android.media.MediaCodec;
import android.os.Bundle;

import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;

import java.nio.ByteBuffer;

abstract class AbstractEncoder {
    protected LiveEncoder mLiveEncoder;
    protected boolean mSetupSuccess;
    protected MediaCodec mEncoder;
    protected IWorkBufferQueue mInputSource;
    protected long captureTimestamp;
    /**
     * Set once the end-of-stream input is queued; after that encode takes no more input.
     */
    private boolean mInputEOS;
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    protected boolean mQuitEncoder = false;

	/**
	 * Index of the next work-queue frame to feed, also passed to getPresentationTime for that
	 * frame.
	 */
	private int mInputFrames;
	private int mBufferTotalCount;

    abstract String TAG();
    protected abstract MediaCodec setup();

    protected abstract long getPresentationTime(int index);
    protected abstract void writeDataToMuxer(ByteBuffer outputBuffer, MediaCodec.BufferInfo mBufferInfo);

    protected abstract int writeInputBufferToEncoderBuffer(RawBuffer buffer, int index, ByteBuffer encoderBuffer);
    protected abstract void debugInFront(IWorkBufferQueue currentBufferList);
    protected abstract boolean needInsertKeyFrame(int frameIndex);

    /**
     * Throws when no input queue is given. The subclass must assign mEncoder and mSetupSuccess
     * afterwards, since encode does nothing until setup has succeeded.
     */
    AbstractEncoder(LiveEncoder liveEncoder, IWorkBufferQueue inputSource) {
        mLiveEncoder = liveEncoder;
        mInputSource = inputSource;

        if (mInputSource == null) {
            throw new RuntimeException("Cannot setup video encoder, no input video source!");
        }

        mInputFrames = 0;
    }


	public void encode() {
	    if (!mSetupSuccess) {
	    	Log.i(TAG(),"encode(): mInputSource == null");
	        return;
	    }
		// Counts the drain rounds allowed after input end-of-stream. The loop breaks on the 11th
		// round with mInputEOS set (10 decrements, then break at 0) unless the output
		// end-of-stream arrives first.
		int logStartLoop = 10;
        // The frame count is fixed here, and takeNextInputFrame only queues end-of-stream once
        // mInputFrames reaches it.
        mBufferTotalCount = mInputSource.getBufferCount();
        if (CustomConfigurationUtil.dumpLivePhoto()) {
            debugInFront(mInputSource);
        }
        mInputEOS = false;
        for (;;) {
            if (!mInputEOS)
                takeNextInputFrame();
            final boolean outputEOS = drainOutputStream();
            if (outputEOS) {
                Log.i(TAG(), "encode(): End by EOS");
                break;
            }

			if (mInputEOS) {
				if (logStartLoop == 0) {
					Log.i(TAG(), "encode(): End by time-out, and input also drained-out");
					break;
				} else {
					--logStartLoop;
				}
			}

            if (mQuitEncoder) {
                Log.i(TAG(), "encode(): " + (mInputFrames > 0 ? "Quit Encoder" : "Quit Encoder but mInputFrames == 0"));
				// Jumping the input index to the counted total makes the next takeNextInputFrame
				// find no buffer, while the queue has not grown, and queue end-of-stream. Quitting
				// therefore still ends through the normal drain path.
				mInputFrames = mBufferTotalCount;
            }
        }
    }

	private void takeNextInputFrame() {
		Log.d(TAG(), "takeNextInputFrame():  mBufferTotalCount : " + mBufferTotalCount +
				" mInputFrames : " + mInputFrames);

        RawBuffer buffer = (RawBuffer) mInputSource.getBuffer(mInputFrames);
        if (null == buffer) {
            Log.i(TAG(), "takeNextInputFrame(): InputBuffer is Empty." + "Receive " + mInputFrames + " frames before end");
            Log.i(TAG(), "takeNextInputFrame(): Queue in EOS flag");
            // A missing buffer before the counted total queues nothing; the loop just drains and
            // tries again.
            if(mInputFrames >= mBufferTotalCount){
                // The end-of-stream time sits 30000 past the last frame's presentation time. With
                // AudioEncoder's 64000 per index and 20 frames, this is 19 × 64000 + 30000 =
                // 1246000.
                long end = getPresentationTime(mBufferTotalCount -1)+30000;
                Log.i(TAG(), "takeNextInputFrame(): end timestamp is " + end);
                // If no input buffer frees up within 5000 microseconds, mInputEOS stays false and
                // the next round retries.
                int index = mEncoder.dequeueInputBuffer(5000L);
                if (index >= 0) {
                    mEncoder.queueInputBuffer(index, 0, 0, end, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    mInputEOS = true;
                    Log.i(TAG(), "takeNextInputFrame(): BUFFER_FLAG_END_OF_STREAM");
                } else {
                    Log.w(TAG(), "takeNextInputFrame(): Fail to retrieve an input buffer for encoder BUFFER_FLAG_END_OF_STREAM");
                }
            }
        } else {
            // mInputFrames advances only when a codec input buffer was obtained, so a failed
            // dequeue retries the same frame.
            int index = mEncoder.dequeueInputBuffer(5000L);
            if (index >= 0) {
                Log.i(TAG(), "takeNextInputFrame(): Write to encoder, frame#" + mInputFrames + ", bufferIndex#" + index + " Video time="
                        + getPresentationTime(mInputFrames) + "ms");

                ByteBuffer buf = mEncoder.getInputBuffer(index);

                int bytesWritten = writeInputBufferToEncoderBuffer(buffer,index,buf);

                Log.i(TAG(), "bufferSize : " + bytesWritten);

                if (needInsertKeyFrame(mInputFrames)) {
                    Log.d(TAG(), "wang insert key frame = " + mInputFrames);
                    insertKeyFrame();
                }

                mEncoder.queueInputBuffer(index, 0, bytesWritten, getPresentationTime(mInputFrames), 0);
                mInputFrames++;
            } else {
                Log.w(TAG(), "takeNextInputFrame(): Fail to retrieve an input buffer for encoder");
            }

        }
    }

	private void insertKeyFrame() {
		Bundle param = new Bundle();
		param.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
		mEncoder.setParameters(param);
	}

    private boolean drainOutputStream() {
        for (;;) {
            // Loops until the codec has nothing ready within 5000 microseconds (returns false) or
            // the end-of-stream output has been released (returns true).
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, 5000L);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                Log.i(TAG(), "drainOutputStream():Timeout of retrieving output-buffer, try later...");
                return false;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Log.i(TAG(), "drainOutputStream():Receive format change, a hint of START!");
                // The muxer is started on the first format change; a data buffer arriving before
                // that throws below.
                if(!mLiveEncoder.isMuxerStarted()){
                    mLiveEncoder.startMuxer();
                }
            } else if (index < 0) {
                Log.w(TAG(), "drainOutputStream():Unexpected buffer id read from encoder output:" + index);
            } else {
                ByteBuffer buf = mEncoder.getOutputBuffer(index);
                Log.i(TAG(), "drainOutputStream():Receive an outputbuffer");
                if (null == buf) {
                    throw new LiveEncodeException("Output buffer is null !?!?");
                }
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    Log.d(TAG(), "drainOutputStream():ignore BUFFER_FLAG_CODEC_CONFIG in output frame");
                    // Codec-config output has its size zeroed, so it is released without being
                    // written to the muxer.
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size > 0) {
                    if(!mLiveEncoder.isMuxerStarted()){
                        throw new LiveEncodeException("The muxer hasn't started before handling output buffer");
                    }
                    Log.i(TAG(), "drainOutputStream():Add one buffer into muxer");
                    // Position and limit cut the buffer down to the payload that BufferInfo
                    // describes before the write.
                    buf.position(mBufferInfo.offset);
                    buf.limit(mBufferInfo.offset + mBufferInfo.size);
                    writeDataToMuxer(buf,mBufferInfo);
                }
                // The buffer returns to the codec right after the write, so writeDataToMuxer must
                // be done with it before returning.
                mEncoder.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.i(TAG(), "drainOutputStream():Size of payload is " + mBufferInfo.size);
                    Log.i(TAG(), "drainOutputStream():Reach End Of Stream");
                    return true;
                }
            }
        }
    }

    public void releaseImpl() {
        Log.i(TAG(), "release(): Encoder released()");
        mInputSource = null;
        if (mEncoder != null) {
            // stop is only called on a codec that setup started; release runs either way.
            if (mSetupSuccess) {
                mEncoder.stop();
            }
            mEncoder.release();
            mEncoder = null;
        }
    }

    public MediaCodec getEncoder() {
        return mEncoder;
    }

    public void setCaptureTimestamp(long timestamp) {
        this.captureTimestamp = timestamp;
    }

    public Boolean getSetupSuccess() {
        return mSetupSuccess;
    }

    public void setQuitEncoder(boolean bQuit) {
        mQuitEncoder = bQuit;
    }

}
