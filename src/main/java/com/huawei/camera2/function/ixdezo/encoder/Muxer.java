package com.huawei.camera2.function.ixdezo.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.huawei.camera2.utils.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * MP4 muxer shared by the encoders of one recording: it starts by itself once every expected track has been added,
 * and is ready from then on until it is released.
 */
public final class Muxer {
    private static final String TAG = "Muxer";

    private final MediaMuxer mediaMuxer;
    private final int trackCount;
    private int addedTracks;
    private boolean isReady;
    private boolean isReleased;

    /**
     * Creates the muxer of the given output file.
     *
     * @param filePath path of the MP4 file written
     * @param trackCount number of tracks the encoders add before the muxer starts
     * @throws IOException when the file cannot be opened
     */
    public Muxer(String filePath, int trackCount) throws IOException {
        this.mediaMuxer = new MediaMuxer(filePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        this.trackCount = trackCount;
    }

    /**
     * Adds a track; the muxer starts when the last expected track is added.
     *
     * @param format the encoder's output format
     * @return the track index, or -1 when the muxer has already started or was released
     */
    public synchronized int addTrack(MediaFormat format) {
        // After the start, the underlying MediaMuxer rejects new tracks, so the call is refused
        // here instead.
        if (isReady || isReleased) {
            Log.error(TAG, "addTrack after start");
            return -1;
        }
        int index = mediaMuxer.addTrack(format);
        addedTracks++;
        // With trackCount 2, the first call only adds its track and the second also starts the
        // muxer. A trackCount of 1 or less starts the muxer on the first call.
        if (addedTracks >= trackCount) {
            mediaMuxer.start();
            isReady = true;
            Log.debug(TAG, "started with " + addedTracks + " tracks");
        }
        return index;
    }

    /**
     * Tells whether the muxer has started, so samples can be written without waiting.
     *
     * @return true once every track has been added
     */
    public synchronized boolean isStarted() {
        // Stays true after release, unlike isReady.
        return isReady;
    }

    /**
     * Tells whether the muxer is running and takes samples.
     *
     * @return true from the start until release
     */
    public synchronized boolean isReady() {
        return isReady && !isReleased;
    }

    /**
     * Writes one encoded sample; samples given before the start or after the release are dropped.
     *
     * @param trackIndex index returned by addTrack
     * @param data the encoded data
     * @param info the sample's offset, size, time and flags
     */
    public synchronized void writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info) {
        // A negative index, such as the -1 from a refused addTrack, is dropped as well.
        if (!isReady() || trackIndex < 0) {
            Log.warn(TAG, "drop sample, muxer not ready");
            return;
        }
        mediaMuxer.writeSampleData(trackIndex, data, info);
    }

    /**
     * Stops the muxer, which finishes the file, and releases it.
     */
    public synchronized void release() {
        if (isReleased) {
            return;
        }
        // The flag is set before the stop, so a second release returns at once even if the stop
        // throws.
        isReleased = true;
        try {
            // MediaMuxer.stop throws when the muxer was never started, so the stop is skipped in
            // that case.
            if (isReady) {
                mediaMuxer.stop();
            }
        } catch (IllegalStateException e) {
            Log.error(TAG, "stop failed: " + e.getMessage());
        } finally {
            // The release always runs, even when the stop throws.
            mediaMuxer.release();
        }
    }
}
