package com.huawei.camera2.api.internal;

import android.media.MediaRecorder;
import android.util.Size;

import com.huawei.camera2.utils.Log;

/**
 * Works out the video format of a recording from the chosen encoder and the bit rates of the chosen
 * video size, and tells its listener when they change.
 */
public class VideoEncodeProcessor {
    private static final String TAG = "VideoEncodeProcessor";

    private final OnVideoFormatUpdatedListener listener;
    private int videoEncode;
    private Size videoSize;
    private int bitRateInH265;
    private int bitRateInH264;

    /**
     * Told the encoder, bit rate and frame rate of the video format; zero means not known.
     */
    public interface OnVideoFormatUpdatedListener {
        /**
         * Called when the video format changes.
         *
         * @param encode the video encoder, a MediaRecorder.VideoEncoder value
         * @param bitRate the bit rate
         * @param frameRate the frame rate
         */
        void onUpdated(int encode, int bitRate, int frameRate);
    }

    /**
     * Creates the processor.
     *
     * @param listener told when the video format changes
     */
    public VideoEncodeProcessor(OnVideoFormatUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Forgets the encoder and the size and tells the listener that the format is not known.
     */
    public void reset() {
        // Zero marks the encoder as not set. After a reset, notifyIfKnown stays silent until both
        // setters have run again.
        videoEncode = 0;
        videoSize = null;
        bitRateInH265 = 0;
        bitRateInH264 = 0;
        if (listener != null) {
            listener.onUpdated(0, 0, 0);
        }
    }

    /**
     * Sets the video encoder.
     *
     * @param videoEncode a MediaRecorder.VideoEncoder value
     */
    public void setVideoEncode(int videoEncode) {
        this.videoEncode = videoEncode;
        notifyIfKnown();
    }

    /**
     * Sets the video size and its bit rates for each encoder.
     *
     * @param videoSize the video size
     * @param bitRateInH265 the bit rate with HEVC
     * @param bitRateInH264 the bit rate with H.264
     */
    public void setVideoSize(Size videoSize, int bitRateInH265, int bitRateInH264) {
        // Either setter may run first. The listener hears nothing until both the encoder and the
        // size are set.
        this.videoSize = videoSize;
        this.bitRateInH265 = bitRateInH265;
        this.bitRateInH264 = bitRateInH264;
        notifyIfKnown();
    }

    private void notifyIfKnown() {
        // The format is known once both the encoder and the size are set; the frame rate is not
        // part of either, so it is reported as not known.
        if (videoEncode == 0 || videoSize == null || listener == null) {
            return;
        }
        // Any encoder other than HEVC takes the H.264 rate. For example, rates of 20000000 (HEVC)
        // and 12000000 (H.264) report 20000000 for HEVC and 12000000 for any other encoder.
        int bitRate = videoEncode == MediaRecorder.VideoEncoder.HEVC ? bitRateInH265 : bitRateInH264;
        Log.debug(TAG, "video format: encode=" + videoEncode + ", size=" + videoSize + ", bitRate=" + bitRate);
        listener.onUpdated(videoEncode, bitRate, 0);
    }
}
