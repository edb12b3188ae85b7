/*
 * Records 48 kHz stereo 16-bit PCM from the camcorder source on its own thread, encodes it to AAC
 * with MediaCodec and writes the samples into a MediaMuxerWrapper track. The constructor
 * configures and starts the codec. start() launches the record thread, which loops read,
 * queueInput and drainOutput until stopRequested is set, then queues end of stream and releases
 * the recorder, the codec and a started muxer. stop() sets the flag and blocks on stopCondition,
 * which the thread closes on entry and opens again on every exit path. Timestamps come from the
 * shared EncoderTimer, and input read while it reports PAUSED is dropped.
 */
package com.huawei.camera2.function.ixdezo.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.ConditionVariable;

import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;

public final class AudioTrackEncoder implements AudioEncoderInterface {
    private MediaCodec.BufferInfo bufferInfo;
    private MediaCodec codec;
    /**
     * Becomes true once the track is added and the muxer started; data buffers arriving before
     * that are released unwritten.
     */
    private boolean formatReady;
    /**
     * Stays -1 until addTrack succeeds.
     */
    private int audioTrackIndex;

    private ConditionVariable stopCondition = new ConditionVariable();
    /**
     * Volatile because stop() writes it on the caller's thread while recordLoop reads it on the
     * record thread.
     */
    private volatile boolean stopRequested;

    private MediaMuxerWrapper callback;
    private volatile EncoderTimer timeSource;

    private AudioEncoderHolder holder;

