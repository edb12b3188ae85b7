package com.huawei.camera2.mode.timelapse.mode;

import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;

import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the time lapse video: the sampled preview frames (NV12) are stored in a cache folder while
 * recording, halved when the frame limit folds the run, and on stop encoded at 30 fps and written
 * through MediaMuxerEx to the output file. The result goes to the ItransferJpegToVideo callback.
 * All file and codec work runs on one worker thread, in the order the calls come in.
 */
public class AvcEncoder {
    /** The frames could not be stored because the storage is full. */
    public static final int ERROR_NO_SPACE = 1;
    /** A frame could not be written to the cache. */
    public static final int ERROR_WRITE_FRAME = 2;

    private static final String TAG = "AvcEncoder";
    private static final int FRAME_RATE = 30;
    private static final int I_FRAME_INTERVAL = 1;
    private static final long DEQUEUE_TIMEOUT_US = 10000L;
    private static final long MICROS_PER_SECOND = 1000000L;

    private final StorageService storageService;
    private final Handler workHandler;
    private final HandlerThread workThread;
    private final File cacheDir;
    private final List<File> frameFiles = new ArrayList<>();
    private ItransferJpegToVideo transfer;
    private String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
    private String outFile;
    private CamcorderProfile profile;
    private Location location;
    private long maxSize;
    private int orientation;
    private int frameSequence;
    private volatile boolean isStarted;

    /**
     * Creates the encoder and its worker thread.
     *
     * @param storageService tells the space left for the stored frames
     */
    public AvcEncoder(StorageService storageService) {
        this.storageService = storageService;
        this.cacheDir = new File(AppUtil.getContext().getCacheDir(), "timelapse");
        this.workThread = new HandlerThread(TAG);
        this.workThread.start();
        this.workHandler = new Handler(this.workThread.getLooper());
    }

    /**
     * Sets the callback told of errors and of the finished video.
     *
     * @param transfer the callback
     */
    public void setTransfer(ItransferJpegToVideo transfer) {
        this.transfer = transfer;
    }

    /**
     * Sets the video codec, "video/avc" or "video/hevc".
     *
     * @param mimeType the mime type
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Starts a run: earlier frames are dropped and new frames are stored until stop.
     *
     * @param outFile path of the video to write
     * @param profile profile giving the video size and bit rate
     * @param location location written to the video, may be null
     * @param maxSize largest video size in bytes, 0 for no limit
     * @param orientation orientation hint of the video in degrees
     */
    public void start(String outFile, CamcorderProfile profile, Location location, long maxSize, int orientation) {
        Log.info(TAG, "start " + outFile);
        this.outFile = outFile;
        this.profile = profile;
        this.location = location;
        this.maxSize = maxSize;
        this.orientation = orientation;
        this.isStarted = true;
        this.workHandler.post(this::clearFrames);
    }

    /**
     * Stores one NV12 frame of the run; frames that come before start or after stop are dropped.
     *
     * @param frame the frame data
     */
    public void queuePreviewFrame(byte[] frame) {
        if (!this.isStarted || frame == null) {
            return;
        }
        this.workHandler.post(() -> storeFrame(frame));
    }

    /**
     * Halves the stored frames, keeping every second one, as the capture interval doubles.
     */
    public void startFolding() {
        this.workHandler.post(() -> {
            List<File> kept = new ArrayList<>(this.frameFiles.size() / 2 + 1);
            for (int i = 0; i < this.frameFiles.size(); i++) {
                if (i % 2 == 0) {
                    kept.add(this.frameFiles.get(i));
                } else {
                    deleteFile(this.frameFiles.get(i));
                }
            }
            this.frameFiles.clear();
            this.frameFiles.addAll(kept);
            Log.debug(TAG, "folded to " + this.frameFiles.size() + " frames");
        });
    }

    /**
     * Ends the run and turns the stored frames into the video; the callback gets the result.
     */
    public void stop() {
        if (!this.isStarted) {
            return;
        }
        this.isStarted = false;
        this.workHandler.post(this::transferToVideo);
    }

    /**
     * Stops the worker thread and deletes the stored frames.
     */
    public void destroy() {
        this.isStarted = false;
        this.workHandler.post(() -> {
            clearFrames();
            this.workThread.quitSafely();
        });
    }

