package com.huawei.camera2.captureflow;

import android.graphics.Bitmap;
import android.hardware.camera2.TotalCaptureResult;

import app.frame.FrameData;

import java.util.ArrayList;

/**
 * Listener interfaces used during capture.
 *
 */
public interface CaptureListener {

    /**
     * Listener to get metadata while taking shots.
     */
    interface MetadataListener {
        /**
         * There's new metadata.
         * @param metadata the newly arrived metadata
         */
        void onMetadataArrived(TotalCaptureResult metadata);
    }

    /**
     * Listeners interested in grabbing a thumbnail out of the
     * captured data.
     */
    interface ThumbnailListener {
        /**
         * Thumbnail is available.
         * @param frameData the frame data that the thumbnail is part of
         */
        void onThumbnailArrived(FrameData frameData);
    }

    /**
     * Listeners interested in getting a snapshot of a video
     * frame
     */
    interface TextureSaveListener {
        /**
         * For video snapshots, give a texture bitmap of a video
         * frame.
         * @param bitmap      the video frame texture
         * @param orientation the orientation of bitmap
         * @param jpegQuality the jpeg quality
         */
        void onTextureSaved(Bitmap bitmap, int orientation, int jpegQuality);
    }

    /**
     * Listeners interested in key frames.
     */
    interface KeyFrameListener {
        /**
         * Key frames are ready.
         * @param paths the key frames
         */
        void onKeyFrameArrived(ArrayList paths);
    }

    /**
     * Listener interested in the status of camera operations.
     */
    interface StatusListener {
        /**
         * Camera operation status has changed.
         * @param status the status code
         */
        void onStatusArrived(int status);
    }
}