    public AudioTrackEncoder(MediaMuxerWrapper callback, AudioEncoderHolder holder, EncoderTimer timeSource) {
        this.timeSource = timeSource;
        this.holder = holder;

        bufferInfo = new MediaCodec.BufferInfo();
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2);

        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 96000);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 48000);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
        // Allows codec input buffers of 16384 bytes, above the 2048-byte chunks that recordLoop
        // queues.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0x4000);
        // If createEncoderByType throws, codec stays null, and recordLoop later releases the
        // recorder and returns without recording.
        try {
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (IOException e) {
            Log.debug(TAG, e.getLocalizedMessage());
        } catch (IllegalStateException e) {
            Log.debug(TAG, CameraUtil.getExceptionMessage(e));
        }

        audioTrackIndex = -1;
        formatReady = false;
        this.callback = callback;

        stopRequested = false;
        // Opened here so that stop() called before the thread runs does not block.
        stopCondition.open();
    }

    /**
     * Records audio from the camcorder source and feeds it to the encoder.
     */
    private final class AudioRecordThread extends Thread {
        /**
         * Stays null when construction throws or the state is not initialized; recordLoop treats
         * null as nothing to record.
         */
        AudioRecord record = null;

        AudioRecordThread() {
        }

        @Override
        public final void run() {
            try {
                // Closed first so that stop() waits until recordLoop opens it again.
                stopCondition.close();
                // A minimum above 49152 is rounded up past the next multiple of 2048 and doubled:
                // 50000 / 2048 = 24, so 25 * 2048 = 51200, doubled to 102400. Any smaller minimum
                // uses 49152.
                int bufferSize = AudioRecord.getMinBufferSize(48000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                if (bufferSize > 49152) {
                    bufferSize = (2048 * (1 + (bufferSize / 2048))) * 2;
                } else {
                    bufferSize = 49152;
                }
                record = null;
                try {
                    record = new AudioRecord(
                            MediaRecorder.AudioSource.CAMCORDER,
                            48000,
                            AudioFormat.CHANNEL_IN_STEREO,
                            AudioFormat.ENCODING_PCM_16BIT, bufferSize);

                    // An AudioRecord that failed to initialize is dropped, and recordLoop then
                    // releases the encoder and returns without recording.
                    if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                        record = null;
                    }
                } catch (IllegalArgumentException e) {
                    record = null;
                }
                recordLoop(AudioTrackEncoder.this, record);
            } catch (IllegalArgumentException | IllegalStateException e) {
                // Failures escaping recordLoop set the holder's error flag.
                holder.setError(true);
                Log.error(TAG, "AudioThread: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Static, taking the encoder explicitly. Each of its three exit paths releases the encoder and
     * opens stopCondition, so stop() never waits on a finished thread.
     */
    static void recordLoop(AudioTrackEncoder encoder, AudioRecord audioRecord) {
        if (audioRecord == null) {
            encoder.releaseEncoder();
            encoder.stopCondition.open();
            return;
        }
        if (encoder.codec == null) {
            audioRecord.release();
            encoder.releaseEncoder();
            encoder.stopCondition.open();
            return;
        }
        try {
            audioRecord.startRecording();
            // Counts read calls, not bytes.
            long byteCount = 0;
            Log.debug(TAG, "change recordState to RECORDING");
            try {
                // One direct 2048-byte buffer is reused for every read; clear before the read,
                // then position and flip, limit it to the bytes actually read.
                ByteBuffer buffer = ByteBuffer.allocateDirect(2048);
                while (!encoder.stopRequested) {
                    ((Buffer) buffer).clear();
                    int readBytes = audioRecord.read(buffer, 2048);
                    byteCount++;

                    // While paused, reads continue so the recorder keeps draining, but that audio
                    // is neither encoded nor muxed.
                    if (readBytes > 0 && encoder.timeSource.getRecordState() != TextureMovieEncoder.RecordState.PAUSED) {
                        ((Buffer) buffer).position(readBytes);
                        ((Buffer) buffer).flip();

                        encoder.queueInput(encoder.timeSource.getTimestampUs(), buffer, readBytes);
                        encoder.drainOutput();
                    }
                }

                // A null buffer with length 0 makes queueInput send the END_OF_STREAM flag.
                encoder.queueInput(encoder.timeSource.getTimestampUs(), null, 0);
            } finally {
                audioRecord.stop();
                Log.debug(TAG, "AudioRecord read buffer total times : " + byteCount);
                Log.debug(TAG, " audioRecord.stop");
            }
        } catch (IllegalStateException e) {
            Log.error(TAG, "error state of audio record: " + e.getLocalizedMessage());
        } finally {
            audioRecord.release();
            encoder.releaseEncoder();
            encoder.stopCondition.open();
            Log.debug(TAG, " audioRecord.release");
        }
    }

    /**
     * Pulls all ready output: the first format change adds the track and starts the muxer once;
     * returns when no output is ready, on end of stream or when adding the track fails.
     */
    private void drainOutput() {
        // Without a codec, muxer or BufferInfo there is nothing to drain, so it returns.
        if (codec == null || callback == null || bufferInfo == null) {
            return;
        }
        // Leaves only by returning, or by one of the exceptions caught below.
        try {
            // The outer loop re-fetches the output buffer array after INFO_OUTPUT_BUFFERS_CHANGED;
            // the inner loop drains until no output is ready.
            while (true) {
                ByteBuffer[] outputBuffers = codec.getOutputBuffers();
                while (true) {
                    int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 2000);
                    if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        break;
                    } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        return;
                    } else {
                        if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            // Only the first format change adds the track and starts the muxer. If
                            // addTrack returns -1, formatReady stays false, so a later format
                            // change tries again.
                            if (!formatReady) {
                                MediaFormat newFormat = codec.getOutputFormat();
                                audioTrackIndex = callback.addTrack(newFormat);
                                if (audioTrackIndex == -1) {
                                    return;
                                } else {
                                    callback.start();
                                }
                                formatReady = true;
                            }
                        } else if (outputBufferIndex < 0) {
                            continue;
                        } else {
                            ByteBuffer data = outputBuffers[outputBufferIndex];
                            if (data != null) {
                                // Codec-config buffers get size 0, so they are released without
                                // being written.
                                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                    bufferInfo.size = 0;
                                }

                                if (bufferInfo.size != 0) {
                                    if (!formatReady || !callback.isStarted()) {
                                        codec.releaseOutputBuffer(outputBufferIndex, false);
                                        continue;
                                    }
                                    processOutputBuffer(data);
                                }
                                codec.releaseOutputBuffer(outputBufferIndex, false);

                                // End of stream ends draining after its buffer is released.
                                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    return;
                                }
                            } else {
                                codec.releaseOutputBuffer(outputBufferIndex, false);
                            }
                        }
                    }
                }
            }
        } catch (IllegalStateException | IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            Log.warn(TAG, "write sample data exception: " + CameraUtil.getExceptionMessage(e));
        }
    }

    /**
     * Retries as long as the codec reports INFO_TRY_AGAIN_LATER with a 2000 microsecond wait; any
     * other negative index returns without queuing. A length of 0 or less queues an empty
     * END_OF_STREAM buffer. Caught exceptions are only logged, so that chunk is lost.
     */
    private void queueInput(long ptsUsToWaitFor, ByteBuffer buffer, int length) {
        try {
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            while (true) {
                int inputBufIndex = codec.dequeueInputBuffer(2000);
                if (inputBufIndex >= 0) {
                    ByteBuffer inputBuffer = inputBuffers[inputBufIndex];
                    ((Buffer) inputBuffer).clear();
                    if (buffer != null) {
                        inputBuffer.put(buffer);
                    }
                    if (length <= 0) {
                        codec.queueInputBuffer(inputBufIndex, 0, 0, ptsUsToWaitFor, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        break;
                    } else {
                        codec.queueInputBuffer(inputBufIndex, 0, length, ptsUsToWaitFor, 0);
                        break;
                    }
                } else if (inputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    continue;
                }
                break;
            }
        } catch (IllegalStateException | MediaCodec.CryptoException
                | BufferOverflowException | IllegalArgumentException | ReadOnlyBufferException e) {
            Log.debug(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Also sets stopRequested, so the record loop cannot continue after release. The codec is
     * nulled so later drains return early.
     */
    private void releaseEncoder() {
        Log log = Log.begin(TAG, "release");
        stopRequested = true;
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        // The muxer is stopped and dropped only if it was started.
        if (callback != null && callback.isStarted()) {
            callback.stop();
            callback = null;
        }
        log.end();
    }

    /**
     * Restricts the buffer to offset through offset plus size, stores the raw timestamp in the
     * timer, then makes it relative to the timer's start: a raw 5,000,000 us with start 4,000,000
     * us is written as 1,000,000 us.
     */
    private void processOutputBuffer(ByteBuffer data) {
        ((Buffer) data).position(bufferInfo.offset);
        ((Buffer) data).limit(bufferInfo.offset + bufferInfo.size);
        timeSource.recordPresentationTimeUs(bufferInfo.presentationTimeUs);
        bufferInfo.presentationTimeUs -= timeSource.getStartTimeUs();
        callback.writeSampleData(audioTrackIndex, data, bufferInfo);
    }

    @Override
    public final void start() {
        // Each call starts a new record thread.
        new AudioRecordThread().start();
    }

    @Override
    public final void stop() {
        stopRequested = true;
        // Returns once the record thread has released everything and opened stopCondition.
        stopCondition.block();
    }

    @Override
    public final void addEncodeTask() {

    }

    private static final String TAG = "b";
}
