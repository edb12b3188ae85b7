/*
 * Captures stereo 16-bit PCM from the microphone at 48 kHz on its own thread and encodes it to
 * AAC-LC at 96 kbit/s, writing the encoded frames into one muxer track. The constructor configures
 * and starts the MediaCodec. start launches AudioRecordThread, which sizes and opens an
 * AudioRecord and hands it to doRecording. doRecording loops through read, encode and drainEncoder
 * until isRequestStop is set, then queues end-of-stream and releases the recorder, the encoder and
 * the muxer. stop sets the flag and blocks on stopCondition, which the thread closes when it
 * begins and opens once cleanup is done, with timestamps and pause state coming from the shared
 * EncoderTimer.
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
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;

/**
 * 麦克风音频录制与编码类
 *
 */
public class AudioEncoderMic implements AudioEncoderInterface {
    private static final String TAG = AudioEncoderMic.class.getSimpleName();

    /**
     * 音频采样率
     */
    public static final int SAMPLE_RATE = 48000;  // 音频采样率：48000

    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC; // MIME类型：audio/mp4a-latm
    /**
     * -1 marks "no track yet" and is also the value compared against addTrack's result in
     * drainEncoder.
     */
    private static final int TRACK_INDEX = -1;

    /**
     * The default AudioRecord buffer is FRAMES_PER_BUFFER times SAMPLES_PER_FRAME, 24 × 2048 =
     * 49152 bytes; SAMPLES_PER_FRAME is also the byte count requested by each read.
     */
    private static final int FRAMES_PER_BUFFER = 24;
    private static final int SAMPLES_PER_FRAME = 2048;

    private static final int BIT_RATE = 96000; // 位率：96000
    private static final int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_STEREO; // 音频声道：双
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private static final int MAX_INPUT_SIZE = 16384;

    // 编码器约定输出时间戳单位为微秒。
    private static final int TIMEOUT_USEC = 2000; // 超时时间：2000微秒

    /**
     * Written by stop and release and polled by the recording loop on another thread, hence
     * volatile.
     */
    private volatile boolean isRequestStop;
    private volatile EncoderTimer encoderTimer;

    private MediaCodec.BufferInfo bufferInfo;
    private MediaCodec encoder;
    private MediaMuxerWrapper muxer;
    private EncoderManager encoderManager;

    private int trackIndex;
    /**
     * Set once the track is added and the muxer started; it stops a later format change from
     * adding a second track.
     */
    private boolean isMuxerStarted;
    /**
     * Open means no recording is running, so stop returns at once; the recording thread closes it
     * on start and reopens it after release.
     */
    private ConditionVariable stopCondition = new ConditionVariable();

