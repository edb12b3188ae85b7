/*
 * Copies the first audio track of a file, still encoded, into a muxer on a thread of its own,
 * writing each sample only once the shared recording clock has reached that sample's time. start()
 * closes a condition and launches the copy thread. stop() sets a flag and blocks until that thread
 * opens the condition again in its cleanup. Each written sample's absolute time is reported to the
 * clock, so the recorded duration counts the audio too. The muxer is cleared after one run, so a
 * later start() logs a missing track and copies nothing.
 */
package com.huawei.camera2.function.ixdezo.encoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.ConditionVariable;

import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Takes the audio of a recording from a file: the first audio track of the named file is copied, already encoded,
 * into the muxer, paced by the recording clock, so the file plays along with the video. Paused time holds the file
 * where it is.
 */
final class AudioFileEncoder implements AudioEncoderInterface {
    private static final String TAG = "AudioFileEncoder";
    /**
     * Capacity of the direct buffer each sample is read into, 65536 bytes.
     */
    private static final int MAX_SAMPLE_SIZE = 0x10000;
    private static final long WAIT_STEP_MS = 5L;

    private final String fileName;
    private final EncoderTimer timer;
    /**
     * Starts open, so stop() before any start() returns at once.
     */
    private final ConditionVariable stopCondition = new ConditionVariable(true);
    private MediaMuxerWrapper muxer;
    /**
     * Written by the caller of stop() and read by the copy thread, hence volatile.
     */
    private volatile boolean stopRequested;

    AudioFileEncoder(MediaMuxerWrapper muxer, String fileName, EncoderTimer timer) {
        this.muxer = muxer;
        this.fileName = fileName;
        this.timer = timer;
    }

    @Override
    public void addEncodeTask() {
        // The samples are copied by the thread that start() runs; there is no task to queue.
    }

    @Override
    public void start() {
        stopRequested = false;
        // Closed before the thread exists, so a stop() racing the launch still waits for that
        // thread's cleanup.
        stopCondition.close();
        new Thread(this::copyLoop, TAG).start();
    }

    @Override
    public void stop() {
        stopRequested = true;
        stopCondition.block();
    }

    private void copyLoop() {
        MediaExtractor extractor = new MediaExtractor();
        boolean isMuxerStarted = false;
        try {
            extractor.setDataSource(fileName);
            int trackIndex = selectAudioTrack(extractor);
            // The muxer is null here on any run after the first, since cleanup clears it.
            if (trackIndex < 0 || muxer == null) {
                Log.error(TAG, "no audio track in " + fileName);
                return;
            }
            extractor.selectTrack(trackIndex);
            int muxerTrack = muxer.addTrack(extractor.getTrackFormat(trackIndex));
            muxer.start();
            isMuxerStarted = true;
            ByteBuffer buffer = ByteBuffer.allocateDirect(MAX_SAMPLE_SIZE);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!stopRequested) {
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    Log.debug(TAG, "end of audio file");
                    break;
                }
                long sampleTimeUs = extractor.getSampleTime();
                // The sample time counts from the file's start and is compared with the unpaused
                // time since the recording began.
                if (!waitForSampleTime(sampleTimeUs)) {
                    break;
                }
                info.set(0, size, sampleTimeUs, (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                muxer.writeSampleData(muxerTrack, buffer, info);
                // Reported as absolute time: a start of 5,000,000 µs and a sample at 40,000 µs
                // record 5,040,000.
                timer.recordPresentationTimeUs(timer.getStartTimeUs() + sampleTimeUs);
                extractor.advance();
            }
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.error(TAG, "copy audio file failed: " + CameraUtil.getExceptionMessage(e));
        } finally {
            extractor.release();
            // Stops the muxer only if this run started it.
            if (isMuxerStarted && muxer != null) {
                muxer.stop();
            }
            muxer = null;
            // Opened last, so stop() returns only after the extractor and muxer are done with.
            stopCondition.open();
        }
    }

    /**
     * Waits until the recording clock reaches the sample's time, holding while the recording is paused.
     *
     * @return false when stop was requested while waiting
     */
    private boolean waitForSampleTime(long sampleTimeUs) {
        while (!stopRequested) {
            // The pause check is needed because paused time is only subtracted on resume, so
            // elapsed time keeps growing during a pause.
            boolean isPaused = timer.getRecordState() == TextureMovieEncoder.RecordState.PAUSED;
            long elapsedUs = timer.getTimestampUs() - timer.getStartTimeUs();
            if (!isPaused && elapsedUs >= sampleTimeUs) {
                return true;
            }
            try {
                Thread.sleep(WAIT_STEP_MS);
            } catch (InterruptedException e) {
                Log.debug(TAG, "wait interrupted");
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the index of the first track whose MIME type starts with "audio/", or -1 when there
     * is none.
     */
    private static int selectAudioTrack(MediaExtractor extractor) {
        for (int index = 0; index < extractor.getTrackCount(); index++) {
            String mime = extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                return index;
            }
        }
        return -1;
    }
}