    private void storeFrame(byte[] frame) {
        if (!this.cacheDir.exists() && !this.cacheDir.mkdirs()) {
            Log.error(TAG, "cannot create " + this.cacheDir);
            notifyError(ERROR_WRITE_FRAME);
            return;
        }
        if (this.storageService != null
                && this.storageService.getAvailableSpace(this.cacheDir.getPath()) < frame.length) {
            Log.warn(TAG, "no space left for frames");
            notifyError(ERROR_NO_SPACE);
            return;
        }
        File file = new File(this.cacheDir, "frame_" + this.frameSequence++);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(frame);
            this.frameFiles.add(file);
        } catch (IOException e) {
            Log.error(TAG, "write frame failed: " + e.getMessage());
            deleteFile(file);
            notifyError(ERROR_WRITE_FRAME);
        }
    }

    private void notifyError(int error) {
        // Only a running recording is stopped by an error; the flow then calls stop.
        if (this.isStarted && this.transfer != null) {
            this.transfer.onError(error);
        }
    }

    private void transferToVideo() {
        Log.begin(TAG, "transferToVideo");
        long lastPresentationTimeUs = -1;
        if (this.frameFiles.isEmpty() || this.profile == null || this.outFile == null) {
            Log.warn(TAG, "no frames to transfer");
        } else {
            try {
                lastPresentationTimeUs = encodeFrames();
            } catch (IOException | IllegalStateException | IllegalArgumentException e) {
                Log.error(TAG, "transfer failed: " + e.getMessage());
                lastPresentationTimeUs = -1;
            }
        }
        clearFrames();
        Log.end(TAG, "transferToVideo");
        if (this.transfer != null) {
            this.transfer.onTransferFinished(lastPresentationTimeUs >= 0, Math.max(lastPresentationTimeUs, 0));
        }
    }

    /**
     * Encodes the stored frames and muxes them; returns the presentation time of the last sample
     * written, or -1 when none was.
     */
    private long encodeFrames() throws IOException {
        int width = this.profile.videoFrameWidth;
        int height = this.profile.videoFrameHeight;
        int frameLength = width * height * 3 / 2;
        MediaFormat format = MediaFormat.createVideoFormat(this.mimeType, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, this.profile.videoBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        MediaCodec codec = MediaCodec.createEncoderByType(this.mimeType);
        MediaMuxerEx muxer = null;
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            muxer = new MediaMuxerEx(this.outFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxer.setOrientationHint(this.orientation);
            if (this.location != null) {
                muxer.setLocation((float) this.location.getLatitude(), (float) this.location.getLongitude());
            }
            MuxState state = new MuxState(muxer);
            byte[] frame = new byte[frameLength];
            int frameIndex = 0;
            for (File file : this.frameFiles) {
                if (state.isSizeReached) {
                    break;
                }
                if (file.length() != frameLength || !readFrame(file, frame)) {
                    Log.warn(TAG, "skip frame " + file.getName() + " of " + file.length() + " bytes");
                    continue;
                }
                long presentationTimeUs = frameIndex * MICROS_PER_SECOND / FRAME_RATE;
                queueInput(codec, frame, presentationTimeUs, 0);
                frameIndex++;
                drainOutput(codec, state, false);
            }
            queueInput(codec, null, frameIndex * MICROS_PER_SECOND / FRAME_RATE, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drainOutput(codec, state, true);
            if (state.isMuxerStarted) {
                muxer.stop();
            }
            return state.lastPresentationTimeUs;
        } finally {
            if (muxer != null) {
                muxer.release();
            }
            codec.release();
        }
    }

    private static boolean readFrame(File file, byte[] frame) {
        try (FileInputStream in = new FileInputStream(file)) {
            int offset = 0;
            while (offset < frame.length) {
                int count = in.read(frame, offset, frame.length - offset);
                if (count < 0) {
                    return false;
                }
                offset += count;
            }
            return true;
        } catch (IOException e) {
            Log.error(TAG, "read frame failed: " + e.getMessage());
            return false;
        }
    }

    private static void queueInput(MediaCodec codec, byte[] frame, long presentationTimeUs, int flags) {
        int index;
        do {
            index = codec.dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
        } while (index < 0);
        ByteBuffer buffer = codec.getInputBuffer(index);
        int size = 0;
        if (buffer != null && frame != null) {
            buffer.clear();
            buffer.put(frame);
            size = frame.length;
        }
        codec.queueInputBuffer(index, 0, size, presentationTimeUs, flags);
    }

    /**
     * Writes the encoded samples to the muxer; at the end of stream it waits for the last one.
     */
    private void drainOutput(MediaCodec codec, MuxState state, boolean isEndOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int index = codec.dequeueOutputBuffer(info, DEQUEUE_TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!isEndOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                state.trackIndex = state.muxer.addTrack(codec.getOutputFormat());
                state.muxer.start();
                state.isMuxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer buffer = codec.getOutputBuffer(index);
                boolean isConfig = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (buffer != null && info.size > 0 && !isConfig && state.isMuxerStarted && !state.isSizeReached) {
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    state.muxer.writeSampleData(state.trackIndex, buffer, info);
                    state.lastPresentationTimeUs = info.presentationTimeUs;
                    state.writtenBytes += info.size;
                    state.isSizeReached = this.maxSize > 0 && state.writtenBytes >= this.maxSize;
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else {
                Log.debug(TAG, "output buffer state " + index);
            }
        }
    }

    private void clearFrames() {
        for (File file : this.frameFiles) {
            deleteFile(file);
        }
        this.frameFiles.clear();
        this.frameSequence = 0;
    }

    private static void deleteFile(File file) {
        if (file.exists() && !file.delete()) {
            Log.warn(TAG, "cannot delete " + file.getName());
        }
    }

    /**
     * State of the muxer while the frames are encoded.
     */
    private static final class MuxState {
        final MediaMuxerEx muxer;
        int trackIndex = -1;
        boolean isMuxerStarted;
        boolean isSizeReached;
        long writtenBytes;
        long lastPresentationTimeUs = -1;

        MuxState(MediaMuxerEx muxer) {
            this.muxer = muxer;
        }
    }
}