    /**
     * 音频构造函数
     *
     * @param muxer 多路复用器
     * @param encoderManager 编码管理
     * @param encoderTimer 编码计时
     */
    public AudioEncoderMic(MediaMuxerWrapper muxer, EncoderManager encoderManager, EncoderTimer encoderTimer) {
        this.encoderTimer = encoderTimer;
        this.encoderManager = encoderManager;
        bufferInfo = new MediaCodec.BufferInfo();

        MediaFormat audioFormat = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 2);
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE,BIT_RATE); // 位率：96000
        audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE,SAMPLE_RATE); // 音频采样率：48000
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT,2);
        audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,MAX_INPUT_SIZE);

        // Errors are only logged; if creation throws, encoder stays null and doRecording later
        // returns at once after opening stopCondition.
        try {
            encoder = MediaCodec.createEncoderByType(MIME_TYPE); // MIME类型：audio/mp4a-latm
            encoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
        } catch (IOException e) {
            Log.debug(TAG, e.getLocalizedMessage());
        } catch (IllegalStateException e) {
            Log.debug(TAG, CameraUtil.getExceptionMessage(e));
        }

        trackIndex = TRACK_INDEX;
        isMuxerStarted = false;
        this.muxer = muxer;
        isRequestStop = false;
        // Opened here so that calling stop before start does not block.
        stopCondition.open();
    }

    @Override
    public void addEncodeTask() {
    }

    private void doRecording(AudioRecord audioRecord) {
        // Even with nothing to record, stopCondition must be opened, or a waiting stop would block
        // forever.
        if (audioRecord == null || encoder == null) {
            stopCondition.open();
            return;
        }

        try {
            audioRecord.startRecording();
            Log.debug(TAG, "change recordState to RECORDING");

            try {
                // One direct buffer is reused for every read. AudioRecord.read into a ByteBuffer
                // does not move its position, so each pass clears the buffer, sets the position to
                // the byte count and flips it, leaving bytes 0 to readBytes ready for encode.
                final ByteBuffer buf = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME); // 初始化分配ByteBuffer
                while (!isRequestStop) {
                    buf.clear(); // 先清空状态

                    // 录制数据
                    int readBytes = audioRecord.read(buf, SAMPLES_PER_FRAME);

                    // While the timer reports PAUSED the recorder is still read, but the samples
                    // are dropped, so paused time yields no audio frames; read results of zero or
                    // less are skipped the same way.
                    if (readBytes > 0 && encoderTimer.getRecordState() != TextureMovieEncoder.RecordState.PAUSED) {
                        // set audio data to encoder
                        // 设置音频数据编码器
                        buf.position(readBytes);
                        buf.flip();
                        encode(buf, readBytes, encoderTimer.getTimestampUs()); // 开始编码
                        drainEncoder(); // 排出编码器
                    }
                }

                // A length of 0 makes encode queue an empty buffer flagged end-of-stream.
                encode(null, 0, encoderTimer.getTimestampUs());
            } finally {
                // 停止录制
                audioRecord.stop();
                Log.debug(TAG, " audioRecord.stop");
            }
        } catch (IllegalStateException e) {
            Log.error(TAG, "error state of audio record: " + e.getLocalizedMessage());
        } finally {
            // 释放audioRecord
            audioRecord.release();
            // Encoder and muxer are released after the recorder on this thread, and only then is
            // stopCondition opened, so stop unblocks after all resources are freed.
            release();
            stopCondition.open();
            Log.debug(TAG, " audioRecord.release");
        }
    }

    /**
     * Pulls every ready output buffer, waiting up to 2000 µs per call. The loop ends on
     * INFO_TRY_AGAIN_LATER, on an end-of-stream buffer, or when addTrack returns -1. On the first
     * format change the output format becomes the muxer track and the muxer is started; data that
     * arrives before that is released unwritten.
     */
    private void drainEncoder() {
        int encodeState;
        ByteBuffer thisBuffer;
        ByteBuffer[] encodeOutputBuffer;

        if (!isValid()) {
            return;
        }

        try {
            // Indices from dequeueOutputBuffer refer to this array, so it is fetched again on
            // INFO_OUTPUT_BUFFERS_CHANGED.
            encodeOutputBuffer = encoder.getOutputBuffers();  // 获取buffers（编码流） 得到数据
            while (true) {
                encodeState = encoder.dequeueOutputBuffer(bufferInfo,TIMEOUT_USEC);
                // 根据返回值encodeState判断当前需要处理的逻辑。

                // 数据正常编码后返回encodeState为buffer角标，正数则表明不出意外使用完之后仍需要释放
                if (encodeState == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    break;
                } else if (encodeState == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) { // 负数表示有一些异常情况
                    // 输出缓冲区已变化，重新获取
                    encodeOutputBuffer = encoder.getOutputBuffers();
                } else if (encodeState == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // 输出格式变化时添加音轨
                    if (isMuxerStarted) {
                        // The track already exists, so later format changes are ignored.
                        continue;
                    }
                    MediaFormat format = encoder.getOutputFormat(); // API >= 16
                    trackIndex = muxer.addTrack(format); // 将当前格式保存到音轨

                    if (trackIndex == TRACK_INDEX) {
                        break;
                    }

                    muxer.start(); // 启动多路复用
                    isMuxerStarted = true;
                } else if (encodeState < 0) {
                    continue;
                } else {
                    // 当编码器的缓存数组建立完全后，可以从中获取编码好的数据。
                    thisBuffer = encodeOutputBuffer[encodeState]; // 获取下标为 encodeState 的输出流
                    if (thisBuffer == null) {
                        encoder.releaseOutputBuffer(encodeState, false);
                        continue;
                    }
                    // Codec-specific data travels in the output format passed to addTrack, so such
                    // buffers are marked empty and only released.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        bufferInfo.size = 0;
                    }
                    if (bufferInfo.size != 0) {
                        // 复用器未启动时丢弃该数据
                        if (!isMuxerStarted || !muxer.isStarted()) {
                            encoder.releaseOutputBuffer(encodeState, false);
                            continue;
                        }
                        writeSampleData(thisBuffer);
                    }
                    encoder.releaseOutputBuffer(encodeState, false); // 返回编码数据到输出缓冲区并释放
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } catch (IllegalStateException | IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            Log.warn(TAG,"write sample data exception: " + CameraUtil.getExceptionMessage(e));
        }
    }

    /**
     * Waits, retrying after each 2000 µs timeout, until an input buffer is free; any other
     * negative index ends the attempt without queuing. A non-positive length queues an empty
     * end-of-stream buffer; otherwise length bytes are queued at presentationTimeUs. Exceptions
     * are logged, and the data is then lost.
     */
    private void encode(ByteBuffer buffer, int length, long presentationTimeUs) {
        try {
            ByteBuffer[] encodeInputBuffers = encoder.getInputBuffers();
            // 循环等待可用的输入缓冲区
            while (true) {
                // 返回input的buffers角标。（若返回 -1 则表示能匹配的待使用数据帧数组被占满）
                // 数据正常编码时返回应该是buffer角标
                // 若返回角标位则 - 1，表示有异常
                int inputBufIndex = encoder.dequeueInputBuffer(TIMEOUT_USEC); // 检查编码队列是否有空间，有空间则返回下标
                if (inputBufIndex < 0) {
                    // 表示没有等待编码的数据帧 或 出现异常
                    // 如果MediaCodec底层忙，有业务积压需要处理的话，我们应该使用break，
                    // 以便于外界能做点什么（比如取出数据帧数据送给编码器或者输出已经编码的数据帧）。
                    // 但是本例中，我们这里仅仅想完成编码工作，没有后续业务需要处理，
                    // 因此我采用continue，采用了一种轻量的调度方法；
                    if (inputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        continue;
                    }
                    break;
                } else {
                    ByteBuffer inputBuffer = encodeInputBuffers[inputBufIndex]; // 获取下标为 inputBufIndex 的输入流

                    // 清除缓存区
                    inputBuffer.clear();
                    if (buffer != null) {
                        // put copies the buffer's remaining bytes, which after the flip in
                        // doRecording are exactly readBytes; more than the input buffer holds
                        // raises BufferOverflowException, which is caught below.
                        inputBuffer.put(buffer); // 往编码器的输入数组（buffers[inputBufferIndex]）中填充input数据
                    }
                    // length是输入数据的长度，如果 length 小于等于 0，则表示输入流结束
                    if (length <= 0) {
                        encoder.queueInputBuffer(inputBufIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        encoder.queueInputBuffer(inputBufIndex, 0, length, presentationTimeUs, 0);
                    }
                    break;
                }
            }
        } catch (IllegalStateException | MediaCodec.CryptoException | BufferOverflowException 
                | IllegalArgumentException | ReadOnlyBufferException e) {
            Log.debug(TAG, e.getLocalizedMessage());
        }
    }

    private boolean isValid() {
        return encoder != null && muxer != null && bufferInfo != null;
    }

    /**
     * Sets isRequestStop so the loop cannot continue. The encoder is stopped, released and
     * cleared, so isValid is false afterwards. The muxer is stopped, and its reference cleared,
     * only when it reports started.
     */
    private void release() {
        Log log = Log.begin(TAG, "release");
        isRequestStop = true;
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }
        if (muxer != null) {
            if (muxer.isStarted()) {
                muxer.stop();
                muxer = null;
            }
        }
        log.end();
    }

    /**
     * Limits the buffer to the encoded bytes, records the raw timestamp, then subtracts
     * getStartTimeUs; for example, 5,020,000 µs with a start of 5,000,000 µs is written as 20,000
     * µs.
     */
    private void writeSampleData(ByteBuffer buffer) {
        buffer.position(bufferInfo.offset); // 指定数据在缓存区中的位置
        buffer.limit(bufferInfo.offset + bufferInfo.size); // 让编码数据的终止位置成为终点

        // 获取编码数据时间戳
        encoderTimer.recordPresentationTimeUs(bufferInfo.presentationTimeUs);
        bufferInfo.presentationTimeUs -= encoderTimer.getStartTimeUs();
        muxer.writeSampleData(trackIndex, buffer, bufferInfo);
    }

    @Override
    public void start() {
        new AudioRecordThread().start();
    }

    @Override
    public void stop() {
        // Only the flag is set here; cleanup happens on the recording thread, and block waits for
        // it to open stopCondition.
        isRequestStop = true;
        stopCondition.block();
    }

    private class AudioRecordThread extends Thread {
        AudioRecord audioRecord = null;

        @Override
        public void run() {
            try {
                // Closed first so that a stop called during this run waits for it to finish.
                stopCondition.close();
                int minBufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AUDIO_CHANNEL, AUDIO_FORMAT);
                int bufferSize = SAMPLES_PER_FRAME * FRAMES_PER_BUFFER;
                // If the device minimum exceeds 49152 bytes, for example 60000, then num = 60000 /
                // 2048 = 29 and bufferSize = 30 × 2048 × 2 = 122880 bytes.
                if (bufferSize < minBufSize) {
                    int num = minBufSize / SAMPLES_PER_FRAME;
                    bufferSize = (num + 1) * SAMPLES_PER_FRAME * 2;
                }

                audioRecord = null;
                try {
                    audioRecord = new AudioRecord(
                            MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                            AUDIO_CHANNEL, AUDIO_FORMAT, bufferSize);
                    // 判断 audioRecord 是否创建成功
                    if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                        // 创建失败，置空
                        audioRecord = null;
                    }
                } catch (IllegalArgumentException e) {
                    // 构建audioRecord失败，置空
                    audioRecord = null;
                }
                // A null recorder is passed on as well; doRecording then only opens stopCondition.
                doRecording(audioRecord);
            } catch (IllegalArgumentException | IllegalStateException e) {
                // These exceptions are reported to the encoder manager as errors.
                encoderManager.notifyError(true);
                Log.error(TAG, "AudioThread: " + e.getLocalizedMessage());
            }
        }
    }
}
