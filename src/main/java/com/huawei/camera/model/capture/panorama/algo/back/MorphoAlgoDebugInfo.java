/*
 * Writes panorama debug output: preview frames, still images, the last preview bitmap and the init
 * settings. Every writer does nothing unless mSaveDebugInfo is true, and nothing in this class
 * sets it. Names of the debug folder and the files in it are built from mShootingDate, so
 * setShootDateForDebug has to run first. createDebugInfoDir makes the preview_image and
 * still_image subfolders that the per-frame writers put their files into.
 */
package com.huawei.camera.model.capture.panorama.algo.back;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.format.DateFormat;

import com.huawei.camera.controller.StorageLocationManager;
import com.huawei.camera.util.Log;
import com.jalravik.core.MorphoPanoramaGP;
import com.jalravik.utils.io.FileOperator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Tool: MorphoAlgoDebugInfo.
 */
public class MorphoAlgoDebugInfo {

    private static final String TAG = "CAMERA3_"
            + MorphoAlgoDebugInfo.class.getSimpleName();

    /**
     * Gate checked at the top of every writer; while false, each public method except
     * setShootDateForDebug returns without doing anything.
     */
    private static boolean mSaveDebugInfo = false; // for Debug Only
    private static String mShootingDate;

    /**
     * Set shooting date for debug.
     */
    public static void setShootDateForDebug() {
        mShootingDate = MorphoAlgoDebugInfo.getDateString(System
                .currentTimeMillis());
    }

    /**
     * Debug root: the current storage directory, then morpho_debug_info, then the shooting
     * timestamp, so each shooting session gets its own folder.
     */
    private static String getDebugInfoDir() {
        return StorageLocationManager.instance().getCurrentDirectory()
                + "/morpho_debug_info/" + mShootingDate;
    }

    private static String getDateString(long dateTaken) {
        // Dashes and an underscore are used instead of colons and spaces, so the result can be
        // used as a folder and file name.
        return DateFormat.format("yyyy-MM-dd_kk-mm-ss", dateTaken).toString();
    }

    /**
     * Save preview image.
     *
     * @param data
     *            : image_data
     * @param preview_cnt
     *            : preview_cnt
     * @param image_format
     *            : image_format
     * @param preview_img_width
     *            : preview_img_width
     * @param preview_img_height
     *            : preview_img_height
     */
    public static void savePreviewImage(byte[] data, int preview_cnt,
            String image_format, int preview_img_width, int preview_img_height) {

        if (mSaveDebugInfo) {
            // Example: preview_cnt 42 gives <debug dir>/preview_image/p_00042.jpg; %05d pads to
            // five digits so the names sort in frame order.
            String path = String.format("%s/%s/p_%05d.jpg", getDebugInfoDir(),
                    "preview_image", preview_cnt);
            MorphoPanoramaGP.saveJpeg(path, data, image_format,
                    preview_img_width, preview_img_height, 0);
        }
    }

    /**
     * Create debug info directory.
     */
    public static void createDebugInfoDir() {
        if (mSaveDebugInfo) {
            String pr_save_path = String.format("%s/%s", getDebugInfoDir(),
                    "preview_image");
            File pr_file = new File(pr_save_path);
            // Each subfolder is created only if it is absent; a mkdirs failure is only logged, so
            // later writes into that folder can fail.
            if (!pr_file.exists()) {
                if (!pr_file.mkdirs()) {
                    Log.e(TAG, "mkdirs failure: " + pr_save_path);
                }
            }
            String st_save_path = String.format("%s/%s", getDebugInfoDir(),
                    "still_image");
            File st_file = new File(st_save_path);
            if (!st_file.exists()) {
                if (!st_file.mkdirs()) {
                    Log.e(TAG, "mkdirs failure: " + st_save_path);
                }
            }
        }
    }

    /**
     * Save last preview image.
     *
     * @param previewImage
     *            : bitmap
     */
    public static void saveLastPreviewImage(Bitmap previewImage) {

        if (mSaveDebugInfo) {
            // Unlike the other writers, this file goes directly in the current storage directory
            // as <timestamp>_preview.jpg, not in the debug folder.
            String p_file_path = StorageLocationManager.instance()
                    .getCurrentDirectory() + "/" + mShootingDate
                    + "_preview.jpg";
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(new File(p_file_path));
                // JPEG quality is 90; errors are printed and not passed on to the caller.
                previewImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * save still image debug info.
     *
     * @param data
     *            : BackStillImageData
     */
    public static void saveStillImageDebugInfo(BackStillImageData data) {
        if (mSaveDebugInfo) {
            // Example: picture id 3 taken at preview count 120 gives
            // still_image/s_00003_00120.jpg.
            String path = String.format("%s/%s/s_%05d_%05d.jpg",
                    getDebugInfoDir(), "still_image", data.mId,
                    data.mPreviewCnt);
            // Writes mImage, which only setStillImageData fills, so the image must already have
            // been set on data.
            FileOperator.outputData(data.mImage, path);
        }
    }

    /**
     * Save panorama setting.
     *
     * @param haInitParam
     *            : MorphoPanoramaGP.InitParam
     * @param use_thres
     *            : use threshold
     * @param motionless_thres
     *            : motionless threshold
     */
    public static void savePanoramaSetting(
            MorphoPanoramaGP.InitParam haInitParam, int use_thres,
            int motionless_thres) {
        if (mSaveDebugInfo) {
            String file_path = getDebugInfoDir() + "/settings.txt";
            FileWriter filewriter = null;
            BufferedWriter writer = null;
            try {
                File file = new File(file_path);
                // The file is opened in append mode, so each call adds another block of key:value
                // lines to settings.txt instead of replacing it.
                filewriter = new FileWriter(file, true);
                writer = new BufferedWriter(filewriter);
                String write_str;
                // %n ends each line with the platform line separator; %f prints the angle with six
                // decimals.
                write_str = String.format("build_model:%s%n", Build.MODEL);
                write_str += String.format("aovd:%f%n",
                        haInitParam.angle_of_view_degree);
                write_str += String.format("use_thres:%d%n", use_thres);
                write_str += String.format("motionless_thres:%d%n",
                        motionless_thres);
                write_str += String.format("direction:%d%n",
                        haInitParam.direction);
                write_str += String.format("preview_shrink_ratio:%d%n",
                        haInitParam.preview_shrink_ratio);
                write_str += String.format("preview_img_width:%d%n",
                        haInitParam.preview_img_width);
                write_str += String.format("preview_img_height:%d%n",
                        haInitParam.preview_img_height);
                write_str += String.format("dst_img_width:%d%n",
                        haInitParam.dst_img_width);
                write_str += String.format("dst_img_height:%d%n",
                        haInitParam.dst_img_height);
                write_str += String.format("output_rotation:%d%n",
                        haInitParam.output_rotation);
                write_str += String.format("preview_width:%d%n",
                        haInitParam.preview_width);
                write_str += String.format("preview_height:%d%n",
                        haInitParam.preview_height);
                write_str += String.format("still_width:%d%n",
                        haInitParam.still_width);
                write_str += String.format("still_height:%d%n",
                        haInitParam.still_height);
                writer.write(write_str);
                writer.close();
                filewriter.close();
            } catch (IOException e) {
                // On a write error both writers are closed quietly, any close failure is ignored,
                // and the stack trace is printed; nothing reaches the caller.
                try {
                    if (null != writer) {
                        writer.close();
                    }
                    if (null != filewriter) {
                        filewriter.close();
                    }
                } catch (IOException e1) {
                }
                e.printStackTrace();
            }
        }
    }
}
