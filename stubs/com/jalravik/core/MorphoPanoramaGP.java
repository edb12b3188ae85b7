/*
 * Stand-in for com.jalravik.core.MorphoPanoramaGP, the vendor's panorama stitching engine (a native SDK that the camera's back panorama mode drives): it takes the sweep one preview frame at a time (each frame a steady step along it), asks for a still a frame's length apart and lays the stills side by side along the sweep into the output JPEG.
 */
package com.jalravik.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Panorama engine: the preview image shows the frames along the sweep, the output the stills side by side.
 */
public class MorphoPanoramaGP {
    /** Result of a call that the engine can't do (no run prepared, a file not written). */
    public static final int ERROR_UNSUPPORTED = 0x80000001;

    /** Preview frames a frame's length of the sweep takes: the phone moves a tenth of a frame a frame. */
    private static final int FRAMES_PER_STILL = 10;

    /** The longest side of an output that the engine writes; a longer panorama is scaled down to it. */
    private static final int MAX_OUTPUT_SIDE = 4096;

    /** The longest side at which a still is kept until the output is written. */
    private static final int MAX_STILL_SIDE = 512;

    private InitParam param;
    private boolean alongX;
    private int length;
    private int cross;
    private int extent;
    private int position = -1;
    private int nextStill;
    private int stillsRequested;
    private final List<Bitmap> stills = new ArrayList<>();

    /**
     * Set-up of a panorama run; the caller sets the sizes.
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
     * @return true
     */
    public static boolean isMorphoPanoramaGPSupported() {
        return true;
    }

    /**
     * Whether the panorama engine is present.
     *
     * @return true
     */
    public static boolean isMorphoPanoramaSupported() {
        return true;
    }

    /**
     * The output and preview sizes for a sweep: the sizes that the caller set stand (one frame scale for any angle).
     *
     * @param param the set-up
     * @param degree sweep angle
     * @return 0
     */
    public static int calcImageSize(InitParam param, double degree) {
        return 0;
    }

    /**
     * Encodes a YUV image (NV21) to a JPEG file.
     *
     * @param path file path
     * @param data image data
     * @param format image format name
     * @param width width
     * @param height height
     * @param orientation orientation
     * @return 0, or ERROR_UNSUPPORTED when the file can't be written
     */
    public static int saveJpeg(String path, byte[] data, String format, int width, int height, int orientation) {
        return write(path, picture(ByteBuffer.wrap(data), width, height, Math.max(width, height)));
    }

    /**
     * Prepares a run with the caller's sizes: the sweep runs along the preview image's long side.
     *
     * @param param the set-up
     * @param out engine output: the size of its working memory
     * @return 0
     */
    public int initialize(InitParam param, int[] out) {
        this.param = param;
        alongX = param.preview_img_width >= param.preview_img_height;
        length = Math.max(param.preview_img_width, param.preview_img_height);
        cross = Math.min(param.preview_img_width, param.preview_img_height);
        // A frame's length along the sweep: its other side, the frame laid with one side across the strip.
        extent = Math.max(1, Math.min(length, cross == param.preview_width ? param.preview_height : param.preview_width));
        if (out != null && out.length > 0) {
            out[0] = param.preview_width * param.preview_height * 3 / 2;
        }
        return 0;
    }

    /**
     * Starts a sweep.
     *
     * @return 0, or ERROR_UNSUPPORTED before initialize
     */
    public int start() {
        if (param == null) {
            return ERROR_UNSUPPORTED;
        }
        position = -1;
        nextStill = 0;
        stillsRequested = 0;
        stills.clear();
        return 0;
    }

    /**
     * Sets the motionless threshold.
     *
     * @param threshold the threshold
     * @return 0
     */
    public int setMotionlessThreshold(int threshold) {
        return 0;
    }

    /**
     * Sets the use threshold.
     *
     * @param threshold the threshold
     * @return 0
     */
    public int setUseThreshold(int threshold) {
        return 0;
    }

    /**
     * Sets the sensor use threshold.
     *
     * @param threshold the threshold
     * @return 0
     */
    public int setUseSensorThreshold(int threshold) {
        return 0;
    }

