/*
 * Loads a camera pipeline JSON description as one string. It looks first on the device file system
 * under JSON_FILE_PATH and otherwise in the app's assets. The constants name the files a caller
 * passes to readFile. readFile opens one stream from whichever source is found, reads it line by
 * line into a StringBuilder, and closes the reader and the stream before it returns.
 */
package com.huawei.camera2.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PipelineConfigUtil {
    /**
     * HDR, normal and refocus preview all name the same file, so those modes load identical
     * preview content.
     */
    public static final String JSON_FILE_NAME_HDR_PREVIEW = "pipeline4fd.json";
    public static final String JSON_FILE_NAME_HDR_CAPTURE = "pipeline4hdrcap.json";
    public static final String JSON_FILE_NAME_BEAUTY_PREVIEW = "pipeline4fd_beauty.json";
    public static final String JSON_FILE_NAME_BEAUTY_CAPTURE = "pipeline4beautycap.json";
    public static final String JSON_FILE_NAME_EFFECT_PREVIEW = "pipeline4effect.json";
    public static final String JSON_FILE_NAME_EFFECT_CAPTURE = "pipeline4capeffect.json";
    public static final String JSON_FILE_NAME_NORMAL_PREVIEW = "pipeline4fd.json";
    public static final String JSON_FILE_NAME_NORMAL_CAPTURE = "pipeline4capdavinci.json";
    public static final String JSON_FILE_NAME_REFOCUS_PREVIEW = "pipeline4fd.json";
    public static final String JSON_FILE_NAME_REFOCUS_CAPTURE = "pipeline4refocuscap.json";
    public static final String JSON_FILE_NAME_APERTURE_PHOTO_CAPTURE = "pipeline4aperturecap.json";
    public static final String JSON_FILE_NAME_APERTURE_PHOTO_PREVIEW = "pipeline4aperturepreview.json";
    public static final String JSON_FILE_NAME_FOOD_PREVIEW = "pipeline4food.json";
    public static final String JSON_FILE_NAME_FOOD_CAPTURE = "pipeline4foodcap.json";
    public static final String JSON_FILE_NAME_D3D_PREVIEW = "pipelineFor3D.json";
    public static final String JSON_FILE_NAME_VIDEO_PREVIEW = "pipeline4videopreview.json";
    public static final String JSON_FILE_NAME_VIDEO_CAPTURE = "pipeline4videocapture.json";
    public static final String JSON_FILE_NAME_VIDEO_RECORD = "pipeline4videorecord.json";
    public static final String JSON_FILE_NAME_VIDEO_BEAUTY_PREVIEW = "pipeline4videobeautypreview.json";
    public static final String JSON_FILE_NAME_VIDEO_BEAUTY_CAPTURE = "pipeline4videobeautycapture.json";
    public static final String JSON_FILE_NAME_VIDEO_BEAUTY_RECORD = "pipeline4videobeautyrecord.json";
    /**
     * readFile joins this with File.separator and the requested name. The path has no leading
     * separator, so java.io.File resolves it against the process's working directory.
     */
    public static final String JSON_FILE_PATH = "system/etc/camera/json";
    protected static final String TAG = "PipelineConfigUtil";

    /**
     * Returns the content with line terminators dropped. It returns null when context is null or
     * when no stream could be opened. A read error part way through returns whatever lines were
     * appended before it.
     */
    public static String readFile(Context context, String fileName, boolean isPreview) {
        if (context == null) {
            return null;
        }
        File f = new File(JSON_FILE_PATH + File.separator + fileName);
        Log.d(TAG, "read json file, name: " + fileName + " isPreview: " + isPreview);
        InputStream is = null;
        boolean hasReader = false;
        BufferedReader bufferedReader = null;
        StringBuilder stringBuilder = new StringBuilder();
        // A file on disk takes precedence over an asset of the same name. If the file exists but
        // cannot be opened, is stays null and the assets are not tried.
        if (f.exists()) {
            try {
                is = new FileInputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                AssetManager assetManager = context.getAssets();
                // When getAssets returns null, no exception is thrown, so the default-file
                // fallback below is skipped and the method returns null.
                if (assetManager != null) {
                    is = assetManager.open(fileName);
                }
            } catch (IOException e) {
                // This is the fallback when the named asset is missing. For example, readFile(ctx,
                // "pipeline4food.json", true) with neither a file nor an asset of that name opens
                // "pipeline4fd.json" instead. With isPreview false it opens
                // "pipeline4capdavinci.json".
                String defaultFilename = isPreview ? JSON_FILE_NAME_NORMAL_PREVIEW : JSON_FILE_NAME_NORMAL_CAPTURE;
                try {
                    is = context.getAssets().open(defaultFilename);
                } catch (IOException e1) {
                    Log.e(TAG, "error:" + e.getMessage());
                }
            }
        }

        // No source could be opened, so the method returns null before any reading.
        if (is == null) {
            if (hasReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            return null;
        }

        try {
            // Bytes are decoded as UTF-8 whatever the platform default charset is.
            bufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                // readLine strips the terminator, so multi-line JSON arrives as a single line, and
                // text split across lines is joined with no space.
                stringBuilder.append(line);
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            // The finally block runs after both normal completion and a read error, releasing the
            // reader and the stream.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e22) {
                    e22.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e222) {
                    e222.printStackTrace();
                }
            }
        }
        return stringBuilder.toString();
    }
}
