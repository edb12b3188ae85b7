/*
 * Records a live photo clip into one MP4 file. On capture, a background handler thread fills video
 * and audio work queues with pre-buffered frames from the two providers and keeps adding new
 * frames for 1100 ms. It then stops collection and queues encode and release messages, which run
 * in order on that same thread. The encoders are given this object, and startMuxer and the write
 * methods feed a single MediaMuxer. Callers must call init before capture. The callback hears of
 * start, end of data collection, video completion, the final file and timeout, while a
 * TaskTimeOutDetector watches the clip by its file name.
 */
package com.huawei.camera2.mode.livephoto;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.huawei.camera2.utils.File;
import com.huawei.camera2.utils.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Live photo video/audio encoder.
 *
 */

class LiveEncoder implements Handler.Callback, ITaskTimeOutDetectorCallback<String> {
    private static final String TAG = "LVP-LiveEncoder";

    /**
     * Single thread that runs prepare, the delayed collection task and every encode and release
     * message, so those steps never overlap; releaseImpl quits it.
     */
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;

    /**
     * Output location of the MP4; the file name also names the background thread and is the key
     * passed to timeout detection and the callbacks.
     */
    private String mFileDir;
    private String mFileName;

    private VideoEncoder mVideoEncoder;
    private AudioEncoder mAudioEncoder;

    /**
     * Kept so that encode messages can return work-queue buffers to the providers they came from.
     */
    private IImageBufferProvider mImageReader;
    private IAudioBufferProvider mAudioReader;

    /**
     * Hold the pre-buffered and newly arriving frames; each queue is registered as its provider's
     * update listener from prepare until stopDataCollection.
     */
    private IWorkBufferQueue mVideoWorkQueue;
    private IWorkBufferQueue mAudioWorkQueue;

    private MediaMuxer mMuxer;
    /**
     * Set only by startMuxer; releaseImpl calls stop only when it is true, since MediaMuxer.stop
     * throws if start was never called.
     */
    private boolean mMuxerStarted;
    /**
     * Track indices returned by addTrack in startMuxer and used by the write methods.
     */
    private int mVideoTrack;
    private int mAudioTrack;
    /**
     * Overwritten in capture with each provider's isActive result.
     */
    private boolean mNeedEncodeAudio = true;
    private boolean mNeedEncodeVideo = true;

    /**
     * Pending encode messages: each counter is raised when a message is sent and lowered when it
     * is handled, so isIdle is true only after both have been processed.
     */
    private int mVideoEncoding = 0;
    private int mAudioEncoding = 0;
    /**
     * True from a deferred release request until releaseImpl runs; keeps isIdle false in between.
     */
    private boolean mReleasing = false;

    private static final int MESSAGE_ID_ENCODE_VIDEO = 0x01111;
    private static final int MESSAGE_ID_RELEASE_ENCODER = 0x02000;
    private static final int MESSAGE_ID_ENCODE_AUDIO = 0x01211;

    /**
     * Written into the MP4 as the orientation hint, while the device rotation and the mirror flag
     * go to the video encoder.
     */
    private int mJpegOrientation = 0;
    private int mDeviceOrientation = 0;
    private boolean mMirror = false;
    private EncodeStateCallback mCallback = null;
    /**
     * Holds a timestamp until the video encoder exists; zero means none is pending.
     */
    private long mCaptureTimestamp = 0;
    private TaskTimeOutDetector mTaskTimeOutDetector;
    /**
     * Copied from the video encoder after a video encode message and reported by onFinish; these
     * defaults are reported if no video message was handled.
     */
    private long mStartTime = 0;
    private long mDuration = 500;

    /**
     * Set at the end of prepare once the muxer exists; without it the delayed task skips encoding.
     */
    private boolean mPrepareOk = false;

    /**
     * LiveEncoder.
     * @param fileDir filedir
     * @param fileName filename
     * @param jpegRotation jpegRotation
     * @param deviceRotation deviceRotation
     * @param bMirror bmirror
     */
    public LiveEncoder(String fileDir, String fileName, int jpegRotation, int deviceRotation, boolean bMirror) {
        mFileDir = fileDir;
        mFileName = fileName;
        mJpegOrientation = jpegRotation;
        mDeviceOrientation = deviceRotation;
        mMirror = bMirror;
        // The detector calls onTimeOut on this object when a watched file name times out.
        mTaskTimeOutDetector = new TaskTimeOutDetector(this);
        Log.d(TAG, "fileName:" + fileName + "deviceRotation:bMirror = " + deviceRotation+":"+ bMirror);
    }