    /**
     * Switches the sensor assist.
     *
     * @param type assist type
     * @param enable 1 on, 0 off
     * @return 0
     */
    public int setUseSensorAssist(int type, int enable) {
        return 0;
    }

    /**
     * Takes a preview frame: the sweep moves a step on towards the guide point, the frame is drawn at its place in the preview image, and
     * when the sweep has reached the next still's place (and the caller can use one) that still is asked for; the
     * last still that fits the sweep reports the sweep done (status 1).
     *
     * @param data frame data (NV21)
     * @param useImage 0 when the caller can take a still now
     * @param imageId id of the still wanted, or -1
     * @param motionData motion data of the frame
     * @param status 1 once the stills fill the sweep, else 0
     * @param previewImage stitched preview
     * @return 0, or ERROR_UNSUPPORTED before start
     */
    public int attachPreview(byte[] data, int useImage, int[] imageId, byte[] motionData, int[] status,
            Bitmap previewImage) {
        if (param == null || data == null) {
            return ERROR_UNSUPPORTED;
        }
        // The phone moves on to the guide point (the next still's place) and holds there until the still is taken.
        position = position < 0 ? 0 : Math.min(Math.min(length - extent, nextStill),
                position + Math.max(1, extent / FRAMES_PER_STILL));
        if (previewImage != null && !previewImage.isRecycled()) {
            Bitmap frame = picture(ByteBuffer.wrap(data), param.preview_width, param.preview_height, MAX_STILL_SIDE);
            new Canvas(previewImage).drawBitmap(frame, null, place(position, extent, 0, 1f), null);
        }
        imageId[0] = -1;
        status[0] = 0;
        if (useImage == 0 && position >= nextStill && nextStill + extent <= length) {
            imageId[0] = stillsRequested++;
            nextStill += extent;
            status[0] = nextStill + extent > length ? 1 : 0;
        }
        if (motionData != null && motionData.length >= 4) {
            ByteBuffer.wrap(motionData).putInt(position);
        }
        return 0;
    }

    /**
     * Takes a still that the engine asked for (a JPEG, or NV21 of the still size), kept at a reduced size for the output.
     *
     * @param image image data
     * @param imageId its id
     * @param motionData its motion data
     * @return 0, or ERROR_UNSUPPORTED before start
     */
    public int attachStillImageExt(ByteBuffer image, int imageId, ByteBuffer motionData) {
        if (param == null || image == null) {
            return ERROR_UNSUPPORTED;
        }
        ByteBuffer data = image.duplicate();
        if (data.remaining() > 1 && (data.get(0) & 0xff) == 0xff && (data.get(1) & 0xff) == 0xd8) {
            // A JPEG still, as a camera's JPEG output gives it.
            byte[] jpeg = new byte[data.remaining()];
            data.get(jpeg);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = Math.max(1, Math.max(param.still_width, param.still_height) / MAX_STILL_SIDE);
            Bitmap still = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
            if (still == null) {
                return ERROR_UNSUPPORTED;
            }
            stills.add(still);
        } else {
            stills.add(picture(data, param.still_width, param.still_height, MAX_STILL_SIDE));
        }
        return 0;
    }

    /**
     * The guidance positions in the preview image: the middle of the current frame, and of the next still's place.
     *
     * @param attachedPos current position
     * @param guidePos position to move to
     * @return 0
     */
    public int getGuidancePos(Point attachedPos, Point guidePos) {
        int at = Math.max(0, position) + extent / 2;
        int to = Math.min(nextStill, length - extent) + extent / 2;
        attachedPos.set(alongX ? at : cross / 2, alongX ? cross / 2 : at);
        guidePos.set(alongX ? to : cross / 2, alongX ? cross / 2 : to);
        return 0;
    }

    /**
     * Releases the run, once its output is written.
     *
     * @return 0
     */
    public int finish() {
        stills.clear();
        param = null;
        return 0;
    }

