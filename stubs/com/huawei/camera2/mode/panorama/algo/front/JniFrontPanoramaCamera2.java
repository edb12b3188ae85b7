/*
 * Stand-in for the front panorama's native libraries (libjni_front_panorama_camera2 and libHW_Pano_f), the engine behind FrontpanoramaAlgo's native methods: it takes the sweep one preview frame at a time (each frame a steady step towards the guide's next place: the middle, then left, then right), asks for a still at each place and lays the three stills, turned upright, side by side into the NV21 result.
 */
package com.huawei.camera2.mode.panorama.algo.front;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The libraries' functions, each taking the FrontpanoramaAlgo that calls it (its handle, mNative, names the process).
 */
public final class JniFrontPanoramaCamera2 {
    /** The libraries that hold the engine. */
    public static final List<String> LIBRARIES = Arrays.asList("jni_front_panorama_camera2", "HW_Pano_f");

    /** Preview frames the sweep takes from one still's place to the next. */
    private static final int FRAMES_PER_STILL = 10;

    /** The longest side at which a still is kept until the result is stitched. */
    private static final int MAX_STILL_SIDE = 1024;

    private static final Map<Long, JniFrontPanoramaCamera2> PROCESSES = new HashMap<>();

    private static long lastHandle;

    private final FrontpanoramaAlgo.InputParam param;

    /** Distance of the left and right places from the middle, in the guide's units (2.94 strip pixels each). */
    private final int side;

    private final int step;

    private int position;

    private final List<Integer> places = new ArrayList<>();

    private final List<byte[]> stills = new ArrayList<>();

    private int stillWidth;

    private int stillHeight;

    private JniFrontPanoramaCamera2(FrontpanoramaAlgo.InputParam param) {
        this.param = param;
        // The guide marks the left and right stills 1.3965 frame widths (a frame as the strip draws it) from the middle.
        int frameWidth = param.iPanoPreviewHeight * param.iDetectHeight / Math.max(1, param.iDetectWidth);
        side = Math.round(1.3965f * frameWidth / 2.94f);
        step = Math.max(1, side / FRAMES_PER_STILL);
    }

    /**
     * Creates a process for the caller's sizes and sets the caller's handle.
     *
     * @param algo the caller
     * @param param sizes and stitch types
     * @return 0, or -1 without sizes
     */
    public static synchronized int nativeCreateProcess(FrontpanoramaAlgo algo, FrontpanoramaAlgo.InputParam param) {
        if (param == null || param.iDetectWidth <= 0 || param.iDetectHeight <= 0 || param.iPhotoWidth <= 0
                || param.iPhotoHeight <= 0) {
            return -1;
        }
        algo.mNative = ++lastHandle;
        PROCESSES.put(algo.mNative, new JniFrontPanoramaCamera2(param));
        return 0;
    }

    /**
     * Takes a preview frame: the sweep moves a step towards the next still's place; there the still is asked for.
     *
     * @param algo the caller
     * @param yuv the frame (NV21, the detect size)
     * @param sensor the device's angles (not used: the frames lead)
     * @param out where the frame stands and whether to save a still
     * @return 0, or -1 without a process or frame
     */
    public static synchronized int nativeDetectProcess(FrontpanoramaAlgo algo, byte[] yuv,
            FrontpanoramaAlgo.SensorInfo sensor, FrontpanoramaAlgo.DetectInfo out) {
        JniFrontPanoramaCamera2 process = PROCESSES.get(algo.mNative);
        if (process == null || yuv == null || out == null
                || yuv.length < process.param.iDetectWidth * process.param.iDetectHeight * 3 / 2) {
            return -1;
        }
        int target = process.stills.size() == 0 ? 0 : process.stills.size() == 1 ? -process.side : process.side;
        if (process.stills.size() < 3) {
            process.position += Math.max(-process.step, Math.min(process.step, target - process.position));
        }
        out.ftDeltaX = process.position;
        out.ftDeltaY = 0;
        out.ftDelatTheaXY = 0;
        out.ftDelatTheaZY = 0;
        out.iSavePhotoFlag = process.stills.size() < 3 && process.position == target ? 1 : 0;
        return 0;
    }