    /**
     * Runs on the background thread; every message is dropped while neither encoder exists,
     * including release.
     */
    @Override
    public boolean handleMessage(Message message) {
        boolean result = false;
        if (mVideoEncoder == null && mAudioEncoder == null) {
            Log.e(TAG, "mVideoEncoder is null, and reture.");
            return result;
        }

        if (message.what == MESSAGE_ID_ENCODE_VIDEO) {
            // If setup failed, encoding is skipped, but the buffers are still returned and the
            // counter is still lowered so that release can proceed.
            if (mVideoEncoder.getSetupSuccess()) {
                mVideoEncoder.encode();
            }
            mImageReader.returnBuffers(mVideoWorkQueue);
            mVideoEncoding--;
            // Saved for onFinish, which runs later because the release message is queued after
            // this one.
            mStartTime = mVideoEncoder.getStartTime();
            mDuration = mVideoEncoder.getDuration();
            if (mCallback != null) {
                mCallback.onPartialFinish();
            }
            result = true;
        }else if (message.what == MESSAGE_ID_ENCODE_AUDIO) {
            // Audio is encoded only when video setup also succeeded or no video is encoded.
            if ((mVideoEncoder == null || mVideoEncoder.getSetupSuccess()) && mAudioEncoder.getSetupSuccess()) {
                mAudioEncoder.encode();
            }
            mAudioReader.returnBuffers(mAudioWorkQueue);
            mAudioEncoding--;
            result = true;
        }else if (message.what == MESSAGE_ID_RELEASE_ENCODER) {
            // Queued after the encode messages, so it runs once both have finished; the timeout
            // watch for this file is removed before the final callback.
            releaseImpl();
            mTaskTimeOutDetector.removeTaskDetect(mFileName);
            Log.d(TAG,"MESSAGE_ID_RELEASE_ENCODER mCallback :" + mCallback +", mFileName: = " + mFileName);
            if (mCallback != null) {
                mCallback.onFinish(mFileDir, mFileName,mStartTime,mDuration);
            }
            result = true;
        }
        return result;
    }