    /**
     * The part of the output that the stills cover, in output pixels.
     *
     * @param rect the rectangle
     * @return 0, or ERROR_UNSUPPORTED when no still came
     */
    public int getClippingRect(Rect rect) {
        if (param == null || stills.isEmpty()) {
            return ERROR_UNSUPPORTED;
        }
        int dstLength = alongX ? param.dst_img_width : param.dst_img_height;
        int covered = (int) Math.min(dstLength, (long) stills.size() * extent * dstLength / length);
        rect.set(0, 0, alongX ? covered : param.dst_img_width, alongX ? param.dst_img_height : covered);
        return 0;
    }

    /**
     * Writes the output JPEG: the stills side by side along the sweep, clipped to the rectangle.
     *
     * @param path file path
     * @param rect clipping
     * @param orientation orientation
     * @param progress progress, 100 once written
     * @return 0, or ERROR_UNSUPPORTED when nothing can be written
     */
    public int saveOutputJpeg(String path, Rect rect, int orientation, int[] progress) {
        if (param == null || stills.isEmpty() || rect.isEmpty()) {
            return ERROR_UNSUPPORTED;
        }
        float scale = Math.min(1f, (float) MAX_OUTPUT_SIDE / Math.max(rect.width(), rect.height()));
        Bitmap output = Bitmap.createBitmap(Math.max(1, (int) (rect.width() * scale)),
                Math.max(1, (int) (rect.height() * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        int dstLength = alongX ? param.dst_img_width : param.dst_img_height;
        int dstCross = alongX ? param.dst_img_height : param.dst_img_width;
        int dstExtent = (int) ((long) extent * dstLength / length);
        for (int i = 0; i < stills.size(); i++) {
            Rect at = place(i * dstExtent, dstExtent, dstCross, scale);
            at.offset((int) (-rect.left * scale), (int) (-rect.top * scale));
            canvas.drawBitmap(stills.get(i), null, at, null);
        }
        int result = write(path, output);
        if (result == 0 && progress != null && progress.length > 0) {
            progress[0] = 100;
        }
        return result;
    }

    /**
     * Writes the denoised output JPEG: the same output (the stills are taken as they come).
     *
     * @param path file path
     * @param rect clipping
     * @param orientation orientation
     * @param progress progress, 100 once written
     * @return 0, or ERROR_UNSUPPORTED when nothing can be written
     */
    public int saveDenoiseOutputJpeg(String path, Rect rect, int orientation, int[] progress) {
        return saveOutputJpeg(path, rect, orientation, progress);
    }

    /**
     * Ends the sweep: no more frames or stills come; its output can be written.
     *
     * @return 0
     */
    public int end() {
        position = -1;
        return 0;
    }

    /** The rectangle of a frame at the place along the sweep, across the whole strip (cross 0: the set-up's). */
    private Rect place(int at, int along, int across, float scale) {
        int width = across == 0 ? cross : across;
        return alongX ? new Rect((int) (at * scale), 0, (int) ((at + along) * scale), (int) (width * scale))
                : new Rect(0, (int) (at * scale), (int) (width * scale), (int) ((at + along) * scale));
    }

    /** An NV21 image as a picture, sampled down so that its longer side is at most the given one. */
    private static Bitmap picture(ByteBuffer yuv, int width, int height, int maxSide) {
        int step = Math.max(1, (Math.max(width, height) + maxSide - 1) / maxSide);
        int w = Math.max(1, width / step);
        int h = Math.max(1, height / step);
        int[] pixels = new int[w * h];
        int size = width * height;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sx = x * step;
                int sy = y * step;
                int lum = at(yuv, sy * width + sx) - 16;
                int chroma = size + (sy / 2) * width + (sx & ~1);
                int v = at(yuv, chroma) - 128;
                int u = at(yuv, chroma + 1) - 128;
                float luma = 1.164f * Math.max(0, lum);
                pixels[y * w + x] = 0xff000000 | clamp(luma + 1.596f * v) << 16
                        | clamp(luma - 0.813f * v - 0.391f * u) << 8 | clamp(luma + 2.018f * u);
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int at(ByteBuffer buffer, int index) {
        return index < buffer.limit() ? buffer.get(index) & 0xff : 128;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    private static int write(String path, Bitmap picture) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return picture.compress(Bitmap.CompressFormat.JPEG, 90, out) ? 0 : ERROR_UNSUPPORTED;
        } catch (IOException e) {
            return ERROR_UNSUPPORTED;
        }
    }
}
