package com.huawei.camera2.function.ixdezo.encoder;

import android.location.Location;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.huawei.camera2.utils.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * This class aggregates the existing MediaMuxerEx for muxing encoded stream
 */
public class MediaMuxerWrapper {
    private static final String TAG = "MediaMuxerWrapper";

    private static final String TYPE_DUAL_VIEW = "Typedualview";

    private final MediaMuxerEx mediaMuxer;
    private final int encoderCount;
    /**
     * Counts start() calls minus stop() calls; the muxer starts only when it reaches encoderCount
     * and is released when it falls to zero or below.
     */
    private int statredCount = 0;
    private boolean isStarted = false;

    /**
     * To Construct MediaMuxerWrapper
     * @param filePath the path to save video file
     * @param location the locaiton of video
     * @param totalCount the total Count of audios and videos
     */
    public MediaMuxerWrapper(String filePath, Location location, int totalCount) throws IOException {
        mediaMuxer = new MediaMuxerEx(filePath, 0);
        if (location != null) {
            mediaMuxer.setLocation((float) location.getLatitude(), (float) location.getLongitude());
        }
        mediaMuxer.setUserTag(TYPE_DUAL_VIEW);
        encoderCount = totalCount;
    }

    public MediaMuxerWrapper(FileDescriptor filePath, Location location, int totalCount) throws IOException {
        mediaMuxer = new MediaMuxerEx(filePath, 0);
        if (location != null) {
            mediaMuxer.setLocation((float) location.getLatitude(), (float) location.getLongitude());
        }
        mediaMuxer.setUserTag(TYPE_DUAL_VIEW);
        encoderCount = totalCount;
    }

    /**
     * Add Trace to muxer
     * @param format the format of trace
     * @return the index of track
     */
    synchronized int addTrack(MediaFormat format) {
        // should be called before muxer started
        if (isStarted) {
            throw new IllegalStateException("muxer already started");
        }
        return mediaMuxer.addTrack(format);
    }

    /**
     * Lets an encoder check whether every encoder has registered before it writes samples.
     */
    synchronized boolean isStarted() {
        return isStarted;
    }

    /**
     * callback when each encoder was prepared
     * @return isStarted
     */
    synchronized boolean start() {
        Log log = Log.begin(TAG, "start:");
        statredCount++;
        // A non-positive encoderCount never starts the muxer. A start call beyond the count does
        // not restart it, because equality holds only once on the way up.
        if ((encoderCount > 0) && (statredCount == encoderCount)) {
            mediaMuxer.start();
            isStarted = true;
            // Wakes any thread waiting on this wrapper for the muxer to start.
            notifyAll();
            Log.debug(TAG, "MediaMuxer started:");
        }
        log.end();
        return isStarted;
    }

    /**
     * callback when each encoder was released
     */
    synchronized void stop() {
        statredCount--;
        // The last stop releases the muxer, so this wrapper cannot be started again afterwards. A
        // stop without a matching start still decrements the count and can reach this branch
        // early.
        if ((encoderCount > 0) && (statredCount <= 0)) {
            mediaMuxer.stop();
            mediaMuxer.release();
            isStarted = false;
            Log.verbose(TAG, "MediaMuxer stopped:");
        }
    }

    /**
     * write encoded data to muxer
     */
    synchronized void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        // Samples are dropped when no encoder is registered. Writing is allowed before all
        // encoders have started, so the muxer's own state decides the outcome.
        if (statredCount > 0) {
            mediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
        }
    }

}
