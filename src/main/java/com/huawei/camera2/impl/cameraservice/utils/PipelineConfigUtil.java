/*
 * Finds and reads camera pipeline JSON configuration text. getHwCfgFile asks a platform
 * customization policy class, loaded by reflection, for a config file, and yields null on any
 * caught reflection failure. readFile prefers that customization file under JSON_FILE_PATH and
 * otherwise opens the app asset of the bare name, falling back to the normal preview or capture
 * asset. getSmartHdrJsonName checks once per process whether the color-effect HDR capture file is
 * customized, caches the answer in a static Boolean, and returns one of two capture file names
 * from then on.
 */
package com.huawei.camera2.impl.cameraservice.utils;

import support.common.util.log.LogHelper;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PipelineConfigUtil {

    /**
     * Type argument that both callers in this class pass to getCfgFile.
     */
    public final static int CUST_TYPE_CONFIG = 0;
    public static final String JSON_FILE_NAME_BACKGROUND_PREVIEW = "pipeline4fdAR.json";
    public static final String JSON_FILE_NAME_BACKGROUND_CAPTURE = "pipeline4capdavinci.json";
    public static final String JSON_FILE_NAME_COSPLAY_PREVIEW = "pipeline4fdAR.json";
    public static final String JSON_FILE_NAME_COSPLAY_CAPTURE = "pipeline4capdavinci.json";
    public static final String JSON_FILE_NAME_NORMAL_PREVIEW = "pipeline4fd.json";
    public static final String JSON_FILE_NAME_NORMAL_CAPTURE = "pipeline4capdavinci.json";
    public static final String JSON_FILE_NAME_EFFECT_CAPTURE = "pipeline4capeffect.json";
    public static final String JSON_FILE_NAME_EFFECT_PREVIEW = "pipeline4effect.json";
    public static final String JSON_FILE_NAME_BACK_BEAUTY_BOKEH_PREVIEW = "pipeline4portraitpreview.json";
    public static final String JSON_FILE_NAME_BACK_BEAUTY_BOKEH_CAPTURE = "pipeline4portraitcap.json";
    public static final String JSON_FILE_NAME_FRONT_BEAUTY_BOKEH_PREVIEW = "pipeline4frontportraitpreview.json";
    public static final String JSON_FILE_NAME_FRONT_BEAUTY_BOKEH_CAPTURE = "pipeline4frontportraitcap.json";
    public static final String JSON_FILE_NAME_REFOCUS_PREVIEW = "pipeline4fd.json";
    public static final String JSON_FILE_NAME_REFOCUS_CAPTURE = "pipeline4refocuscap.json";
    public static final String JSON_FILE_NAME_HDR_PREVIEW = "pipeline4fd.json";
    public static final String JSON_FILE_NAME_HDR_CAPTURE ="pipeline4hdrcap.json";
    public static final String JSON_FILE_NAME_BEAUTY_PREVIEW = "pipeline4fd_beauty.json";
    public static final String JSON_FILE_NAME_BEAUTY_CAPTURE = "pipeline4beautycap.json";
    public static final String JSON_FILE_NAME_BEAUTY_HDR_CAPTURE = "pipeline4hdrbeautycap.json";
    public static final String JSON_FILE_NAME_BEAUTY_MFDN_CAPTURE = "pipeline4mfdnbeautycap.json";
    public static final String JSON_FILE_NAME_BEAUTY_NIGHT_HDR_CAPTURE = "pipeline4mfdnhdrbeautycap.json";
    public static final String JSON_FILE_NAME_VIDEO_PREVIEW = "pipeline4videopreview.json";
    public static final String JSON_FILE_NAME_VIDEO_BACKGROUND_CAPTURE = "pipeline4videocapture.json";
    public static final String JSON_FILE_NAME_VIDEO_CAPTURE = "pipeline4videocapture.json";
    public static final String JSON_FILE_NAME_VIDEO_RECORD = "pipeline4videorecord.json";
    public static final String JSON_FILE_NAME_VIDEO_COSPLAY_PREVIEW = "pipeline4videopreview.json";
    public static final String JSON_FILE_NAME_VIDEO_COSPLAY_CAPTURE = "pipeline4videocapture.json";
    public static final String JSON_FILE_NAME_VIDEO_COSPLAY_RECORD = "pipeline4videorecord.json";
    public static final String JSON_FILE_NAME_VIDEO_BEAUTY_PREVIEW = "pipeline4videobeautypreview.json";
    public static final String JSON_FILE_NAME_VIDEO_BEAUTY_CAPTURE = "pipeline4videobeautycapture.json";
    public static final String JSON_FILE_NAME_VIDEO_BEAUTY_RECORD = "pipeline4videobeautyrecord.json";
    public static final String JSON_FILE_NAME_VIDEO_BACKGROUND_PREVIEW = "pipeline4videopreview.json";
    public static final String JSON_FILE_NAME_VIDEO_BACKGROUND_RECORD = "pipeline4videorecord.json";
    public static final String JSON_FILE_NAME_FOOD_PREVIEW = "pipeline4food.json";
    public static final String JSON_FILE_NAME_FOOD_CAPTURE = "pipeline4foodcap.json";
    /**
     * Prefix joined to a file name only for the customization lookup in readFile; the asset
     * fallback opens the bare name without it.
     */
    public static final String JSON_FILE_PATH = "camera/json/";
    public static final String JSON_FILE_NAME_MULTI_DENOISE_CAPTURE = "pipeline4mfdncap.json";
    public static final String JSON_FILE_NAME_NIGHT_HDR_CAPTURE ="pipeline4mfdnhdrcap.json";
    private static final String TAG = "PipelineConfigUtil";
    /**
     * Only the starting capacity; the builder grows as lines are appended.
     */
    private static final int DEFAULT_STRING_BUFFER_CAPABILITY = 16;
    /**
     * Tri-state cache: null means not yet checked, then true or false for the rest of the process.
     */
    private static Boolean isSmartHdrWithColorEffect = null;
    public static final String JSON_FILE_NAME_ULTRA_PIXEL_CAPTURE = "pipeline4ultrapixel.json";
    public static final String JSON_FILE_NAME_D3D_PREVIEW = "pipelineFor3D.json";
    public static final String JSON_FILE_NAME_APERTURE_PHOTO_CAPTURE = "pipeline4aperturecap.json";
    public static final String JSON_FILE_NAME_APERTURE_PHOTO_PREVIEW = "pipeline4aperturepreview.json";
    public static final String JSON_FILE_NAME_WESTALGO_PHOTO_CAPTURE = "pipeline4Westalgocap.json";
    public static final String JSON_FILE_NAME_WESTALGO_PHOTO_PREVIEW = "pipeline4Westalgopreview.json";
    public static final String JSON_FILE_NAME_SMART_PREVIEW = "pipeline4smartpreview.json";
    public static final String JSON_FILE_NAME_HDR_COLORE_EFFECT_CAPTURE = "pipeline4hdrcoloreffectcap.json";

    private PipelineConfigUtil() {
    }

    /**
     * Accepts null and logs instead of throwing, so it can run in finally blocks without hiding
     * the result being returned.
     */
    private static void closeBufferStream(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            Log.error(TAG, LogHelper.newBuilder("IOException.").append(e.getMessage()).toString());
        }
    }

    /**
     * Looks up the static getCfgFile(String, int) by name and calls it. The result is null when
     * the lookup itself returns null or when any of the caught reflection exceptions occurs, so
     * callers cannot tell "not customized" from "policy class unavailable".
     */
    public static File getHwCfgFile(String filename, int type) {
        Class<?> hwCfgFilePolicyClass;
        try {
            hwCfgFilePolicyClass = Class.forName("com.huawei.cust.HwCfgFilePolicy");
            Method methodGetCfgFile = hwCfgFilePolicyClass.getMethod("getCfgFile", new Class[]{String.class, Integer.TYPE});
            // The null receiver only works because getCfgFile is invoked as a static method.
            File file = (File) methodGetCfgFile.invoke(null, filename, type);
            if (file == null) {
                return null;
            } else {
                return new File(file.getPath());
            }
        } catch (ClassNotFoundException e) {
            Log.error(TAG, "ClassNotFoundException: " + e);
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "NoSuchMethodException: " + e);
        } catch (UnsupportedOperationException e){
            Log.error(TAG, "UnsupportedOperationException: ", e);
        } catch (IllegalAccessException e){
            Log.error(TAG, "IllegalAccessException: ", e);
        } catch (InvocationTargetException e){
            Log.error(TAG, "InvocationTargetException: ", e);
        }

        return null;
    }

    /**
     * The literal path equals JSON_FILE_PATH plus JSON_FILE_NAME_HDR_COLORE_EFFECT_CAPTURE. Only
     * the first call touches the file system; a file that appears later is not seen until the
     * process restarts.
     */
    public static String getSmartHdrJsonName() {
        if (isSmartHdrWithColorEffect == null) {
            File file = PipelineConfigUtil.getHwCfgFile("camera/json/pipeline4hdrcoloreffectcap.json",
                CUST_TYPE_CONFIG);
            isSmartHdrWithColorEffect = (file != null && file.exists());
        }
        // Unboxing is safe here because the block above always assigns a non-null value.
        if (isSmartHdrWithColorEffect) {
            Log.debug(TAG, "Smart hdr with colore effect");
            return PipelineConfigUtil.JSON_FILE_NAME_HDR_COLORE_EFFECT_CAPTURE;
        } else {
            return PipelineConfigUtil.JSON_FILE_NAME_HDR_CAPTURE;
        }
    }

    /**
     * Returns null when context is null or when no stream could be opened. Otherwise it returns
     * the lines joined with no separators, for example the lines "{" and "\"a\":1}" become
     * "{\"a\":1}". If reading fails midway, the text read so far is returned.
     */
    public static String readFile(Context context, String filename, boolean isContinuePreview) {
        if (context == null) {
            return null;
        }
        BufferedReader reader = null;
        File file = PipelineConfigUtil.getHwCfgFile(PipelineConfigUtil.JSON_FILE_PATH + filename,
                PipelineConfigUtil.CUST_TYPE_CONFIG);
        StringBuilder pipelineJsonBuffer = new StringBuilder(DEFAULT_STRING_BUFFER_CAPABILITY);
        InputStream inputstream = null;

        // A customization file takes precedence. If it exists but cannot be opened, inputstream
        // stays null and the method returns null without trying the assets.
        if (file != null) {
            try{
               inputstream = new FileInputStream(file);
             } catch (FileNotFoundException e){
                Log.error(TAG, " FileNotFoundException ." + file);
             }
        } else {
            try{
                AssetManager assetManager = context.getAssets();
                // Asset names are looked up without the JSON_FILE_PATH prefix.
                if (assetManager != null){
                    inputstream = assetManager.open(filename);
                }
             } catch (IOException e){
                // When the requested asset is missing, isContinuePreview picks the fallback: true
                // opens pipeline4fd.json, false opens pipeline4capdavinci.json. If that also
                // fails, only the first exception's message is logged.
                String defaultJson = "";
                if (isContinuePreview){
                    defaultJson = PipelineConfigUtil.JSON_FILE_NAME_NORMAL_PREVIEW;
                } else {
                    defaultJson = PipelineConfigUtil.JSON_FILE_NAME_NORMAL_CAPTURE;
                }
                try{
                    inputstream = context.getAssets().open(defaultJson);
                } catch (IOException e2){
                    Log.error(TAG, LogHelper.newBuilder("error:").append(e.getMessage()).toString());
                }
             }
        }

        // The reader is always still null at this point, so closing it does nothing.
        if (null == inputstream) {
            closeBufferStream(reader);
            closeBufferStream(inputstream);
            return null;
        }

        try {
            // Bytes are decoded as UTF-8 whatever the platform default charset is.
            reader = new BufferedReader(new InputStreamReader(inputstream, "UTF-8"));
            String line = "";
            while ((line = reader.readLine()) != null) {
                pipelineJsonBuffer.append(line);
            }
        } catch (IOException e) {
            Log.error(TAG, "IOException." + e.getMessage());
        } finally {
            // Closing the reader also closes the wrapped stream. The second close goes through the
            // same helper, which swallows any IOException, so the collected text is still
            // returned.
            closeBufferStream(reader);
            closeBufferStream(inputstream);
        }
        return pipelineJsonBuffer.toString();
    }
}
