/*
 * Writes optional diagnostic output for the panorama algorithm to shared storage. Every save
 * method except outputData does nothing unless the static flag mSaveDebugInfo is set.
 * setShootDateForDebug must run first, because the per-shot folder name and the preview file name
 * are built from mShootingDate. createDebugInfoDir then makes the preview_image and still_image
 * subfolders that saveStillImageDebugInfo writes into. outputData dumps a ByteBuffer to a file,
 * and savePanoramaSetting appends the init parameters as key:value lines; all state is static and
 * shared by every caller.
 */
package com.huawei.camera2.mode.panorama.algo.back;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.format.DateFormat;

import com.huawei.camera2.utils.File;
import com.huawei.camera2.utils.FileOutputStream;
import com.huawei.camera2.utils.Log;
import com.jalravik.core.MorphoPanoramaGP;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * save some debug information of morpho algo
 */
public class MorphoAlgoDebugInfo {
    private static final String TAG = "OSGI_NCAM_" + MorphoAlgoDebugInfo.class.getSimpleName();
    private static String DEBUG_PATH = "/storage/emulated/0/DCIM/Camera";

    /**
     * Timestamp of the current shot; until setShootDateForDebug runs it is null, and string
     * concatenation then puts the text "null" into every path built from it.
     */
    private static String mShootingDate;
    /**
     * Master switch for the gated save methods; while it is false they return without touching
     * storage.
     */
    private static boolean mSaveDebugInfo = false;

    public static void setShootDateForDebug() {
        // Call once per shot so all files of that shot share one folder name; a later call starts
        // a new folder.
        mShootingDate = getDateString(System.currentTimeMillis());
    }

    private static String getDebugInfoDir() {
        // Result is DEBUG_PATH/morpho_debug_info/<timestamp>, the parent of preview_image,
        // still_image and settings.txt.
        return DEBUG_PATH + "/morpho_debug_info/" + mShootingDate;
    }

    private static String getDateString(long dateTaken) {
        // The pattern uses only dashes and an underscore as separators, with no colons, so the
        // result can serve as a directory name; kk is the hour field.
        return DateFormat.format("yyyy-MM-dd_kk-mm-ss", dateTaken).toString();
    }

    /**
     * debug dirs create method
     */
    public static void createDebugInfoDir() {
        // A failed mkdirs is only logged and the method goes on, so later writes into that folder
        // fail and are logged by their own catch blocks.
        if (mSaveDebugInfo) {
            final String pr_save_path = String.format("%s/%s", getDebugInfoDir(), "preview_image");
            File pr_file = new File(pr_save_path);
            if (!pr_file.exists()) {
                if (!pr_file.mkdirs()) {
                    Log.e(TAG, "mkdirs failure: " + pr_save_path);
                }
            }

            final String st_save_path = String.format("%s/%s", getDebugInfoDir(), "still_image");
            File st_file = new File(st_save_path);
            if (!st_file.exists()) {
                if (!st_file.mkdirs()) {
                    Log.e(TAG, "mkdirs failure: " + st_save_path);
                }
            }
        }
    }

    /**
     * input the dst bitmap and save it
     *
     * @param previewImage previewImage
     */

    @edu.umd.cs.findbugs.annotations.SuppressWarnings({"OBL_UNSATISFIED_OBLIGATION_EXCEPTION_EDGE",
            "OS_OPEN_STREAM_EXCEPTION_PATH"})
    public static void saveLastPreviewImage(Bitmap previewImage) {
        if (mSaveDebugInfo) {
            // The preview JPEG goes directly under DEBUG_PATH, not into the per-shot folder, named
            // "<timestamp>_preview.jpg".
            final String p_file_path = DEBUG_PATH + "/" + mShootingDate + "_preview.jpg";
            try {
                FileOutputStream fos = new FileOutputStream(new File(p_file_path));
                // Quality 90 on the 0 to 100 JPEG scale.
                previewImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                Log.e(TAG, "fos FileNotFoundException." + e.getMessage());
            } catch (IOException e) {
                Log.e(TAG, "fos IOException." + e.getMessage());
            }
        }
    }