    /**
     * Must run before capture, which posts to the handler created here.
     */
    public void init() {
        mVideoWorkQueue = new VideoWorkBufferQueue();
        mAudioWorkQueue = new AudioWorkBufferQueue();
        mBackgroundThread = new HandlerThread(mFileName);
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper(), this);
    }

    public void registerCallback(EncodeStateCallback cb) {
        mCallback = cb;
        Log.d(TAG, "registerCallback mCallback :" + mCallback +", LiveEncoder: = " + this);
    }

    /**
     * Whether the encoder is idle.
     *
     * @return true if no encoding or release is pending
     */
    public boolean isIdle() {
        return mVideoEncoding == 0 && mAudioEncoding == 0 && !mReleasing;
    }

    /**
     * Runs on the background thread. It fills the work queues and starts listening for new frames
     * before it creates the encoders and the muxer.
     */
    private void prepare(IImageBufferProvider imageReader, IAudioBufferProvider audioReader)  throws RuntimeException {
        if (imageReader == null || audioReader == null) {
            Log.w(TAG, "prepare data and EncoderFail to prepare the encoder, no valid input. img source added: ");
            return;
        }
        if (mNeedEncodeVideo) {
            initVideoWorkQueue(imageReader);
        }
        if (mNeedEncodeAudio) {
            initAudioWorkQueue(audioReader);
        }
        // A muxer left from an earlier prepare is released only when the encoder is idle;
        // otherwise only an error is logged.
        if (mMuxer != null) {
            if (!isIdle()) {
                Log.e(TAG, "Should not re-prepare the VideoEncoding while it is still working");
            } else {
                releaseImpl();
            }
        }
        if (mNeedEncodeVideo) {
            mImageReader = imageReader;
            mVideoEncoder = new VideoEncoder(this, imageReader, mVideoWorkQueue, mDeviceOrientation, mMirror);
            // Applies a capture timestamp that arrived before this encoder existed; see
            // setCaptureTimestamp.
            if (mCaptureTimestamp != 0) {
                mVideoEncoder.setCaptureTimestamp(mCaptureTimestamp);
            }
        }
        if (mNeedEncodeAudio) {
            mAudioReader = audioReader;
            mAudioEncoder = new AudioEncoder(this, audioReader, mAudioWorkQueue);
        }
        String outputPath = new File(mFileDir, mFileName).toString();
        Log.i(TAG, "prepare data and EncoderOutput file is: " + outputPath);
        try {
            mMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException ioe) {
            Log.w(TAG, "prepare data and Encoder meet an error on create MediaMuxer");
            // Returns without setting mPrepareOk, so the delayed task skips encoding.
            return;
        }
        mPrepareOk = true;
    }

    /**
     * Enable encoder to capture video and audio data.
     *
     * @param imageReader image reader
     * @param audioReader auido reader
     * @return the result
     */
    public boolean capture(final IImageBufferProvider imageReader, final IAudioBufferProvider audioReader) {
        // Runs on the caller's thread; the result only tells whether the work was scheduled, not
        // whether encoding succeeded.
        if (imageReader == null || audioReader == null) {
            Log.w(TAG, "Fail to capture the encoder, no valid input. img source added");
            return false;
        }
        // An inactive provider is left out of every later step: queue setup, encoder creation,
        // listener removal, encoding and muxer tracks.
        mNeedEncodeVideo = imageReader.isActive();
        mNeedEncodeAudio = audioReader.isActive();

        // Posted first, so prepare is queued ahead of the delayed task on the same thread.
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                prepare(imageReader, audioReader);
            }
        });

        if (mCallback != null) {
            mCallback.onStart();
        }
        // After PRE_BUFFER_TIME (1100 ms), collection stops and the encode and release messages
        // are queued in that order. For example, with both providers active both counters become
        // 1, so release finds the encoder busy and queues its message after the two encode
        // messages.
        mBackgroundHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTaskTimeOutDetector.addTaskDetect(mFileName);
                if (!mPrepareOk) {
                    Log.w(TAG, "encode not Prepare");
                    return;
                }
                // Removing the listeners first freezes the queue contents before the encoders read
                // them.
                stopDataCollection();
                if (mNeedEncodeVideo) {
                    encodeVideo();
                }
                if (mNeedEncodeAudio) {
                    encodeAudio();
                }
                release();
            }
        }, IBufferQueue.PRE_BUFFER_TIME);
        return true;
    }

    private void stopDataCollection() {
        if (mNeedEncodeVideo) {
            mImageReader.removeDataUpdateListener((IBufferQueue.IBufferQueueUpdateListener) mVideoWorkQueue);
        }
        if (mNeedEncodeAudio) {
            mAudioReader.removeDataUpdateListener((IBufferQueue.IBufferQueueUpdateListener) mAudioWorkQueue);
        }
        if (mCallback != null) {
            mCallback.onDataCollectionFinish(mFileName);
        }
    }

    private void initAudioWorkQueue(IAudioBufferProvider audioReader) {
        // Passes 1100 * 1,000,000 = 1,100,000,000 as the recording time; the returned frame number
        // becomes the queue's lock frame, and then the queue is registered to receive later
        // frames.
        long lockFrame = audioReader.getPreBuffers(IBufferQueue.PRE_BUFFER_TIME * 1000000L, mAudioWorkQueue);
        mAudioWorkQueue.setLockFrameNum(lockFrame);
        audioReader.addDataUpdateListener((IBufferQueue.IBufferQueueUpdateListener) mAudioWorkQueue);
    }

    private void initVideoWorkQueue(IImageBufferProvider imageReader) {
        // Same steps as the audio queue, applied to video.
        long lockFrame = imageReader.getPreBuffers(IBufferQueue.PRE_BUFFER_TIME * 1000000L, mVideoWorkQueue);
        mVideoWorkQueue.setLockFrameNum(lockFrame);
        imageReader.addDataUpdateListener((IBufferQueue.IBufferQueueUpdateListener) mVideoWorkQueue);
    }

    /**
     * Enable VideoEncoder to do encode work on a separated thread.
     */
    public void encodeVideo() {
        // Counted before sending, so isIdle turns false as soon as the message is queued.
        mVideoEncoding++;
        Message message = mBackgroundHandler.obtainMessage();
        message.what = MESSAGE_ID_ENCODE_VIDEO;
        mBackgroundHandler.sendMessage(message);
    }

    /**
     * Enable audioEncoder to do encode work on a separated thread.
     */
    public void encodeAudio() {
        mAudioEncoding++;
        Message message = mBackgroundHandler.obtainMessage();
        message.what = MESSAGE_ID_ENCODE_AUDIO;
        mBackgroundHandler.sendMessage(message);
    }

    /**
     * Release resources in the encoder. If encoder is available, it will do the release action immediately, otherwise
     * it will do this action after encoding.
     *
     * @return if the encoder be released immediately
     */
    public boolean release() {
        Log.i(TAG, "release()");
        // When idle, resources are released at once on the calling thread and onFinish is not
        // sent; otherwise the release message waits until the queued encode messages have run.
        if (isIdle()) {
            releaseImpl();
            return true;
        } else {
            mReleasing = true;
            Message message = mBackgroundHandler.obtainMessage();
            message.what = MESSAGE_ID_RELEASE_ENCODER;
            mBackgroundHandler.sendMessage(message);
            return false;
        }

    }

    /**
     * Resources release.
     */
    public void releaseImpl() {
        Log.i(TAG, "release(): Encoder released()");
        // Each encoder is released and cleared; the nulls also make handleMessage drop any later
        // message.
        if (mVideoEncoder != null) {
            mVideoEncoder.releaseImpl();
            mVideoEncoder = null;
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.releaseImpl();
            mAudioEncoder = null;
        }
        try {
            // Exceptions from stopping or releasing the muxer are only logged, so the thread is
            // still quit and mReleasing is still reset.
            if (mMuxer != null) {
                if (mMuxerStarted) {
                    mMuxer.stop();
                }
                mMuxer.release();
                mMuxer = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "stop muxer exception : " + e.getMessage());
        }
        // quitSafely lets messages that are already due run and then ends the thread; later posts
        // to the handler are not delivered.
        mBackgroundThread.quitSafely();
        mReleasing = false;
    }

    /**
     * Start Muxer, this method should be called just after the encoder start. Start the muxer
     * and add the media format to the muxer.
     */
    public void startMuxer() {
        // Adds a track only for streams that are encoded and whose encoder set up, reading each
        // format from the running codec; tracks must be added before start.
        MediaFormat vFormat = null, aFormat = null;
        if (mNeedEncodeVideo && mVideoEncoder.getSetupSuccess()) {
            vFormat = mVideoEncoder.getEncoder().getOutputFormat();
            mVideoTrack = mMuxer.addTrack(vFormat);
        }

        if (mNeedEncodeAudio && mAudioEncoder.getSetupSuccess()) {
            aFormat = mAudioEncoder.getEncoder().getOutputFormat();
            mAudioTrack = mMuxer.addTrack(aFormat);
        }

        // MediaMuxer accepts the orientation hint only before start.
        mMuxer.setOrientationHint(mJpegOrientation);
        mMuxer.start();
        mMuxerStarted = true;
    }

    /**
     * Check if the muxer be started.
     *
     * @return result.
     */
    public boolean isMuxerStarted() {
        return mMuxerStarted;
    }

    /**
     * Write Video data to mp4 file.
     *
     * @param byteBuffer the encoded video bytebuffer data.
     * @param bufferInfo the encoded video meta data information.
     */
    public void writeVideoData(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
        try {
            // Failures are logged instead of thrown, so a rejected video sample does not end the
            // caller's encode work.
            mMuxer.writeSampleData(mVideoTrack, byteBuffer, bufferInfo);
        } catch (IllegalStateException e) {
            Log.e(TAG, "writeSampleData fail, e: " + e.getMessage());
        }
    }

    /**
     * Write Audio data to mp4 file.
     *
     * @param byteBuffer the encoded audio bytebuffer data.
     * @param bufferInfo the encoded audio meta data information.
     */
    public void writeAudioData(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
        // Unlike the video path, exceptions here reach the caller.
        mMuxer.writeSampleData(mAudioTrack, byteBuffer, bufferInfo);
    }

    public void setCaptureTimestamp(long captureTimestamp) {
        // When the video encoder exists the timestamp goes straight to it; otherwise it is stored
        // for prepare to apply.
        if (mVideoEncoder != null) {
            mVideoEncoder.setCaptureTimestamp(captureTimestamp);
            mCaptureTimestamp = 0;
        } else {
            mCaptureTimestamp = captureTimestamp;
        }
    }

    /**
     * Interface onTimeOut.
     * @param title the title
     */
    @Override
    public void onTimeOut(String title) {
        Log.d(TAG, "fileName:" + title + ",encoder timeout...");
        // Asks each existing encoder to stop; nothing is released here, and the callback is told
        // the timed-out file name.
        if (mVideoEncoder != null) {
            mVideoEncoder.setQuitEncoder(true);
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.setQuitEncoder(true);
        }

        if (mCallback != null) {
            mCallback.onEncoderTimeOut(title);
        }
    }
}
