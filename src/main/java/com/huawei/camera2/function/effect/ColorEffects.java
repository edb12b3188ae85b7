package com.huawei.camera2.function.effect;

import android.graphics.Bitmap;

import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;

/**
 * JNI wrapper for the filter effect libraries; every native call is gated on LIB_LOADED, so
 * unsupported devices get no-ops or -1.
 */
public class ColorEffects {
    private static final String TAG = "OSGI_NCAM_" + ColorEffects.class.getSimpleName();
    private static boolean LIB_LOADED = false;
    private long mMem = 0;

    public native void nativeInit();

    public native int nativeApply(Bitmap inBitmap, Bitmap outBitmap, String previewDataType, int isCommandBufferMode, int isMaxTextureSizeMode);

    public native void nativeDestroy();

    public native int setBitmapPixels(byte[] inImage, int srcWidth, int srcHeight, Bitmap dstBitmap, int rotation, int mirror, int blur);

    /**
     * Whether live filters can be shown: the filter and effect libraries were loaded.
     *
     * @return true when they were
     */
    public static boolean isLiveFiltersSupported() {
        return LIB_LOADED;
    }

    /// Initializes the native effect engine if the libraries were loaded.
    public void init() {
        // With no libraries loaded, init() and destroy() do nothing and never throw
        // UnsatisfiedLinkError.
        if (LIB_LOADED) {
            nativeInit();
        }
    }

    /// Releases the native effect engine if the libraries were loaded.
    public void destroy() {
        if (LIB_LOADED) {
            nativeDestroy();
        }
    }

    /**
     * Writes YUV data into the destination bitmap through the native library.
     *
     * @param input_image : YUV data
     * @param src_width   : source image width
     * @param src_height  : source image height
     * @param dst_bmp     : destination bitmap
     * @param rotation    : rotation passed to the native call
     * @param mirror      : mirror flag passed to the native call
     * @param blur        : blur value passed to the native call
     * @return result of the native call, or -1 if the libraries are not loaded
     */
    public int setBitmapPixelsByYuv(byte[] input_image, int src_width, int src_height,
                                    Bitmap dst_bmp, int rotation, int mirror, int blur) {
        int res = -1;
        if (LIB_LOADED) {
            res = setBitmapPixels(input_image, src_width, src_height, dst_bmp, rotation, mirror, blur);
        } else {
            Log.e(TAG, "zy effect lib jni wrapper not load, can not call setBitmapPixels().");
        }
        return res;
    }

    static {
        // Runs once on class load. LIB_LOADED becomes true only when the filter library loads and
        // at least one of the two effect libraries loads.
        boolean filterLoadReuslt = false;
        boolean effectLoadReuslt = false;

        if (!CustomConfigurationUtilHelper.isFilterEffectSupported()) {
            Log.d(TAG, "ColorEffects, not load so");
        } else {
            try {
                Util.loadLibrary("jni_mrc_cg_filters_camera2");
                filterLoadReuslt = true;
            } catch (UnsatisfiedLinkError e) {
                Log.i(TAG, "can't loadLibrary " + e.getMessage());
            }

            // The two effect libraries are tried one after the other and either one sets
            // effectLoadReuslt; a failure is logged and does not stop the next attempt.
            try {
                Util.loadLibrary("imedia_filters");
                effectLoadReuslt = true;
            } catch (UnsatisfiedLinkError e) {
                Log.i(TAG, "can't loadLibrary " + e.getMessage());
            }

            try {
                Util.loadLibrary("morpho_effect_library5");
                effectLoadReuslt = true;
            } catch (UnsatisfiedLinkError e) {
                Log.i(TAG, "can't loadLibrary " + e.getMessage());
            }
        }


        // If the device config turns filters off, both flags stay false and every native call is
        // skipped.
        LIB_LOADED = filterLoadReuslt && effectLoadReuslt;
    }

}