    public static void saveStillImageDebugInfo(BackStillImageData si) {
        if (mSaveDebugInfo) {
            // %05d zero-pads both numbers: id 3 with preview count 42 gives s_00003_00042.jpg
            // inside still_image, which createDebugInfoDir must already have made.
            String save_path = String.format("%s/%s/s_%05d_%05d.jpg",
            		getDebugInfoDir(),
                    "still_image", si.mId, si.mPreviewCnt);
            // mImage holds the JPEG bytes positioned at 0, so the whole image is written; the
            // channel write moves the buffer position to its limit, so a second dump of the same
            // buffer writes nothing unless it is rewound.
            outputData(si.mImage, save_path);
        }
    }

    /**
     * Not gated by mSaveDebugInfo; writes the bytes between the buffer's position and limit, and
     * errors are logged, not thrown.
     */
    public static void outputData(ByteBuffer input_frame_buffer, String debug_output_data_path) {
        File file = new File(debug_output_data_path);
        FileChannel outChannel = null;
        FileOutputStream o_stream = null;
        try {
            o_stream = new FileOutputStream(file);
            outChannel = o_stream.getChannel();
            outChannel.write(input_frame_buffer);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "o_stream FileNotFoundException." + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "o_stream IOException." + e.getMessage());
        } finally {
            if (outChannel != null) {
                try {
                    outChannel.close();
                } catch (IOException e) {
                    Log.e(TAG, "outChanel close exception.");
                }
            }
        }
    }

    /**
     * save MorphoPanoramaParam
     *
     * @param initParam init param
     * @param useThres use threshold
     * @param motionlessThres motionless threshold
     */

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("DM_DEFAULT_ENCODING")
    public static void savePanoramaSetting(MorphoPanoramaGP.InitParam initParam, int useThres, int motionlessThres) {
        if (mSaveDebugInfo) {
            // FileWriter is opened with append set to true, so repeated calls during one shot add
            // another block of lines instead of replacing the file.
            final String file_path = getDebugInfoDir() + "/settings.txt";
            FileWriter filewriter = null;
            BufferedWriter writer = null;
            try {
                File file = new File(file_path);
                filewriter = new FileWriter(file, true);
                writer = new BufferedWriter(filewriter);
                // Each line is key:value ending in the platform line separator from %n; %f prints
                // six decimals, so an angle of 65.5 becomes aovd:65.500000.
                String write_str = String.format("build_model:%s%n", Build.MODEL);
                write_str += String.format("aovd:%f%n", initParam.angle_of_view_degree);
                write_str += String.format("use_thres:%d%n", useThres);
                write_str += String.format("motionless_thres:%d%n", motionlessThres);
                write_str += String.format("direction:%d%n", initParam.direction);
                write_str += String.format("preview_shrink_ratio:%d%n", initParam.preview_shrink_ratio);
                write_str += String.format("preview_img_width:%d%n", initParam.preview_img_width);
                write_str += String.format("preview_img_height:%d%n", initParam.preview_img_height);
                write_str += String.format("dst_img_width:%d%n", initParam.dst_img_width);
                write_str += String.format("dst_img_height:%d%n", initParam.dst_img_height);
                write_str += String.format("output_rotation:%d%n", initParam.output_rotation);
                write_str += String.format("preview_width:%d%n", initParam.preview_width);
                write_str += String.format("preview_height:%d%n", initParam.preview_height);
                write_str += String.format("still_width:%d%n", initParam.still_width);
                write_str += String.format("still_height:%d%n", initParam.still_height);

                writer.write(write_str);
                // Closing the BufferedWriter flushes it and closes the wrapped FileWriter, so the
                // following close has no further effect.
                writer.close();
                filewriter.close();
            } catch (IOException e) {
                // On failure both writers are closed on a best-effort basis and errors from
                // closing are swallowed; the same log line is written whichever step failed.
                try {
                    if (writer != null) {
                        writer.close();
                    }
                    if (filewriter != null) {
                        filewriter.close();
                    }
                } catch (IOException ex) {
                }
                Log.e(TAG, "writer close exception.");
            }
        }
    }
}