    /**
     * Keeps a still (NV21, the photo size), turned upright and mirrored as the stitch types ask, at the sweep's place.
     *
     * @param algo the caller
     * @param picture the still
     * @return 0, or -1 without a process or a still of the photo size
     */
    public static synchronized int nativePreProcess(FrontpanoramaAlgo algo, byte[] picture) {
        JniFrontPanoramaCamera2 process = PROCESSES.get(algo.mNative);
        if (process == null || picture == null
                || picture.length < process.param.iPhotoWidth * process.param.iPhotoHeight * 3 / 2) {
            return -1;
        }
        process.keep(picture);
        return 0;
    }

    /**
     * Lays the stills side by side from left to right into the result (NV21).
     *
     * @param algo the caller
     * @param output the result image, its size and valid flag
     * @return 0, or -1 without a process or stills
     */
    public static synchronized int nativeStitchProcess(FrontpanoramaAlgo algo, FrontpanoramaAlgo.OutputInfo output) {
        JniFrontPanoramaCamera2 process = PROCESSES.get(algo.mNative);
        if (process == null || process.stills.isEmpty() || output == null) {
            return -1;
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < process.stills.size(); i++) {
            order.add(i);
        }
        order.sort(Comparator.comparing(process.places::get));
        int w = process.stillWidth;
        int h = process.stillHeight;
        int width = w * order.size();
        byte[] result = new byte[width * h * 3 / 2];
        for (int n = 0; n < order.size(); n++) {
            byte[] still = process.stills.get(order.get(n));
            for (int y = 0; y < h; y++) {
                System.arraycopy(still, y * w, result, y * width + n * w, w);
            }
            for (int y = 0; y < h / 2; y++) {
                System.arraycopy(still, w * h + y * w, result, width * h + y * width + n * w, w);
            }
        }
        output.pucResultImg = ByteBuffer.wrap(result);
        output.iWidth = width;
        output.iHeight = h;
        output.iValidFlag = 1;
        return 0;
    }

    /**
     * Ends the process and clears the caller's handle.
     *
     * @param algo the caller
     * @return 0, or -1 without a process
     */
    public static synchronized int nativeDeleteProcess(FrontpanoramaAlgo algo) {
        JniFrontPanoramaCamera2 process = PROCESSES.remove(algo.mNative);
        algo.mNative = 0;
        return process == null ? -1 : 0;
    }

    private void keep(byte[] picture) {
        int pw = param.iPhotoWidth;
        int ph = param.iPhotoHeight;
        // Rotate type 1: the still is turned a quarter turn anticlockwise, as the portrait-held phone sees it.
        boolean turned = param.ePicStitchRotateType == 1;
        boolean mirrored = param.ePicStitchPanoMirrorTpye == 1;
        int uw = turned ? ph : pw;
        int uh = turned ? pw : ph;
        float scale = Math.min(1f, (float) MAX_STILL_SIDE / Math.max(uw, uh));
        int w = Math.max(2, Math.round(uw * scale) & ~1);
        int h = Math.max(2, Math.round(uh * scale) & ~1);
        byte[] still = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int ux = (mirrored ? w - 1 - x : x) * uw / w;
                int uy = y * uh / h;
                int sx = turned ? pw - 1 - uy : ux;
                int sy = turned ? ux : uy;
                still[y * w + x] = picture[sy * pw + sx];
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int from = pw * ph + (sy / 2) * pw + (sx / 2) * 2;
                    int to = w * h + (y / 2) * w + x;
                    still[to] = picture[from];
                    still[to + 1] = picture[from + 1];
                }
            }
        }
        stillWidth = w;
        stillHeight = h;
        stills.add(still);
        places.add(position);
    }
}
