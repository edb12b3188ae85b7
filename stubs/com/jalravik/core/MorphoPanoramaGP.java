/*
 * Stand-in for com.jalravik.core.MorphoPanoramaGP, the vendor's panorama stitching engine (a native SDK that
 * the camera's back panorama mode drives). The engine is not on this build: it reports itself unsupported,
 * every call answers with an error code and nothing is stitched or written.
 */
package com.jalravik.core;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.nio.ByteBuffer;

/**
 * Panorama engine that is absent: not supported, and each call fails with ERROR_UNSUPPORTED.
 */
public class MorphoPanoramaGP {
    /** Result of every call, as the engine is absent. */
    public static final int ERROR_UNSUPPORTED = 0x80000001;

    /**
     * Set-up of a panorama run; the sizes the engine would compute stay 0.
     */
    public static class InitParam {
        public String format;
        public int use_threshold;
        public int preview_width;
        public int preview_height;
        public int still_width;
        public int still_height;
        public double angle_of_view_degree;
        public int draw_cur_image;
        public int direction;
        public int output_rotation;
        public int preview_shrink_ratio;
        public int preview_img_width;
        public int preview_img_height;
        public int dst_img_width;
        public int dst_img_height;
    }

    /**
     * Whether the engine of this kind is present.
     *
     * @return false, it is absent
     */
    public static boolean isMorphoPanoramaGPSupported() {
        return false;
    }

    /**
     * Whether the panorama engine is present.
     *
     * @return false, it is absent
     */
    public static boolean isMorphoPanoramaSupported() {
        return false;
    }

    /**
     * Would compute the output and preview sizes for a sweep; the absent engine leaves them as they are.
     *
     * @param param the set-up
     * @param degree sweep angle
     * @return ERROR_UNSUPPORTED
     */
    public static int calcImageSize(InitParam param, double degree) {
        return ERROR_UNSUPPORTED;
    }

    /**
     * Would encode an image to a JPEG file for debugging; nothing is written.
     *
     * @param path file path
     * @param data image data
     * @param format image format name
     * @param width width
     * @param height height
     * @param orientation orientation
     * @return ERROR_UNSUPPORTED
     */
    public static int saveJpeg(String path, byte[] data, String format, int width, int height, int orientation) {
        return ERROR_UNSUPPORTED;
    }

    /**
     * Would prepare a run.
     *
     * @param param the set-up
     * @param out engine output
     * @return ERROR_UNSUPPORTED
     */
    public int initialize(InitParam param, int[] out) {
        return ERROR_UNSUPPORTED;
    }

    /**
     * Would start stitching.
     *
     * @return ERROR_UNSUPPORTED
     */
    public int start() {
        return ERROR_UNSUPPORTED;
    }

    /**
     * Would set the motionless threshold.
     *
     * @param threshold the threshold
     * @return ERROR_UNSUPPORTED
     */
    public int setMotionlessThreshold(int threshold) {
        return ERROR_UNSUPPORTED;
    }

    /**
     * Would set the use threshold.
     *
     * @param threshold the threshold
     * @return ERROR_UNSUPPORTED
     */
    public int setUseThreshold(int threshold) {
        return ERROR_UNSUPPORTED;
    }

    /**
     * Would set the sensor use threshold.
     *
     * @param threshold the threshold
     * @return ERROR_UNSUPPORTED
     */
    public int setUseSensorThreshold(int threshold) {
        return ERROR_UNSUPPORTED;
    }

    /**
     * Would switch the sensor assist.
     *
     * @param type assist type
     * @param enable 1 on, 0 off
     * @return ERROR_UNSUPPORTED
     */
    public int setUseSensorAssist(int type, int enable) {
        return ERROR_UNSUPPORTED;
    }

    /**
     * Would take a preview frame; nothing is drawn into the preview image.
     *
     * @param data frame data
     * @param useImage whether the frame is used
     * @param imageId id of the still wanted, written by the engine
     * @param motionData motion data, written by the engine
     * @param status status, written by the engine
     * @param previewImage stitched preview
     * @return ERROR_UNSUPPORTED
     */
    public int attachPreview(byte[] data, int useImage, int[] imageId, byte[] motionData, int[] status,
            Bitmap previewImage) {
        return ERROR_UNSUPPORTED;
    }

    /**
     * Would take a still image.
     *
     * @param image image data
     * @param imageId its id
     * @param motionData its motion data
     * @return ERROR_UNSUPPORTED
     */
    public int attachStillImageExt(ByteBuffer image, int imageId, ByteBuffer motionData) {
        return ERROR_UNSUPPORTED;
    }

    /**
     * Would give the guidance positions; they are left as they are.
     *
     * @param attachedPos current position
     * @param guidePos position to move to
     * @return ERROR_UNSUPPORTED
     */
    public int getGuidancePos(Point attachedPos, Point guidePos) {
        return ERROR_UNSUPPORTED;
    }

    /**
     * Would end stitching.
     *
     * @return ERROR_UNSUPPORTED
     */
    public int finish() {
        return ERROR_UNSUPPORTED;
    }

    /**
     * Would give the clipping of the output; the rectangle is left as it is.
     *
     * @param rect the rectangle
     * @return ERROR_UNSUPPORTED
     */
    public int getClippingRect(Rect rect) {
        return ERROR_UNSUPPORTED;
    }

    /**
     * Would save the output JPEG; nothing is written.
     *
     * @param path file path
     * @param rect clipping
     * @param orientation orientation
     * @param progress progress, written by the engine
     * @return ERROR_UNSUPPORTED
     */
    public int saveOutputJpeg(String path, Rect rect, int orientation, int[] progress) {
        return ERROR_UNSUPPORTED;
    }

    /**
     * Would save the denoised output JPEG; nothing is written.
     *
     * @param path file path
     * @param rect clipping
     * @param orientation orientation
     * @param progress progress, written by the engine
     * @return ERROR_UNSUPPORTED
     */
    public int saveDenoiseOutputJpeg(String path, Rect rect, int orientation, int[] progress) {
        return ERROR_UNSUPPORTED;
    }

    /**
     * Would release the engine.
     *
     * @return ERROR_UNSUPPORTED
     */
    public int end() {
        return ERROR_UNSUPPORTED;
    }
}
